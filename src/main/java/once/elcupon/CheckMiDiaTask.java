/*
 * Checks one set of dia, mes, anio and reintegro values off the main thread. onPreExecute shows
 * the progress dialog, then doInBackground passes the params to doSendCupon, which calls getPrize
 * to send them to a results page with Jsoup and scrape the prize text from the returned HTML.
 * onPostExecute dismisses the dialog and hands the text and the stored fecha to the CheckMiDia
 * activity. Any exception, or a page with no matching elements, becomes the fixed connection-error
 * message.
 */
package once.elcupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import once.elcupon.data.CuponDatabase;
import once.elcupon.util.CuponUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CheckMiDiaTask extends AsyncTask<String, Void, String> {
   public static final String RESPONSE_CODE = "RESPONSE_CODE";
   public CuponDatabase mDbHelper = null;
   /**
    * Held weakly so a task that outlives its screen does not keep the activity in memory;
    * onPostExecute reads it once and skips delivery when it has been cleared.
    */
   WeakReference<Activity> context;
   ProgressDialog dialog;
   /**
    * Set only by the three-argument constructor, otherwise null, and passed back unchanged to the
    * activity; the date sent in the request comes from params[0] instead.
    */
   String fecha;
   private static final String TAG = "CheckMiDiaTask";

   private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el cup\ufffdn intentelo de nuevo m\ufffds tarde.";

   private static final String SEND_ERROR_CONNECT2 = "Conexi\ufffdn de datos desactivada. Compruebe su conexi\ufffdn Wi-Fi o cobertura."; 

   private static final String URL_CHECK = "https://www.juegosonce.es/resultados-comprobar-mi-dia-once";
   
   private static final String URL_CHECK_REFERRER = "https://www.juegosonce.es/comprobar-mi-dia-once";

   public CheckMiDiaTask(Activity context, ProgressDialog dialog) {
      this.context = new WeakReference<Activity>(context);
      this.dialog = dialog;
   }
   
   public CheckMiDiaTask(Activity context, ProgressDialog dialog, String fecha) {
	      this.context = new WeakReference<Activity>(context);
	      this.dialog = dialog;
	      this.fecha = fecha;
	   }

   @Override
   protected void onPreExecute() {
      // Runs on the UI thread before doInBackground; the dialog is used without a null check, so
      // it must be non-null here.
      dialog.setProgress(0);
      dialog.setMax(100);
      dialog.show();
   }

   @Override
   protected String doInBackground(String... params) {
	      try {
	         Log.i(TAG, "#checkMiDia doInBackground");
	         // Params must hold at least six values in the order fecha, dia, mes, anio, reintegro,
	         // csrfParam. Fewer throws here, and the error message is returned.
	         if (!isCancelled())
	            return doSendCupon(params[0], params[1]
	                    , params[2], params[3], params[4], params[5]);
	      } catch (Exception e) {
	         Log.e(TAG, "Exception", e);
	      }
	      // Also reached when the task was cancelled before starting, which yields the same error
	      // text.
	      return SEND_ERROR_CONNECT;
   }

   @Override
   protected void onPostExecute(String result) {
      Log.i(TAG, "#checkMiDia onPostExecute " + result);
      Activity activity = context.get();
      // The dialog is dismissed in any case; if the activity is gone or finishing, the result is
      // dropped.
      // Any failure while dismissing is ignored so the result is still delivered.
      try {
         if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
         }
      } catch (Exception e) {
         //nothing
      } finally {
         // Drops the task's reference to the dialog whether or not dismissing succeeded.
         dialog = null;
      }
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

         // The cast requires that the task was started from a CheckMiDia; any other live activity
         // throws ClassCastException here.
         CheckMiDia miDiaActivity = (CheckMiDia) activity;
         miDiaActivity.openSendStatusDialog(result, fecha);
      }
   }

   protected String doSendCupon(String fecha, String dia, String mes, String anio,
           String reintegro, String csrfParam) {
	      String textoPremio = "";
	      try {
	         textoPremio = getPrize(fecha, dia, mes, anio, reintegro);
	      } catch (Exception e) {
	         Log.e(TAG, "#checkMiDia Exception", e);
	      }
	      // A thrown exception and a page with none of the expected elements both leave
	      // textoPremio empty, so either case returns the error text rather than an empty string.
	      if (textoPremio.equals("")) {
	         textoPremio = SEND_ERROR_CONNECT;
	      }
	      Log.i(TAG, "#checkMiDia premio: " + textoPremio);
	      return textoPremio;
   }

   private String getPrize(String fecha, String dia, String mes, String anio,
           String reintegro)
           throws Exception {
      Log.i(TAG, "#checkMiDia doSendCupon dia:"+ dia +" mes:"+ mes +" anio:"+ anio 
              + " numSuerte:"+ reintegro +" sorteo:"+ fecha);
      String texto = "";

      // Jsoup adds the data() fields to the URL as a query string on get(). The timeout is 3000
      // ms, and ignoreHttpErrors lets error pages be parsed instead of thrown.
      Document doc = Jsoup
              .connect(URL_CHECK)
              .header("Accept-Language", "es")
              .ignoreHttpErrors(true)
              .ignoreContentType(true)
              .header("Accept",
                      "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
              .userAgent(
                      "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
              .referrer(URL_CHECK_REFERRER).timeout(3000)
              .data("fechaSorteo", fecha)
              .data("numSorteos", "1")
              .data("columnas[0].valores[0]", dia)
              .data("columnas[0].valores[1]", mes)
              .data("columnas[0].valores[2]", anio)
              .data("columnas[0].reintegro", reintegro)
              .get();

      Elements h2 = doc.select("div.premio");
      for (int i = 0; i < h2.size(); i++) {
         String tmp = h2.get(i).text();
         // Texts are joined with no separator, and any text already contained in the result is
         // skipped; for example "A", "B", "A" gives "AB".
         if (!texto.contains(tmp)) {
            texto = texto + tmp;
         }
      }

      // Falls back to div.nopremio only when no div.premio text was found.
      if (texto.isEmpty()) {
         h2 = doc.select("div.nopremio");
         for (int i = 0; i < h2.size(); i++) {
            String tmp = h2.get(i).text();
            if (!texto.contains(tmp)) {
               texto = texto + tmp;
            }
         }
      }

      if (texto.isEmpty()) {
         // Last fallback: each paragraph under div.mainone is added with a blank line after it,
         // and duplicates are kept.
         h2 = doc.select("div.mainone > div > p ");
         String tmp;
         for (int i = 0; i < h2.size(); i++) {
            tmp = h2.get(i).text();
            tmp = tmp.concat("\n\n");
            texto += tmp;
         }

      }

      if (CuponUtil.countOccurences(texto, "En el sorteo") > 0) {
         // Cuts from the last "En el sorteo" to the end; for example "X En el sorteo Y" becomes "X
         // ", while text before any earlier occurrence is kept.
         texto = texto.substring(0, texto.lastIndexOf("En el sorteo"));
      }


      // Adds an HTML line break after every period followed by a space; for example "A. B" becomes
      // "A. <br>B".
      texto = texto.replace(". ", ". <br>");

      return texto;
   } // end of getPrize
}
