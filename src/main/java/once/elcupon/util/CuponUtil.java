package once.elcupon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import once.elcupon.Prefs;
import once.elcupon.data.CuponBean;

/**
 * Helpers shared by the screens, the parsers and the check tasks.
 *
 * Draw code ("fechaSorteo": the value of the draw spinners, sent as is to the check pages):
 * - ordinary draw:      "ORD" + yyyyMMdd, e.g. "ORD20200319"
 * - extraordinary draw: "ORD" + yyyyMMdd + "EXT", e.g. "ORD20201111EXT" (CheckCuponTask strips "EXT")
 * - Super Once / Triplex, several draws a day: "ORD" + yyyyMMdd + "-" + n, n = draw 1..5 of the day,
 *   e.g. "ORD20201219-3"
 * Codes sort newest first by substring(3), descending.
 *
 * Draw date text (FECHA): "Jueves, 19/03/2020" (CuponBean.ONCE_FORMAT, es_ES). A Super Once or Triplex
 * draw adds its number: "Jueves, 19/03/2020 - Sorteo 3".
 */
public class CuponUtil {

    private static final Locale ES = new Locale("es", "ES");
    private static final String ORD = "ORD";
    private static final String EXT = "EXT";
    private static final String SORTEO = " - Sorteo ";
    private static final String ONCE_FORMAT = "EEEEEE',' dd/MM/yyyy";

    private static final int DIAS_SORTEOS = 30;
    private static final int DIAS_SORTEOS_DOBLES = 7;
    private static final int SORTEOS_POR_DIA = 5;

    private static final String[] MESES = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
    private static final String[] ORDINALES = {"", " primer", " segundo", " tercer", " cuarto", " quinto"};
    private static final Pattern NUM_SORTEO = Pattern.compile("(?i)sorteo\\s*(\\d{1,9})");
    private static final Pattern NUMERO = Pattern.compile("\\d+");
    private static final Pattern FECHA_NUMERICA = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Pattern FECHA_LARGA = Pattern.compile("\\d{1,2} de \\p{L}+ de \\d{4}");

    private static final AdSize[] BANNER_SIZES = {AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE};
    private static final String WHATSAPP = "com.whatsapp";

    /************** DRAW LISTS AND CODES **************/

    /**
     * Draws of the last DIAS_SORTEOS days (today included) on the given Calendar weekdays, every day
     * when dias is null. Key: the draw's date text, value: its code.
     */
    public static HashMap<String, String> getSorteos(Integer[] dias) {
        HashMap<String, String> sorteos = new HashMap<String, String>();
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < DIAS_SORTEOS; i++) {
            if (dias == null || Arrays.asList(dias).contains(cal.get(Calendar.DAY_OF_WEEK))) {
                sorteos.put(formatONCE(cal.getTime()), ORD + formatCodigo(cal.getTime()));
            }
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        return sorteos;
    }

    /**
     * Adds the extraordinary draw "label-yyyyMMdd" (Prefs.getSorteoExtra) when it has been held.
     */
    public static HashMap<String, String> getSorteos(Integer[] dias, String sorteoExtra) {
        HashMap<String, String> sorteos = getSorteos(dias);
        try {
            int pos = sorteoExtra.lastIndexOf("-");
            String codigo = ORD + sorteoExtra.substring(pos + 1).trim() + EXT;
            if (checkSorteoCelebrado(parseCodigo(codigo))) {
                sorteos.put(sorteoExtra.substring(0, pos).trim(), codigo);
            }
        } catch (Exception e) {
            // malformed or missing extra draw: the list goes without it
        }
        return sorteos;
    }

    /**
     * Super Once / Triplex draws of the last DIAS_SORTEOS_DOBLES days, SORTEOS_POR_DIA a day.
     */
    public static HashMap<String, String> getSorteosDoblesTriplexYSuperonce() {
        HashMap<String, String> sorteos = new HashMap<String, String>();
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < DIAS_SORTEOS_DOBLES; i++) {
            for (int n = 1; n <= SORTEOS_POR_DIA; n++) {
                sorteos.put(formatONCE(cal.getTime()) + SORTEO + n, ORD + formatCodigo(cal.getTime()) + "-" + n);
            }
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        return sorteos;
    }

    /** Calendar weekday of the draw, 0 for an extraordinary draw or an unreadable code. */
    public static int getDayOfWeek(String codigo) {
        Date fecha = parseCodigo(codigo);
        if (fecha == null || codigo.contains(EXT)) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** The draw's date as FECHA holds it, e.g. "Jueves, 19/03/2020"; "" for an unreadable code. */
    public static String getFechaONCEFormat(String codigo) {
        Date fecha = parseCodigo(codigo);
        return fecha == null ? "" : formatONCE(fecha);
    }

    /** Draw code of the barcode's yyMMdd date field; throws for a date that does not exist. */
    public static String getSorteoFormatFromFechaEscaner(String fechaEscaner) {
        Date fecha = parse("yyMMdd", fechaEscaner);
        if (fecha == null) {
            throw new IllegalArgumentException(fechaEscaner);
        }
        return ORD + formatCodigo(fecha);
    }

    /** Whether the draw of the barcode's yyMMdd date has been held (its day has come). */
    public static boolean checkSorteoCelebrado(String fechaEscaner) {
        return checkSorteoCelebrado(parse("yyMMdd", fechaEscaner));
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isJanuary() {
        return Calendar.getInstance().get(Calendar.MONTH) == Calendar.JANUARY;
    }

    public static boolean isNewYear() {
        return isJanuary() && getDay() == 1;
    }

    /** Local midnight of today in epoch ms. */
    public static long getTimeTodayWithoutHour() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static boolean checkSorteoCelebrado(Date fecha) {
        return fecha != null && fecha.getTime() <= System.currentTimeMillis();
    }

    private static Date parseCodigo(String codigo) {
        return codigo == null || codigo.length() < 11 ? null : parse("yyyyMMdd", codigo.substring(3, 11));
    }

    private static Date parse(String formato, String texto) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(formato, ES);
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date fecha = df.parse(texto, pos);
            return pos.getIndex() == texto.length() ? fecha : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String formatCodigo(Date fecha) {
        return new SimpleDateFormat("yyyyMMdd", ES).format(fecha);
    }

    private static String formatONCE(Date fecha) {
        String texto = new SimpleDateFormat(ONCE_FORMAT, ES).format(fecha);
        return texto.substring(0, 1).toUpperCase(ES) + texto.substring(1);
    }

    /************** FEED AND SPOKEN TEXT **************/

    public static String normaliza(String texto) {
        return texto == null ? "" : texto.trim();
    }

    /** Feed text with its HTML entities decoded and its white space collapsed. */
    public static String replace(String texto) {
        return normaliza(Html.fromHtml(normaliza(texto)).toString().replaceAll("\\s+", " "));
    }

    public static String quitarPuntos(String texto) {
        return texto == null ? "" : texto.replace(".", "");
    }

    /** Leading zeros off every number, e.g. "05,12" gives "5,12". */
    public static String quitarCerosIzquierda(String texto) {
        return texto == null ? "" : texto.replaceAll("(?<!\\d)0+(?=\\d)", "");
    }

    public static String formatDecimal5Digitos(String numero) {
        return padCeros(numero, 5);
    }

    public static String formatDecimal3Digitos(String numero) {
        return padCeros(numero, 3);
    }

    private static String padCeros(String numero, int digitos) {
        String resultado = normaliza(numero);
        while (resultado.length() > 0 && resultado.length() < digitos) {
            resultado = "0" + resultado;
        }
        return resultado;
    }

    /** An amount with '.' between thousands and no decimals, e.g. "49000000.00" gives "49.000.000". */
    public static String formatCantidad(String cantidad) {
        String digitos = normaliza(cantidad).replaceAll("[.,]\\d{1,2}$", "").replaceAll("\\D", "");
        StringBuilder resultado = new StringBuilder(digitos);
        for (int i = digitos.length() - 3; i > 0; i -= 3) {
            resultado.insert(i, '.');
        }
        return resultado.toString();
    }

    public static String replaceEspacioForComa(String texto) {
        return normaliza(texto).replaceAll("\\s+", ",");
    }

    /** The draw type of a block of the latest results page, by its CSS class. */
    public static String getTipoByClass(String clase) {
        if ("ej".equals(clase)) {
            return CuponBean.CUPON_EUROJACKPOT;
        } else if ("Triplex".equals(clase)) {
            return CuponBean.CUPON_TRIPLEX;
        } else if ("s11".equals(clase)) {
            return CuponBean.CUPON_SUPERONCE;
        } else if ("s39".equals(clase)) {
            return CuponBean.CUPON_7_39;
        } else if ("cupon".equals(clase)) {
            return CuponBean.CUPON_DIARIO_PAGA;
        } else if ("sueldazo".equals(clase)) {
            return CuponBean.CUPON_FINDE;
        } else if ("cuponazo".equals(clase)) {
            return CuponBean.CUPONAZO;
        } else if ("extra".equals(clase)) {
            return CuponBean.CUPON_EXTRA;
        }
        return normaliza(clase);
    }

    /**
     * "jueves 19 de marzo de 2020" (any text around it, and "Sorteo n" for Super Once / Triplex) to
     * FECHA's form, e.g. "Jueves, 19/03/2020 - Sorteo 2". Text without such a date is returned trimmed.
     */
    public static String getFechaFromUltimosSorteosFormat(String texto) {
        Matcher m = FECHA_LARGA.matcher(normaliza(texto).toLowerCase(ES));
        Date fecha = m.find() ? parse("d 'de' MMMM 'de' yyyy", m.group()) : null;
        if (fecha == null) {
            return normaliza(texto);
        }
        int n = getNumSorteo(texto);
        return formatONCE(fecha) + (n > 0 ? SORTEO + n : "");
    }

    public static boolean isSorteo1(String fecha) {
        return getNumSorteo(fecha) == 1;
    }

    public static boolean isSorteo2(String fecha) {
        return getNumSorteo(fecha) == 2;
    }

    public static boolean isSorteo3(String fecha) {
        return getNumSorteo(fecha) == 3;
    }

    public static boolean isSorteo4(String fecha) {
        return getNumSorteo(fecha) == 4;
    }

    public static boolean isSorteo5(String fecha) {
        return getNumSorteo(fecha) == 5;
    }

    /** " primer" ... " quinto" for a numbered draw, "" otherwise. */
    public static String getNumSorteoToSpeak(String fecha) {
        int n = getNumSorteo(fecha);
        return n < ORDINALES.length ? ORDINALES[n] : "";
    }

    private static int getNumSorteo(String fecha) {
        Matcher m = NUM_SORTEO.matcher(normaliza(fecha));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * A result text made speakable: tags and "€" spelt out, dates d/M/yyyy read as "d de mes de yyyy",
     * and the draw of the code fecha named first when the text (cut by the tasks) no longer does.
     */
    public static String replaceTextToSpeak(String texto, String fecha) {
        String resultado = normaliza(texto).replaceAll("(?i)<br\\s*/?>", ". ").replaceAll("<[^>]*>", " ")
                .replace("€", " euros").replace("¡", "");
        String fechaSorteo = getFechaONCEFormat(fecha);
        if (fechaSorteo.length() > 0 && !resultado.contains(fechaSorteo.substring(fechaSorteo.indexOf(' ') + 1))) {
            resultado = "Sorteo del " + fechaSorteo + ". " + resultado;
        }
        Matcher m = FECHA_NUMERICA.matcher(resultado);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int mes = Integer.parseInt(m.group(2));
            String hablada = mes >= 1 && mes <= 12
                    ? Integer.parseInt(m.group(1)) + " de " + MESES[mes - 1] + " de " + m.group(3) : m.group();
            m.appendReplacement(sb, hablada);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /************** CHECK SCREENS INPUT **************/

    public static String transformarNumero2D(String numero) {
        String resultado = normaliza(numero);
        return resultado.length() == 1 ? "0" + resultado : resultado;
    }

    public static String transformarNumero1D(String numero) {
        return normaliza(numero).replaceFirst("^0+(?=\\d)", "");
    }

    public static int contarRellenos(String[] valores) {
        int rellenos = 0;
        for (String valor : valores) {
            if (normaliza(valor).length() > 0) {
                rellenos++;
            }
        }
        return rellenos;
    }

    /** Whether a non-empty value is repeated. */
    public static boolean isDuplicate(String[] valores) {
        Set<String> vistos = new HashSet<String>();
        for (String valor : valores) {
            if (normaliza(valor).length() > 0 && !vistos.add(normaliza(valor))) {
                return true;
            }
        }
        return false;
    }

    /** Values joined by ",", empty ones kept; stringToArray gives them back. */
    public static String arrayToString(String[] valores) {
        StringBuilder resultado = new StringBuilder();
        for (int i = 0; valores != null && i < valores.length; i++) {
            resultado.append(i > 0 ? "," : "").append(normaliza(valores[i]));
        }
        return resultado.toString();
    }

    public static String[] stringToArray(String texto) {
        return normaliza(texto).split(",", -1);
    }

    public static int countOccurences(String texto, String buscado) {
        if (texto == null || buscado == null || buscado.length() == 0) {
            return 0;
        }
        return (texto.length() - texto.replace(buscado, "").length()) / buscado.length();
    }

    /** Compares version names part by part as numbers: "2.10" comes after "2.9". */
    public static int compararVersiones(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? Long.parseLong("0" + pa[i].replaceAll("\\D", "")) : 0;
            long y = i < pb.length ? Long.parseLong("0" + pb[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    /************** VOICE INPUT (upper-cased first recognition result) **************/

    /** Number and series: the digits before and after "SERIE", or the first two numbers said. */
    public static ArrayList<String> getNumeroYSerieFromTextVoice(String texto) {
        String t = normaliza(texto);
        int pos = t.indexOf("SERIE");
        if (pos < 0) {
            return getNumeros(t, 0);
        }
        return new ArrayList<String>(Arrays.asList(t.substring(0, pos).replaceAll("\\D", ""),
                t.substring(pos).replaceAll("\\D", "")));
    }

    /** The numbers said, as many entries as the screen's 11 fields. */
    public static ArrayList<String> getNumeroSuperOnceFromTextVoice(String texto) {
        return getNumeros(texto, 11);
    }

    /** One entry per digit said. */
    public static ArrayList<String> getNumeroTriplexFromTextVoice(String texto) {
        ArrayList<String> digitos = new ArrayList<String>();
        for (char c : normaliza(texto).replaceAll("\\D", "").toCharArray()) {
            digitos.add(String.valueOf(c));
        }
        return digitos;
    }

    /** The numbers said before "REINTEGRO", as many entries as the screen's 10 fields. */
    public static ArrayList<String> getNumeros739FromTextVoice(String texto) {
        return getNumeros(antesDe(texto, "REINTEGRO"), 10);
    }

    /** The first number of the text after "REINTEGRO", null if none. */
    public static String getReintegro739FromTextVoice(String texto) {
        ArrayList<String> numeros = getNumeros(texto, 0);
        return numeros.isEmpty() ? null : numeros.get(0);
    }

    /** The numbers said before "SOLES". */
    public static ArrayList<String> getNumerosEurojackpotFromTextVoice(String texto) {
        return getNumeros(antesDe(texto, "SOLES"), 0);
    }

    public static ArrayList<String> getSolesEurojackpotFromTextVoice(String texto) {
        return getNumeros(texto, 0);
    }

    private static String antesDe(String texto, String palabra) {
        String t = normaliza(texto);
        return t.contains(palabra) ? t.substring(0, t.indexOf(palabra)) : t;
    }

    /** Numbers in the text ("12.345" read as 12345); with campos > 0, cut or filled with "" to that size. */
    private static ArrayList<String> getNumeros(String texto, int campos) {
        ArrayList<String> numeros = new ArrayList<String>();
        Matcher m = NUMERO.matcher(normaliza(texto).replaceAll("(?<=\\d)\\.(?=\\d{3})", ""));
        while (m.find() && (campos == 0 || numeros.size() < campos)) {
            numeros.add(m.group());
        }
        while (numeros.size() < campos) {
            numeros.add("");
        }
        return numeros;
    }

    /************** SHARING **************/

    /** ACTION_SEND chooser with the text, straight to WhatsApp when the setting asks and it is installed. */
    public static void compartir(Activity activity, String texto) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        if (Prefs.getCompartirWhatsapp(activity)) {
            intent.setPackage(WHATSAPP);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        activity.startActivity(Intent.createChooser(intent, "Compartir"));
    }

    public static void compartirApp(Activity activity) {
        compartir(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    /************** ADS **************/

    /** A new request, non-personalised when Prefs.getNPA. */
    public static AdRequest getAdRequestInstance(Context ctx) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (Prefs.getNPA(ctx)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public static AdSize getRandomBannerSize() {
        return BANNER_SIZES[new Random().nextInt(BANNER_SIZES.length)];
    }

    /**
     * Whether to read the remote settings: a feed source failed (getRefreshURLS), or more than 10 hours
     * have passed since the last read on the weekday chosen for it, or more than a week on any day.
     */
    public static boolean checkAdInterval(Context ctx) {
        long transcurrido = System.currentTimeMillis() - Prefs.getLastRefreshAdsConfig(ctx);
        return Prefs.getRefreshURLS(ctx)
                || (transcurrido > 10 * DateUtils.HOUR_IN_MILLIS && getDayOfWeek() == Prefs.getDayToRefreshAdsConfig(ctx))
                || transcurrido > DateUtils.WEEK_IN_MILLIS;
    }

    /** Whether the ad interval (seconds) has passed since the last interstitial. */
    public static boolean checkShowInterstitialAd(Context ctx) {
        return System.currentTimeMillis() - Prefs.getLastInterstitialAd(ctx) > Prefs.getAdInterval(ctx) * 1000L;
    }

    public static boolean isFirstWeekDaysInstallation(Context ctx) {
        return isInstaladaHaceMenosDe(ctx, 7);
    }

    public static boolean isFirst10DaysInstallation(Context ctx) {
        return isInstaladaHaceMenosDe(ctx, 10);
    }

    private static boolean isInstaladaHaceMenosDe(Context ctx, int dias) {
        try {
            long instalacion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - instalacion < dias * DateUtils.DAY_IN_MILLIS;
        } catch (Exception e) {
            return false;
        }
    }
}
