/*
 * Checks one column of eleven values for a draw off the main thread. onPreExecute shows the
 * progress dialog, then doSendCupon sends fecha, importe and the values to a results page with
 * Jsoup and scrapes the prize text from the HTML. On the UI thread the result goes back, through a
 * weak reference, to a CheckSuperOnce or CuponActivity; it is dropped for any other activity or
 * for one that is closing. A failed request returns the fixed error message.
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

public class CheckSuperOnceTask extends AsyncTask<String, Void, String> {
   public static final String RESPONSE_CODE = "RESPONSE_CODE";
   WeakReference<Activity> context;
   ProgressDialog dialog;
   /**
    * Set only by the three-argument constructor, otherwise null, and passed back unchanged; the
    * request date comes from params[0].
    */
   String fecha;
   private static final String TAG = "CheckCuponTask";

   private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el cupón intentelo de nuevo más tarde";
   
   private static final String URL_CHECKSUPER = "https://www.juegosonce.es/resultados-comprobar-superonce";
   
   private static final String URL_CHECKSUPER_REFERRER = "https://www.juegosonce.es/comprobar-superonce";

   public CheckSuperOnceTask(Activity context, ProgressDialog dialog) {
      this.context = new WeakReference<Activity>(context);
      this.dialog = dialog;
   }
   public CheckSuperOnceTask(Activity context, ProgressDialog dialog, String fecha) {
	      this.context = new WeakReference<Activity>(context);
	      this.dialog = dialog;
	      this.fecha = fecha;
	   }

   @Override
   protected void onPreExecute() {
      // Runs on the UI thread before doInBackground; the dialog must be non-null because it is
      // used without a check.
      dialog.setProgress(0);
      dialog.setMax(100);
      dialog.show();
   }

   @Override
   protected String doInBackground(String... params) {
      try {
         // Params must hold thirteen values in the order fecha, importe, then the eleven numbers.
         // Fewer throws and returns the error message.
         if (!isCancelled())
            return doSendCupon(params[0], params[1], params[2], params[3]
                    , params[4], params[5], params[6], params[7], params[8]
                    , params[9], params[10], params[11], params[12]);
      } catch (Exception e) {
         Log.e(TAG, "Exception", e);
      }
      // Also returned when the task was cancelled before starting.
      return SEND_ERROR_CONNECT;
   }

   @Override
   protected void onPostExecute(String result) {
      Activity activity = context.get();
      try {
         if (dialog != null && dialog.isShowing()) {
         	dialog.dismiss();
         }
      } catch (Exception e) {
         //nothing
      } finally {
         // Drops the task's reference to the dialog even if dismissing threw.
         dialog = null;
      }
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
         
         // The instanceof checks let either screen start this task; any other activity type gets
         // no result and raises no error.
         if(activity instanceof CheckSuperOnce){
	         CheckSuperOnce cupActivity = (CheckSuperOnce) activity;
	         cupActivity.openSendStatusDialog(result, fecha);
         }
         else if(activity instanceof CuponActivity){
        	 CuponActivity cupActivity = (CuponActivity) activity;
        	 cupActivity.openSendStatusDialog(result, fecha);
         }
      }
   }

   protected String doSendCupon(String fecha, String importe, String valor0, String valor1,
           String valor2, String valor3, String valor4, String valor5,
           String valor6, String valor7, String valor8, String valor9, String valor10) {
	   // Unlike a failed request, a page with none of the expected elements returns an empty
	   // string here, not the error message.
	   try {
	  	  String texto="";
		  // The data() fields go into the query string of a GET with a 3000 ms timeout, and HTTP
		  // error pages are parsed rather than thrown.
		  Document doc = Jsoup
		  .connect(URL_CHECKSUPER)
		  .header("Accept-Language", "es")
		  .ignoreHttpErrors(true)
		  .ignoreContentType(true)
		  .header("Accept",
		    "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
		  .userAgent(
		    "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
		  .referrer(URL_CHECKSUPER_REFERRER).timeout(3000)
		  .data("fechaSorteo", fecha)
		  .data("importeJugado", importe)
		  .data("numSorteos", "1")
		  .data("columna.valores[0]", valor0)
		  .data("columna.valores[1]", valor1)
		  .data("columna.valores[2]", valor2)
		  .data("columna.valores[3]", valor3)
		  .data("columna.valores[4]", valor4)
		  .data("columna.valores[5]", valor5)
		  .data("columna.valores[6]", valor6)
		  .data("columna.valores[7]", valor7)
		  .data("columna.valores[8]", valor8)
		  .data("columna.valores[9]", valor9)
		  .data("columna.valores[10]", valor10)
		  .get();

		  String tmp;

		  // Each div.premio text is appended with a blank line after it, and repeated texts are
		  // kept.
		  Elements h2 = doc.select("div.premio");
		  for (int i = 0; i < h2.size(); i++) {
			tmp = h2.get(i).text();
			tmp = tmp.concat("\n\n");
			texto += tmp;
		  }

		  // div.nopremio is read only when no prize text was found, and div.mainone paragraphs
		  // only when both earlier selections gave nothing.
		  if (texto .isEmpty() ) {
		  h2 = doc.select("div.nopremio");
		  for (int i = 0; i < h2.size(); i++) {
			tmp = h2.get(i).text();
			tmp = tmp.concat("\n\n");
			texto += tmp;
		  }
		  }

		  if(texto .isEmpty()){
		   h2 = doc.select("div.mainone > div > p ");
		   for (int i = 0; i < h2.size(); i++) {
		  	tmp = h2.get(i).text();
		  	tmp = tmp.concat("\n\n");
		  	texto += tmp;
		   }
		  }

		  if (CuponUtil.countOccurences(texto, "En el sorteo") > 0) {
		  	// Keeps only the text before the last "En el sorteo"; for example "X En el sorteo Y"
		  	// becomes "X ".
		  	texto = texto.substring(0, texto.lastIndexOf("En el sorteo"));
		  }
		
		  return texto;    
	   } catch (Exception e) {
	      Log.e(TAG, "Exception", e);
	   }
	   // Reached only when the request or parsing threw; the exception is logged first.
	   return SEND_ERROR_CONNECT;   
   }
}
