/*
 * Checks a lottery ticket (draw date, number, series and extra options) in the background and
 * returns a text describing any prize. It first submits the ticket to a results web page with
 * Jsoup and collects the text of the prize blocks. If Jsoup throws an IOException, it requests the
 * same page with HttpURLConnection and scans the raw HTML line by line. If that also fails, or
 * Jsoup fails in another way, it works out the prize from draw results stored in CuponDatabase. A
 * ProgressDialog is shown before the work and dismissed afterwards, and the result text goes back
 * to the calling activity together with fecha.
 */
package once.elcupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;

import once.elcupon.data.CuponBean;
import once.elcupon.data.CuponDatabase;
import once.elcupon.util.CuponUtil;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * AsyncTask that takes six string parameters and produces the message text shown to the user.
 * Under AsyncTask rules each instance can be executed only once, so a new task is needed for each
 * check.
 */
public class CheckCuponTask extends AsyncTask<String, Void, String> {


    /**
     * Result pages come in pairs with the form page sent as the referrer. doSendCupon picks one
     * pair from the draw's weekday, or for extraordinary draws from the date string.
     */
    private static final String URL_CHECK_DIARIO = "https://www.juegosonce.es/resultados-comprobar-cupon-diario";
    private static final String URL_CHECK_DIARIO_REFERRER = "https://www.juegosonce.es/comprobar-cupon-diario";

    private static final String URL_CHECK_CUPONAZO = "https://www.juegosonce.es/resultados-comprobar-cuponazo";
    private static final String URL_CHECK_CUPONAZO_REFERRER = "https://www.juegosonce.es/comprobar-cuponazo";

    private static final String URL_CHECK_SUELDAZO = "https://www.juegosonce.es/resultados-comprobar-sueldazo-fin-de-semana";
    private static final String URL_CHECK_SUELDAZO_REFERRER = "https://www.juegosonce.es/comprobar-sueldazo-fin-de-semana";

    private static final String URL_CHECK_EXTRA = "https://www.juegosonce.es/resultados-comprobar-once-de-la-once";
    private static final String URL_CHECK_EXTRA_REFERRER = "https://www.juegosonce.es/comprobar-sorteo-once-del-once";

    private static final String URL_CHECK_EXTRA_PADRE = "https://www.juegosonce.es/resultados-comprobar-dia-del-padre";
    private static final String URL_CHECK_EXTRA_PADRE_REFERRER = "https://www.juegosonce.es/comprobar-dia-del-padre";

    private static final String URL_CHECK_EXTRA_MADRE = "https://www.juegosonce.es/resultados-comprobar-dia-de-la-madre";
    private static final String URL_CHECK_EXTRA_MADRE_REFERRER = "https://www.juegosonce.es/comprobar-dia-de-la-madre";

    private static final String URL_CHECK_EXTRA_VERANO = "https://www.juegosonce.es/resultados-comprobar-extra-verano";
    private static final String URL_CHECK_EXTRA_VERANO_REFERRER = "https://www.juegosonce.es/comprobar-extra-verano";

    private static final String URL_CHECK_EXTRA_NAVIDAD = "https://www.juegosonce.es/resultados-comprobar-sorteo-navidad";
    private static final String URL_CHECK_EXTRA_NAVIDAD_REFERRER = "https://www.juegosonce.es/comprobar-sorteo-navidad";

    /**
     * For an extraordinary draw that none of the fixed substrings match, a page name read from
     * Prefs is appended to both prefixes, so a stored value "x" gives the base plus "resultados-x"
     * and the base plus "x".
     */
    private static final String URL_CHECK_EXTRA_PREF = "https://www.juegosonce.es/resultados-";
    private static final String URL_CHECK_EXTRA_PREF_REFERRER = "https://www.juegosonce.es/";

    /**
     * Per-call state assigned by doSendCupon and read again by the HttpURLConnection fallback.
     * Both stay null if no weekday branch assigns them.
     */
    private String URL_CHECK;
    private String URL_CHECK_REFERRER;

    private static final String TAG = "CheckCuponTask";
    /**
     * Default result, returned when the task is cancelled, when every stage yields empty text, or
     * when the local check throws.
     */
    private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el cupón intentelo de nuevo más tarde.";
    private static final String SEND_ERROR_CONNECT2 = "Conexión de datos desactivada. Compruebe su conexión Wi-Fi o cobertura.";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * A new instance is created and opened on each comprobarPremio call and is closed in that
     * method's finally block.
     */
    public CuponDatabase mDbHelper = null;

    // Context, system
    WeakReference<Activity> context;
    // system activity indicator
    ProgressDialog dialog;

    /**
     * Passed back unchanged to the activity's openSendStatusDialog. It stays null when the
     * two-argument constructor is used.
     */
    String fecha;

    /**
     * The dialog is used without a null check in onPreExecute, so callers must pass a non-null
     * ProgressDialog.
     */
    public CheckCuponTask(Activity activity, ProgressDialog dialog) {
        // weak reference so the activity can be released
        this.context = new WeakReference<Activity>(activity);
        // The progress dialog to be shown
        this.dialog = dialog;
    }

    public CheckCuponTask(Activity activity, ProgressDialog dialog, String fecha) {
        // weak reference so the activity can be released
        this.context = new WeakReference<Activity>(activity);
        // The progress dialog to be shown
        this.dialog = dialog;
        // Only this field differs from the other constructor.
        this.fecha = fecha;
    }

    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before doInBackground, so the dialog is visible before any network
        // work starts.
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
    }


    @Override
    protected String doInBackground(String... params) {
        // Stays the error message if the task was cancelled before running or if doSendCupon
        // throws.
        String result = SEND_ERROR_CONNECT;
        if (!isCancelled()) {
            // Make call
            try {
                // Expected order: draw date, number, series, daily extra flag, Friday modality,
                // and a value that is only passed along. With fewer than six parameters the array
                // access throws, the catch below handles it, and the default message is returned.
                result = doSendCupon(
                        params[0],
                        params[1],
                        params[2],
                        params[3],
                        params[4],
                        params[5]);

            } catch (Exception e) {
                // The exception is only logged, so the user sees the generic error text.
                Log.e(TAG, "Exception", e);
            }
        }
        // Handed to onPostExecute on the UI thread.
        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed in any case; if the activity was collected, is finishing or was
        // destroyed (a rotation), the result is dropped.
        Activity activity = context.get();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // nothing
        } finally {
            // Dropping the reference keeps the finished task from holding the dialog.
            this.dialog = null;
        }
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

            // Only these two activity types receive the result. For any other activity the text is
            // discarded after the dialog closes.
            if (activity instanceof CheckCupon) {
                ((CheckCupon) activity).openSendStatusDialog(result, fecha);
            }else if(activity instanceof CuponActivity){
                ((CuponActivity) activity).openSendStatusDialog(result, fecha);
            }
        }
    }


    /**
     * Three-stage check with an ordered fallback. Stage one is Jsoup. An IOException there leads
     * to a raw HttpURLConnection read. Any other exception, or any failure in the fallback,
     * returns the local calculation from comprobarPremio. Text found online is returned as is, and
     * empty text becomes SEND_ERROR_CONNECT.
     */
    protected String doSendCupon(String fechaSorteo, String numero, String serie, String checkCompraExtra, String checkCompraExtra2, String csrfParam) {


        HttpURLConnection ucon = null;
        // Accumulates the scraped text. The fallback appends to whatever is here, which is empty
        // when Jsoup's get throws.
        String resultado = "";
        // The date sent; fechaSorteo keeps "EXT" for the offline check.
        String fechaEnvio = fechaSorteo;

        try {
            // Uses the Calendar day constants (SUNDAY 1 through SATURDAY 7), so 2 to 5 is the
            // daily draw, 6 is Friday, and 1 or 7 is the weekend. The value 0 is the extraordinary
            // case handled below.
            int dayOfWeek = CuponUtil.getDayOfWeek(fechaSorteo);

            if ((dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY)) {
                URL_CHECK = URL_CHECK_DIARIO;
                URL_CHECK_REFERRER = URL_CHECK_DIARIO_REFERRER;
            } else if (dayOfWeek == Calendar.FRIDAY) {
                URL_CHECK = URL_CHECK_CUPONAZO;
                URL_CHECK_REFERRER = URL_CHECK_CUPONAZO_REFERRER;
            } else if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                URL_CHECK = URL_CHECK_SUELDAZO;
                URL_CHECK_REFERRER = URL_CHECK_SUELDAZO_REFERRER;
            } else if (dayOfWeek == 0) { // sorteos extraordinarios
                // Plain substring match anywhere in fechaSorteo, tried in this order; the first
                // match wins. fechaSorteo still holds "EXT", so the untouched string is tested.
                if(fechaSorteo.contains("0319")){// día del padre
                    URL_CHECK = URL_CHECK_EXTRA_PADRE;
                    URL_CHECK_REFERRER = URL_CHECK_EXTRA_PADRE_REFERRER;
                }else  if(fechaSorteo.contains("0506")){// día de la madre
                    URL_CHECK = URL_CHECK_EXTRA_MADRE;
                    URL_CHECK_REFERRER = URL_CHECK_EXTRA_MADRE_REFERRER;
                }else  if(fechaSorteo.contains("1111")){// once de la once
                    URL_CHECK = URL_CHECK_EXTRA;
                    URL_CHECK_REFERRER = URL_CHECK_EXTRA_REFERRER;
                } else if(fechaSorteo.contains("0815")){ //sorteo extraordinario de verano
                    URL_CHECK = URL_CHECK_EXTRA_VERANO;
                    URL_CHECK_REFERRER = URL_CHECK_EXTRA_VERANO_REFERRER;
                } else if(fechaSorteo.contains("0101")){ //sorteo extraordinario de navidad
                    URL_CHECK = URL_CHECK_EXTRA_NAVIDAD;
                    URL_CHECK_REFERRER = URL_CHECK_EXTRA_NAVIDAD_REFERRER;
                }else{
                    // The preference is read twice, once for each URL. It depends on the activity
                    // from the weak reference.
                    URL_CHECK = URL_CHECK_EXTRA_PREF.concat(Prefs.getSorteoExtraCheck(context.get()));
                    URL_CHECK_REFERRER = URL_CHECK_EXTRA_PREF_REFERRER.concat(Prefs.getSorteoExtraCheck(context.get()));
                }
            }

            //si es extraordinario quitamos la palabra EXT
            fechaEnvio = fechaSorteo.replace("EXT", "");

            // Ignoring HTTP errors makes error pages get parsed instead of throwing, and ignoring
            // the content type accepts non-HTML responses. The 3000 ms timeout applies, and on a
            // GET the data values are sent as query parameters.
            Connection jsoupConnection = Jsoup.connect(URL_CHECK)
                    .header("Accept-Language", "es")
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                    .referrer(URL_CHECK_REFERRER)
                    .timeout(3000)
                    .data("fechaSorteo", fechaEnvio)
                    .data("numero", numero)
                    .data("serie", serie);
            // Only daily and Friday draws send the extra field. Daily draws use the fourth
            // parameter and Friday uses the fifth, both under the same name.
            if ((dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY)) {
                jsoupConnection.data("checkCompraExtra", checkCompraExtra);
            } else if (dayOfWeek == Calendar.FRIDAY) {
                jsoupConnection.data("checkCompraExtra", checkCompraExtra2);
            }
            Document document = jsoupConnection.get(); //HTTP.GET method
            // Three selectors are tried in turn, and each one runs only if the previous produced
            // nothing. Every block's text is followed by a blank line, so two prize blocks "A" and
            // "B" give "A\n\nB\n\n".
            Elements elements = document.select("div.premio");
            for (int i = 0; i < elements.size(); i++) {
                resultado += elements.get(i).text().concat("\n\n");
            }
            if(resultado.isEmpty()) {
                Elements elementsNo = document.select("div.nopremio");
                for (int i = 0; i < elementsNo.size(); i++) {
                    resultado += elementsNo.get(i).text().concat("\n\n");
                }
            }

            if(resultado.isEmpty()) {
                Elements elementsNo = document.select("div.mainone > div > p ");
                for (int i = 0; i < elementsNo.size(); i++) {
                    resultado += elementsNo.get(i).text().concat("\n\n");
                }
            }

            // Rewrites the generic sentence so it names the extra product. The match includes the
            // leading period, so a sentence worded differently is left unchanged.
            if (dayOfWeek == Calendar.FRIDAY) {
                // cuponazo XXL
                if (checkCompraExtra2.equals("2") && resultado.contains(". ha obtenido un premio de")) {
                    resultado = resultado.replace(". ha obtenido un premio de", ". El cuponazo XXL ha obtenido un premio de");
                }
            } else if ((dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY)) {
                // La Paga
                if (checkCompraExtra.equals("1") && resultado.contains(". ha obtenido un premio de")) {
                    resultado = resultado.replace(". ha obtenido un premio de", ". La Paga ha obtenido un premio de");
                }
                if (checkCompraExtra.equals("1") && resultado.contains(". no has obtenido un premio.")) {
                    resultado = resultado.replace(". no has obtenido un premio.", ". La Paga no ha obtenido premio.");
                }
            }

        } catch (IOException e) {
            // si falla Jsoup se lee la página directamente
            try {

                // Reached only for IOException from the Jsoup stage, and a socket timeout counts
                // as one. It requests the same page without the Jsoup headers.
                URL url;

                // Values are concatenated without URL encoding. The date sent has "EXT" removed.
                String query = "fechaSorteo=" + fechaEnvio + "&numero=" + numero + "&serie=" + serie;
                // Both extras can be added under the same parameter name. The first is added only
                // when it is "1", and the second whenever it is not null and not "0".
                if (checkCompraExtra != null && checkCompraExtra.equals("1")) {
                    query = query + "&checkCompraExtra=" + checkCompraExtra;
                }
                if (checkCompraExtra2 != null && !checkCompraExtra2.equals("0")) {
                    query = query + "&checkCompraExtra=" + checkCompraExtra2;
                }
                url = new URL(URL_CHECK + "?" + query);

                // Uses longer limits than Jsoup's 3000 ms: 15 s to connect and 10 s per read.
                ucon = (HttpURLConnection) url.openConnection();
                ucon.setReadTimeout(10000 /* milliseconds */);
                ucon.setConnectTimeout(15000 /* milliseconds */);
                ucon.setRequestMethod("GET");
                ucon.setDoInput(true);
                ucon.setDoOutput(true);
                int responseCode = ucon.getResponseCode();

                // Any other status leaves resultado empty, so the method returns
                // SEND_ERROR_CONNECT without trying the local calculation.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = ucon.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // isDIV marks capture inside a premio or nopremio block. isDIVEnd is set when a
                    // block closes and cleared when the next one opens. A block on a single line is
                    // captured once, by the closing check.
                    boolean isDIV = false;
                    boolean isDIVEnd = false;
                    while ((line = reader.readLine()) != null) {
                        // The line is trimmed first, so the opening tag must start the line and
                        // carry exactly this class attribute to be recognised.
                        if (line.trim().startsWith("<div class=\"nopremio\">") || line.trim().startsWith("<div class=\"premio\">")) {
                            isDIV = true;
                            isDIVEnd = false;
                        }

                        // The line holding a closing tag is still captured, including any text
                        // before the tag, and then capture stops.
                        if (isDIV && line.trim().contains("</div>")) {
                            resultado = resultado.concat(line.trim()).concat(" ");
                            isDIV = false;
                            isDIVEnd = true;
                        }

                        // Captures the lines between an opening tag and its closing line. Lines
                        // after a closed block are skipped until the next opening tag.
                        if (isDIV && !isDIVEnd) {
                            resultado = resultado.concat(line.trim()).concat(" ");
                        }
                    }
                    // Html.fromHtml turns the captured markup into plain text, removing tags and
                    // decoding entities.
                    resultado = Html.fromHtml(resultado).toString();
                }
            } catch (Exception e1) {
                // Any failure in the fallback, including malformed URL or stream errors, turns to
                // the local calculation. fechaSorteo still contains "EXT".
                return comprobarPremio(fechaSorteo, numero, serie, checkCompraExtra, checkCompraExtra2, csrfParam);
            }
        } catch (Exception e) {
            // Non-IO failures in the first stage skip the HttpURLConnection fallback and go
            // straight to the local calculation. The finally block still runs first.
            return comprobarPremio(fechaSorteo, numero, serie, checkCompraExtra, checkCompraExtra2, csrfParam);
        } finally {
            // ucon is set only in the fallback, so this disconnects only when that path opened a
            // connection.
            if (ucon != null) ucon.disconnect();
        }
        // An empty result, such as a page with none of the expected blocks, becomes the generic
        // error text.
        return resultado.equals("") ? SEND_ERROR_CONNECT : resultado;
    }


    /**
     * Computes the prize offline from the draw result stored for the date. The weekday picks the
     * stored draw type, the prize table and the wording. The extraordinary branch does nothing, so
     * such draws end with empty text and return SEND_ERROR_CONNECT.
     */
    protected String comprobarPremio(String fechaSorteo, String numero, String serie, String checkCompraExtra, String checkCompraExtra2, String csrfParam) {
        String resultado = "";
        String serieGanadora = "";

        try {
            // Opened on each call and closed in finally, whichever way the method exits.
            mDbHelper = new CuponDatabase(context.get());
            mDbHelper.open();
            int dayOfWeek = CuponUtil.getDayOfWeek(fechaSorteo);
            // The formatted date is both the lookup key for the stored draw and the date shown in
            // the message.
            String fechaFormat = CuponUtil.getFechaONCEFormat(fechaSorteo);

            // The congratulation prefix is built first and the prize sentence is appended. If
            // nothing matches, the whole string is replaced.
            if ((dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY)) {
                String premioPrincipal = "35.000 €";
                String premioPaga = "36.000 €";
                String premioDecena = "1,50 €";

                resultado += "¡ENHORABUENA! En el sorteo del Cupón Diario del " + fechaFormat + ": El número " + numero;
                if (serie != null && !serie.isEmpty()) {
                    resultado += " serie " + serie + " ";
                }
                // The stored record for this type and date supplies the winning number and series.
                CuponBean cuponBean = mDbHelper.getCuponByTipoYFecha("Cupón Diario con La Paga", fechaFormat);

                //Numero ganador y serie
                String numeroGanador = cuponBean.getNumero();
                serieGanadora = cuponBean.getSerie();

                Log.e(TAG,"num: "+numero + " serie: " + serie);

                // Parsed only for the adjacent-number prizes. For a winning "12345" the neighbours
                // are 12344 and 12346, so ticket "12346" gets 500 € for the following number.
                int iNumero = Integer.parseInt(numero);

                int iNumAnt = Integer.parseInt(numeroGanador) - 1;
                int iNumPost = Integer.parseInt(numeroGanador) + 1;

                Log.e(TAG,"ant: "+iNumAnt + " post: " + iNumPost);

                //Resultado 5 ultimas
                // Suffixes of a five-character number. For "12345" the lines give "2345", "345",
                // "45" and "5", and the first digit "1". Shorter strings throw
                // StringIndexOutOfBoundsException.
                String nGIUltimas4 = numero.substring(1, 5);
                String nGIUltimas3 = numero.substring(2, 5);
                String nGIUltimas2 = numero.substring(3, 5);
                String nGIUltimas1 = numero.substring(4, 5);
                String n1Cifra = numero.substring(0, 1);

                String nGanUltimas4 = numeroGanador.substring(1, 5);
                String nGanUltimas3 = numeroGanador.substring(2, 5);
                String nGanUltimas2 = numeroGanador.substring(3, 5);
                String nGanUltimas1 = numeroGanador.substring(4, 5);
                String n1GanCifra = numeroGanador.substring(0, 1);

                //Premios
                // The else-if chain stops at the first hit, so only the best category is
                // reported. An adjacent number outranks a four-digit match.
                if (numero.equals(numeroGanador)) {//5 cifras
                    resultado += "Ha obtenido un premio de " + premioPrincipal + " a las 5 cifras.";
                    // La Paga's extra is added only when the fourth parameter is "1" and the
                    // series matches the winning series.
                    if ("1".equals(checkCompraExtra) && serie.equals(serieGanadora)) {
                        resultado += "La Paga ha obtenido un premio adicional de " + premioPaga + " al año durante 25 años a las 5 cifras y serie.";
                    }
                } else if (iNumAnt == iNumero) {//número anterior
                    String premioAnterior = "500 €";
                    resultado += "Ha obtenido un premio de " + premioAnterior + " al número anterior.";
                } else if (iNumPost == iNumero) {//número posterior
                    String premioPosterior = "500 €";
                    resultado += "Ha obtenido un premio de " + premioPosterior + " al número posterior.";
                } else if (nGIUltimas4.equals(nGanUltimas4)) { //4 ultimas
                    String premio4Cifras = "200 €";
                    resultado += "Ha obtenido un premio de " + premio4Cifras + " a las 4 últimas cifras.";
                } else if (nGIUltimas3.equals(nGanUltimas3)) { // 3 ultimas
                    String premio3Cifras = "20 €";
                    resultado += "Ha obtenido un premio de " + premio3Cifras + " a las 3 últimas cifras.";
                } else if (nGIUltimas2.equals(nGanUltimas2)) { // 2 ultimas
                    String premio2Cifras = "6 €";
                    resultado += "Ha obtenido un premio de " + premio2Cifras + " a las 2 últimas cifras.";
                } else if (nGIUltimas1.equals(nGanUltimas1)) { // ultima
                    String premioUltima = "1,50 €";
                    resultado += "Ha obtenido un premio de " + premioUltima + " a la última cifra.";
                    // Among the lower tiers, the La Paga bonus can follow only the last-digit and
                    // first-digit prizes.
                    if ("1".equals(checkCompraExtra) && serie.equals(serieGanadora)) {
                        resultado += "La Paga ha obtenido un premio adicional de 0,50 €. Tu premio total es de: 2,00 €";
                    }
                } else if (n1Cifra.equals(n1GanCifra)) {//primera cifra
                    // Reached only when the last digit differs. For ticket "12340" and winner
                    // "18765" the last digits 0 and 5 differ but the first digits match, so 1,50 €
                    // is reported.
                    resultado += "Ha obtenido un premio de " + premioDecena + " a la decena de millar.";
                    if ("1".equals(checkCompraExtra) && serie.equals(serieGanadora)) {
                        resultado += "La Paga ha obtenido un premio adicional de 0,50 €. Tu premio total es de: 2,00 €";
                    }
                } else {//no premio
                    // Replaces the congratulation prefix entirely, so a losing ticket never shows
                    // it.
                    resultado = "Lo sentimos en el sorteo del Cupón Diario del " + fechaFormat + ": El número " + numero + " serie " + serie + " no ha resultado premiado.";
                }


            } else if (dayOfWeek == Calendar.FRIDAY) {

                // Unlike the daily branch, the prefix is kept in a separate variable and resultado
                // is set only when a tier matches, so an empty resultado later means no prize.
                CuponBean cuponBean = mDbHelper.getCuponByTipoYFecha("Cuponazo", fechaFormat);

                String enhorabuena = "¡ENHORABUENA! En el sorteo del Cuponazo del " + fechaFormat + ": El número " + numero;
                if (serie != null && !serie.isEmpty()) {
                    enhorabuena += " serie " + serie + " ";
                }
                String premio5uno, premio5dos, premio4, premio3, premio2, premio1;

                //Numero ganador y serie
                String numeroGanador = cuponBean.getNumero();
                serieGanadora = cuponBean.getSerie();

                Log.e(TAG, "cuponazo num: " + numero + " serie: " + serie);

                //Resultado 5 ultimas
                String nGIUltimas4 = numero.substring(1, 5);
                String nGIUltimas3 = numero.substring(2, 5);
                String nGIUltimas2 = numero.substring(3, 5);
                String nGIUltimas1 = numero.substring(4, 5);

                String nGanUltimas4 = numeroGanador.substring(1, 5);
                String nGanUltimas3 = numeroGanador.substring(2, 5);
                String nGanUltimas2 = numeroGanador.substring(3, 5);
                String nGanUltimas1 = numeroGanador.substring(4, 5);

                //Premios según la modalidad jugada
                int premioUsado = Integer.parseInt(checkCompraExtra2);

                premio5uno = "30.000 €";
                premio5dos = "9.000.000 €";
                premio4 = "500 €";
                premio3 = "50 €";
                premio2 = "6 €";
                premio1 = "3 €";

                if (premioUsado == 2) {
                    premio5uno = "40.000 €";
                    premio5dos = "12.000.000 €";
                    premio4 = "600 €";
                    premio3 = "60 €";
                    premio2 = "8 €";
                    premio1 = "4 €";
                } else if (premioUsado == 3) {
                    premio5uno = "45.000 €";
                    premio5dos = "15.000.000 €";
                    premio4 = "800 €";
                    premio3 = "100 €";
                    premio2 = "10 €";
                    premio1 = "5 €";
                }

                // This draw has no adjacent-number or first-digit tier. A full match with the
                // series pays the top prize, and without the series the smaller one.
                if (numero.equals(numeroGanador)) {//5 cifras
                    if (serie.equals(serieGanadora)) {//5 cifras y serie
                        resultado = enhorabuena + "Ha obtenido un premio de " + premio5dos + " a las 5 cifras y serie.";
                    } else {//5 cifras sin serie
                        resultado = enhorabuena + "Ha obtenido un premio de " + premio5uno + " " +
                                "a las 5 cifras.";
                    }
                } else if (nGIUltimas4.equals(nGanUltimas4)) { //4 ultimas
                    resultado = enhorabuena + "Ha obtenido un premio de " + premio4 + " a las 4 últimas cifras.";
                } else if (nGIUltimas3.equals(nGanUltimas3)) { // 3 ultimas
                    resultado = enhorabuena + "Ha obtenido un premio de " + premio3 + " a las 3 últimas cifras.";
                } else if (nGIUltimas2.equals(nGanUltimas2)) { // 2 ultimas
                    resultado = enhorabuena + "Ha obtenido un premio de " + premio2 + " a las 2 últimas cifras.";
                } else if (nGIUltimas1.equals(nGanUltimas1)) { // ultima
                    resultado = enhorabuena + "Ha obtenido un premio de " + premio1 + " a la última cifra.";
                }

                // Second prizes are checked after the main tiers. A full-number match here
                // overwrites any main-tier text, and the loop stops at the first match. Ticket
                // equal to a second-prize number with a different series and modality 3 gives
                // 1.000 €.
                Iterator<CuponBean> it = cuponBean.getAdicionalesCBList().iterator();
                while (it.hasNext()) {
                    CuponBean adicionalesCB = it.next();
                    String nGanAdicional = adicionalesCB.getNumero();
                    String serAdicional = adicionalesCB.getSerie();
                    if (numero.equals(nGanAdicional)) {
                        resultado = "¡ENHORABUENA! En el sorteo del Cuponazo del " + fechaFormat + ": El número " + numero;
                        if (serie != null && !serie.isEmpty()) {
                            resultado += " serie " + serie + " ";
                        }
                        if (serie.equals(serAdicional)) {
                            String premioSegundo = "100.000 €";
                            if (premioUsado == 2) {
                                premioSegundo = "150.000 €";
                            } else if (premioUsado == 3) {
                                premioSegundo = "200.000 €";
                            }
                            resultado += "Ha obtenido un premio de "+premioSegundo+
                                    " a las 5 cifras y serie a los segundos premios.";
                        } else {
                            String premioSegundoSinSerie = "600 €";
                            if (premioUsado == 2) {
                                premioSegundoSinSerie = "800 €";
                            } else if (premioUsado == 3) {
                                premioSegundoSinSerie = "1.000 €";
                            }
                            resultado += "Ha obtenido un premio de " + premioSegundoSinSerie + " " +
                                    "a las 5 cifras a los segundos premios.";
                        }

                        break;
                    }
                }

                // Empty text means neither a main tier nor a second prize matched.
                if (resultado.isEmpty()) {//no premio
                    resultado = "Lo sentimos en el sorteo del Cuponazo del " + fechaFormat + ": El número " + numero + " serie " + serie + " no ha resultado premiado.";
                }

            } else if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                // Weekend draws use fixed amounts, with no modality table.
                CuponBean cuponBean = mDbHelper.getCuponByTipoYFecha("Fin de Semana", fechaFormat);
                String premioPrincipal = "300.000 €";
                String premioPaga = "60.000 € durante 20 años";

                // The prefix is kept separate so resultado stays empty when no tier matches.
                String enhorabuena = "¡ENHORABUENA! En el sorteo del Sueldazo del " + fechaFormat + ": El número " + numero;

                if (serie != null && !serie.isEmpty()) {
                    enhorabuena += " serie " + serie + " ";
                }

                //Numero ganador y serie
                String numeroGanador = cuponBean.getNumero();
                serieGanadora = cuponBean.getSerie();
                Log.e(TAG, "cuponazo num: " + numero + " serie: " + serie);
                //Resultado 5 ultimas
                String nGIUltimas4 = numero.substring(1, 5);
                String nGIUltimas3 = numero.substring(2, 5);
                String nGIUltimas2 = numero.substring(3, 5);
                String nGIUltimas1 = numero.substring(4, 5);

                String nGanUltimas4 = numeroGanador.substring(1, 5);
                String nGanUltimas3 = numeroGanador.substring(2, 5);
                String nGanUltimas2 = numeroGanador.substring(3, 5);
                String nGanUltimas1 = numeroGanador.substring(4, 5);


                //Premios
                if (numero.equals(numeroGanador)) {//5 cifras
                    if (serie.equals(serieGanadora)) {//5 cifras y serie
                        resultado = enhorabuena + "Ha obtenido un premio de " + premioPrincipal + " más " + premioPaga + " a las 5 cifras y serie.";
                    } else {//5 cifras sin serie
                        resultado = enhorabuena + "Ha obtenido un premio de " + "20.000 €" +
                                " a las 5 cifras.";
                    }
                } else if (nGIUltimas4.equals(nGanUltimas4)) { //4 ultimas
                    resultado = enhorabuena + "Ha obtenido un premio de " + "200 €" + " a las 4 últimas cifras.";
                } else if (nGIUltimas3.equals(nGanUltimas3)) { // 3 ultimas
                    resultado = enhorabuena + "Ha obtenido un premio de " + "30 €" + " a las 3 últimas cifras.";
                } else if (nGIUltimas2.equals(nGanUltimas2)) { // 2 ultimas
                    resultado = enhorabuena + "Ha obtenido un premio de " + "4 €" + " a las 2 últimas cifras.";
                } else if (nGIUltimas1.equals(nGanUltimas1)) { // ultima
                    resultado = enhorabuena + "Ha obtenido un premio de " + "2 €" + " a la última cifra.";
                }

                // Same rule as the Friday loop: a full match on a second-prize number replaces any
                // earlier text, and the first match ends the loop.
                Iterator<CuponBean> it = cuponBean.getAdicionalesCBList().iterator();
                while (it.hasNext()) {
                    CuponBean adicionalesCB = it.next();
                    String nGanAdicional = adicionalesCB.getNumero();
                    String serAdicional = adicionalesCB.getSerie();
                    if (numero.equals(nGanAdicional)) {
                        resultado = "¡ENHORABUENA! En el sorteo del Sueldazo del " + fechaFormat + ": El número " + numero;

                        if (serie != null && !serie.isEmpty()) {
                            resultado += " serie " + serie + " ";
                        }
                        if (serie.equals(serAdicional)) {
                            resultado += "Ha obtenido un premio de " + "24.000 €" + " al año durante 10 años a las 5 cifras y serie de los segundos premios.";
                        } else {
                            resultado += "Ha obtenido un premio de " + "400 €" + " a las 5 cifras de los segundos premios.";
                        }

                        break;
                    }
                }


                // Empty text means no main tier or second prize matched.
                if (resultado.isEmpty()) {//no premio
                    resultado = "Lo sentimos en el sorteo del Sueldazo del " + fechaFormat + ": El número " + numero + " serie " + serie + " no ha resultado premiado.";
                }

            } else if (dayOfWeek == 0) {
            }
        } catch (Exception e) {

            // Parsing errors and numbers shorter than five characters, which make substring throw,
            // both end here with the generic error text.
            Log.e(TAG, "Exception", e);
            resultado = SEND_ERROR_CONNECT;

        } finally {

            // Closes the database opened at the start of the call.
            mDbHelper.close();

        }

        // Extraordinary draws always arrive here with empty text and get the error message.
        return resultado.equals("") ? SEND_ERROR_CONNECT : resultado;
    }
	
}
