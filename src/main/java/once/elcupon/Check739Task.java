/*
 * Checks a 7/39 ticket online by sending the draw date, ten numbers and a refund digit to the
 * results page and scraping the result text from the returned HTML. The progress dialog is shown
 * first, doSendCupon runs off the main thread inside doInBackground, and onPostExecute dismisses
 * the dialog and passes the text to the calling activity's openSendStatusDialog. The activity is
 * held through a weak reference so that a closed screen is not kept alive. The date passed on with
 * the result comes from the constructor field, not from the request parameters.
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

/**
 * Sends a 7/39 ticket to the results page and returns the scraped result text.
 */
public class Check739Task extends AsyncTask<String, Void, String> {

	private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el cupón intentelo de nuevo más tarde";
	private static final String TAG = "CheckCuponTask";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	WeakReference<Activity> context;
	ProgressDialog dialog;
	String fecha;

	private static final String URL_CHECK739 = "https://www.juegosonce.es/resultados-comprobar-7-39-once";
	private static final String URL_CHECK739_REFERRER = "https://www.juegosonce.es/comprobar-7-39-once";
	
	/**
	 * Leaves fecha null, so the result dialog receives a null date.
	 */
	public Check739Task(Activity context, ProgressDialog dialog) {
		this.context = new WeakReference<Activity>(context);
		this.dialog = dialog;
	}

	public Check739Task(Activity context, ProgressDialog dialog, String fecha) {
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

	/**
	 * Expects at least twelve parameters in this order: date, ten values, refund. Fewer parameters
	 * throw an index exception, which is caught and logged, and the error message is returned.
	 */
	@Override
	protected String doInBackground(String... params) {

		// Starts as the error text, so a cancelled task or any exception returns it unchanged.
		String response = SEND_ERROR_CONNECT;

		if (!this.isCancelled()) {
			try {
				response = doSendCupon(
                        params[0], //fecha 
                        params[1], //valor 1 
                        params[2], //valor 2
                        params[3], //valor 3
                        params[4], //valor 4
                        params[5], //valor 5 
                        params[6], //valor 6
                        params[7], //valor 7
                        params[8], //valor 8
                        params[9], //valor 9
                        params[10], //valor 10
                        params[11]); // reintegro

			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}

		return response;
	}

	@Override
	protected void onPostExecute(final String result) {
		Activity c = context.get();
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			
		} finally {
			// Cleared in finally so the task drops its reference to the dialog even if dismiss
			// throws.
			dialog = null;
		}
		// The dialog is dismissed in any case; if the activity is gone or finishing, no result is
		// shown.
		if (c == null || c.isFinishing() || c.isDestroyed()) {
			return;
		}
		
		// Only Check739 and CuponActivity receive the result; any other activity gets nothing.
		if (c instanceof Check739) {
			((Check739) c).openSendStatusDialog(result, fecha);
		} else if (c instanceof CuponActivity) {
			((CuponActivity) c).openSendStatusDialog(result, fecha);
		}

	}
	
	private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";

	protected String doSendCupon
                        (String fecha, //fecha 
                        String valor1, //valor 1 
                        String valor2, //valor 2
                        String valor3, //valor 3
                        String valor4, //valor 4
                        String valor5, //valor 5 
                        String valor6, //valor 6
                        String valor7, //valor 7
                        String valor8, //valor 8
                        String valor9, //valor 9
                        String valor10, //valor 10
                        String reintegro) {

		Log.i(TAG, "#739 fecha: " + fecha);

		String result = "";
		
		try {
			
			// Because get() is used, the fields travel as query parameters. HTTP errors are
			// ignored so error pages are parsed instead of thrown, and a read slower than 3000 ms
			// ends up in the catch.
			Document doc = Jsoup
					.connect(URL_CHECK739)
					
					.header("Accept-Language", "es")
					.ignoreHttpErrors(true)
					.ignoreContentType(true)
					.header("Accept",
							"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
					.userAgent(USER_AGENT)
					.referrer(URL_CHECK739_REFERRER)
					.timeout(3000)
					.data("fechaSorteo", fecha)
                    .data("numSorteos", "1")
                    .data("columnas[0].valores[0]", valor1)
                    .data("columnas[0].valores[1]", valor2)
                    .data("columnas[0].valores[2]", valor3)
                    .data("columnas[0].valores[3]", valor4)
                    .data("columnas[0].valores[4]", valor5)
                    .data("columnas[0].valores[5]", valor6)
                    .data("columnas[0].valores[6]", valor7)
                    .data("columnas[0].valores[7]", valor8)
                    .data("columnas[0].valores[8]", valor9)
                    .data("columnas[0].valores[9]", valor10)
                    .data("columnas[0].reintegros[0]", reintegro)
                    
					.get();

			// Prize blocks are tried first, then no-prize blocks, then the paragraphs under
			// div.mainone. Each block's text is followed by a blank line.
			Elements eCupon = doc.select("div.premio");
			for (int i = 0; i < eCupon.size(); i++) {
				result += eCupon.get(i).text().concat("\n\n");
			}

			if (result.isEmpty()) {
				Elements eNoCupon = doc.select("div.nopremio");
				for (int i = 0; i < eNoCupon.size(); i++) {
					result += eNoCupon.get(i).text().concat("\n\n");
				}
			}

			if (result.isEmpty()) {
				Elements eNoCupon = doc.select("div.mainone > div > p ");
				for (int i = 0; i < eNoCupon.size(); i++) {
					result += eNoCupon.get(i).text().concat("\n\n");
				}
			}
			
			// Keeps only the text before the last "En el sorteo". For "A\n\nEn el sorteo B\n\n"
			// the result is "A\n\n", and any earlier occurrences stay.
			int ocurrencias = CuponUtil.countOccurences(result, "En el sorteo");
			if (ocurrencias > 0) {
				// cut the text from the last "En el sorteo" onwards
				result = result.substring(0, result.lastIndexOf("En el sorteo"));
			}
			
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			// Replaces any text already collected, so a failure part-way through never returns a
			// partial result.
			result = SEND_ERROR_CONNECT;
		}

		return result;

	}

}
