/*
 * Sends one Eurojackpot line (draw date, ten number fields and five soles) to a results web page,
 * scrapes the prize text from the reply and shows it in the calling activity. onPreExecute shows
 * the progress dialog. doInBackground then unpacks sixteen strings into doSendCupon, which runs
 * the HTTP request and the HTML scraping off the UI thread. onPostExecute dismisses the dialog and
 * passes the text, with the stored fecha, to the activity's openSendStatusDialog. The dialog, a
 * weak reference to the activity and fecha are the state kept between these steps.
 */
package once.elcupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import once.elcupon.util.CuponUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CheckEurojackpotTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "CheckEurojackpotTask";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el Eurojackpot intentelo de nuevo más tarde";
    private static final String URL_CHECKEUROJACKPOT = "https://www.juegosonce.es/resultados-comprobar-eurojackpot";
    private static final String URL_CHECKEUROJACKPOT_REFERRER = "https://www.juegosonce.es/comprobar-eurojackpot";

    ProgressDialog dialog;
    WeakReference<Activity> context;
    /**
     * Only the three-argument constructor sets this; otherwise it stays null. It is only passed
     * back to the activity, while the date actually sent is vals[0].
     */
    String fecha;

    public CheckEurojackpotTask(Activity context, ProgressDialog dialog) {

        this.context = new WeakReference<Activity>(context);
        this.dialog = dialog;
    }

    public CheckEurojackpotTask(Activity context, ProgressDialog dialog, String fecha) {

        this.context = new WeakReference<Activity>(context);
        this.dialog = dialog;
        this.fecha = fecha;
    }

    protected void onPreExecute() {
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
    }

    /**
     * vals must hold at least sixteen strings in order: draw date, ten numbers, five soles. With
     * fewer, the indexing throws, the exception is caught here, and the connection-error message
     * is returned instead.
     */
    @Override
    protected String doInBackground(String... vals) {
        String result = SEND_ERROR_CONNECT;
        // A task cancelled before this point skips the request and reports the same error text.
        if (!isCancelled()) {
            try {
                result = doSendCupon(vals[0]
                        , vals[1], vals[2], vals[3], vals[4], vals[5]
                        , vals[6], vals[7], vals[8], vals[9], vals[10]
                        , vals[11], vals[12], vals[13], vals[14], vals[15]);
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(final String result) {
        // The activity may be gone by now; the result is dropped if it was collected, is
        // finishing or was destroyed.
        final Activity activity = context.get();
        try {

            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            // Nulling the dialog makes any later call skip the dismiss. Failures from dismiss are
            // swallowed so the result still reaches the activity.
            dialog = null;
        }
        if ((activity != null) && !activity.isFinishing() && !activity.isDestroyed()) {
            // Only these two activity types receive the text; any other host gets nothing.
            if (activity instanceof CheckEurojackpot) {
                ((CheckEurojackpot) activity).openSendStatusDialog(result, fecha);
            } else if (activity instanceof CuponActivity) {
                ((CuponActivity) activity).openSendStatusDialog(result, fecha);
            }
        }
    }


    // fecha fecha del sorteo
    // valor0-valor9 numeros
    // sol0-sol4 soles
    protected String doSendCupon(String fecha
            , String valor0, String valor1, String valor2, String valor3, String valor4
            , String valor5, String valor6, String valor7, String valor8, String valor9
            , String sol0, String sol1, String sol2, String sol3, String sol4) {

        String result = "";
        try {
            // Jsoup's get() appends every data() pair to the URL as query parameters. Because HTTP
            // errors and content type are ignored, an error page is parsed like a normal one, and
            // only network failures or the three-second timeout reach the catch.
            Document doc = Jsoup.connect(URL_CHECKEUROJACKPOT)
                    .header("Accept-Language", "es")
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                    .referrer(URL_CHECKEUROJACKPOT_REFERRER)
                    .timeout(3000)
                    .data("fechaSorteo", fecha)
                    .data("columnas[0].valores[0]", CuponUtil.normaliza(valor0))
                    .data("columnas[0].valores[1]", CuponUtil.normaliza(valor1))
                    .data("columnas[0].valores[2]", CuponUtil.normaliza(valor2))
                    .data("columnas[0].valores[3]", CuponUtil.normaliza(valor3))
                    .data("columnas[0].valores[4]", CuponUtil.normaliza(valor4))
                    .data("columnas[0].valores[5]", CuponUtil.normaliza(valor5))
                    .data("columnas[0].valores[6]", CuponUtil.normaliza(valor6))
                    .data("columnas[0].valores[7]", CuponUtil.normaliza(valor7))
                    .data("columnas[0].valores[8]", CuponUtil.normaliza(valor8))
                    .data("columnas[0].valores[9]", CuponUtil.normaliza(valor9))
                    .data("columnas[0].soles[0]", CuponUtil.normaliza(sol0))
                    .data("columnas[0].soles[1]", CuponUtil.normaliza(sol1))
                    .data("columnas[0].soles[2]", CuponUtil.normaliza(sol2))
                    .data("columnas[0].soles[3]", CuponUtil.normaliza(sol3))
                    .data("columnas[0].soles[4]", CuponUtil.normaliza(sol4))
                    .get();

            // Three selectors are tried in order, each only if the earlier ones produced no text:
            // prize blocks, then no-prize blocks, then paragraphs under div.mainone. Each match
            // adds its text plus a blank line, and if nothing matches, the empty string is
            // returned.
            Elements divPremios = doc.select("div.premio");
            for (int i = 0; i < divPremios.size(); ++i) {
                result += divPremios.get(i).text().concat("\n\n");
            }
            if (result.isEmpty()) {
                Elements divNoPremios = doc.select("div.nopremio");
                for (int i = 0; i < divNoPremios.size(); ++i) {
                    result += divNoPremios.get(i).text().concat("\n\n");
                }
            }
            if (result.isEmpty()) {
                Elements pPremios = doc.select("div.mainone > div > p ");
                for (int i = 0; i < pPremios.size(); ++i) {
                    result += pPremios.get(i).text().concat("\n\n");
                }
            }
            // Cuts from the last occurrence onward, so "Premio 3\n\nEn el sorteo ..." becomes
            // "Premio 3\n\n". Earlier occurrences stay in the text.
            if (CuponUtil.countOccurences(result, "En el sorteo") > 0) {
                result = result.substring(0, result.lastIndexOf("En el sorteo"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            // Any parse or network failure replaces text gathered so far with the fixed error
            // message.
            result = SEND_ERROR_CONNECT;
        }
        return result;
    }

}
