package once.elcupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import once.elcupon.util.CuponUtil;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Comprueba un triplex en https://www.juegosonce.es/comprobar-triplex
 * 
 * 
 */
public class CheckTriplexTask extends AsyncTask<String, Void, String> {
	
	/** Constante TAG para trazas de LOG. */
	private static final String TAG = "CheckTriplexTask";
	
	/** Constante URL petición al juegosonce.es */
	private static final String URL_CHECK_TRIPLEX = "https://www.juegosonce.es/resultados-comprobar-triplex";
	private static final String URL_CHECK_TRIPLEX_REFERRER = "https://www.juegosonce.es/comprobar-triplex";
	
	private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el cupón intentelo de nuevo más tarde";
	
	WeakReference<Activity> context;
	String fecha;
	ProgressDialog dialog;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * Constructor.
	 * 
	 * @param context Context activity
	 * @param dialog progressDialog
	 */
	public CheckTriplexTask(Activity context, ProgressDialog dialog) {
		this.context = new WeakReference<Activity>(context);
		this.dialog = dialog;
	}
	
	public CheckTriplexTask(Activity context, ProgressDialog dialog, String fecha) {
		this.context = new WeakReference<Activity>(context);
		this.dialog = dialog;
		this.fecha = fecha;
	}

	@Override
	protected void onPreExecute() {
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... cups) {
		// A cancelled task or any exception falls through to the connection error text, so
		// onPostExecute always receives a string to show.
		if (!isCancelled()) {
			try {
				// cups must hold at least four values in this order: draw date, then the three
				// triplex numbers. Fewer values throw, and the error text is returned.
				return doSendCupon(cups[0], cups[1], cups[2], cups[3]);
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}
		
		return SEND_ERROR_CONNECT;
	}

	/**
	 * doInBackground has finished.
	 * 
	 * @param result result
	 */
	@Override
	protected void onPostExecute(String result) {
		Activity activity = this.context.get();
		try {
			// Checking if dialog is showing.
	        if (dialog != null && dialog.isShowing()) {
	        	// Dismissing the dialog.
	        	dialog.dismiss();
	        }
		} catch (Exception e) {	        
	    } finally {
	    	// Cleared in finally so the dialog reference is dropped even when dismiss throws.
	    	dialog = null;
	    }
		// The activity is held weakly so this task does not keep it alive. If it is gone or
		// finishing, nothing is shown; the dialog is dismissed above in any case.
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
				
		// Only these two activity types receive the result. Any other caller gets nothing.
		if (activity instanceof CheckTriplex) {
			((CheckTriplex) activity).openSendStatusDialog(result, this.fecha);
		} else if (activity instanceof CuponActivity) {
			((CuponActivity) activity).openSendStatusDialog(result, this.fecha);
		}
	}


	/**
	 * Envia un triplex al server para comprobarlo.
	 */
	protected String doSendCupon(String fecha, String triplex1, String triplex2, String triplex3) {
        String responseTxt = "";
        String responsePremio = "";
        Document doc = null;
		try {
			
			Connection connectionCheck = Jsoup
			 .connect(URL_CHECK_TRIPLEX)
			 .header("Accept-Language", "es")
			 .ignoreHttpErrors(true)
			 .ignoreContentType(true)
			 .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
			 .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36") 
			 .referrer(URL_CHECK_TRIPLEX_REFERRER)
			 .timeout(3000)
			 .data("fechaSorteo", fecha)
			 .data("numSorteos", "1")
			 .data("columnas[0].valores[0]", triplex1)
			 .data("columnas[0].valores[1]", triplex2)
			 .data("columnas[0].valores[2]", triplex3);
			
			// With ignoreHttpErrors an HTTP error page is parsed like a normal page, so it reaches
			// the selectors below instead of throwing.
			doc  = connectionCheck.get();
			
			Elements responseElement;
			responseElement = doc.select("div.premio");
			
			// Each prize block is followed by a blank line, e.g. two blocks "A" and "B" give
			// "A\n\nB\n\n".
			for (int i=0; i<responseElement.size(); i++) {
				responseTxt += responseElement.get(i).text().concat("\n\n");
			}
			
			// Non-winning text is only looked up when no prize block matched.
			if (responseTxt.isEmpty()) {
				// No ha sido premiado
				responseElement = doc.select("div.nopremio");
				 
				for (int i=0; i<responseElement.size(); i++) {
					responsePremio += responseElement.get(i).text().concat("\n\n");
				}
				responseTxt = responsePremio + responseTxt;
			}
			
			// Last fallback. If none of the three selectors match, an empty string is returned,
			// not the error text.
			if (responseTxt.isEmpty()) {
				// Si no hay mensaje escojemos el mainone para mostrar su resultado al usuario.
				responseElement = doc.select("div.mainone > div > p ");
				 
				for (int i=0; i<responseElement.size(); i++) {
					responseTxt += responseElement.get(i).text().concat("\n\n");
				}
			}
			
			if (CuponUtil.countOccurences(responseTxt, "En el sorteo") > 0) {
				// En el caso de que en el resultado aparezca el texto 'En el sorteo' lo eliminamos para que no de confusiones al usuario.
				responseTxt = responseTxt.substring(0, responseTxt.lastIndexOf("En el sorteo"));
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			
			// Any failure, including the 3000 ms timeout, replaces partial text with the error
			// message.
			responseTxt = SEND_ERROR_CONNECT;
		}
		
		Log.i(TAG, "#checkMiDia premio: " + responseTxt);
		return responseTxt;
    }
}
