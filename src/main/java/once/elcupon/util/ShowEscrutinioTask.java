/*
 * Fetches a coupon's draw-results page, extracts the results table as HTML, rewrites it into a
 * compact form and hands the coupon back to the activity for display. onPreExecute shows
 * CuponActivity's shared static progress dialog on the UI thread. doInBackground calls
 * getEscrutinioSorteo, which stores the rewritten HTML on the bean. onPostExecute dismisses the
 * dialog and, if the weakly held activity is still alive, shows the result. The bean passed first
 * is changed in place and returned even when the fetch fails.
 */
package once.elcupon.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import once.elcupon.CuponActivity;
import once.elcupon.R;
import once.elcupon.data.CuponBean;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ShowEscrutinioTask extends AsyncTask<CuponBean, Void, CuponBean> {
	
	private static final String TAG = "ShowEscrutinioTask";
	
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Held weakly so a running task does not keep a closed activity alive; onPreExecute
     * dereferences it without a null check, so the task must be started while the activity exists.
     */
    WeakReference<Activity> context;

    String fecha;

    public ShowEscrutinioTask(Activity activity) {
        context = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onPreExecute() {
        // The static dialog must already be created by CuponActivity; progress is reset to 0 of
        // 100 for each run.
        CuponActivity.dialog.setProgress(0);
        CuponActivity.dialog.setMax(100);
        CuponActivity.dialog.setTitle(context.get().getResources().getString(R.string.consultandoEscrutinio));
        CuponActivity.dialog.setMessage(context.get().getResources().getString(R.string.loading));
        CuponActivity.dialog.show();
    }

    @Override
    protected CuponBean doInBackground(CuponBean... params) {
        // Only params[0] is used, and it is returned whether or not the fetch succeeded, so the
        // caller may receive the bean unchanged.
        if (!isCancelled()) {
            try {
                getEscrutinioSorteo(params[0]);
            } catch (Exception e) {
            	Log.e(TAG, "Exception", e);                
            }
        }
    	
    	return params[0];
    }


    @Override
    protected void onPostExecute(CuponBean resultado) {

        Activity activity = this.context.get();
        try{
	        // Errors while dismissing are ignored so the activity checks below still run.
	        if (CuponActivity.dialog != null && CuponActivity.dialog.isShowing()) {
	            CuponActivity.dialog.dismiss();
	        }
	    }catch(Exception e){
	    	
	    }
        // The activity is held weakly and may be gone or closing by now; the dialog is dismissed
        // above in any case, and no other UI is touched.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (activity instanceof CuponActivity) {
            ((CuponActivity)activity).showWebviewInDialog(resultado);
        }

    }
    

    /**
     * Blocking network call that must stay off the UI thread; any failure is logged and leaves the
     * bean's escrutinio value as it was.
     */
    protected void getEscrutinioSorteo(CuponBean cuponBean){

            Document document = null;

            try {           
            	// HTTP error statuses and non-HTML content types are parsed instead of thrown; the
            	// timeout is 3000 ms.
            	Connection connect = Jsoup.connect(cuponBean.getLinkEscrutinio())
						.header("Accept-Language", "es")
						.ignoreHttpErrors(true)
						.ignoreContentType(true)
						.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
						.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
						.referrer("http://www.loteriasyapuestas.es/es/canales-rss")
						.timeout(3000);
                document = connect.get();
                
                // Each matching div overwrites the previous setEscrutinio call, so only the last
                // table is kept; with no match the bean is unchanged.
                Elements elementEscrutinio = document.select("div.tablaEscrutinio");
                for (int i = 0; i < elementEscrutinio.size(); i++) {
                	String html = elementEscrutinio.get(i).html();
                	// Each cell is right-aligned and padded with two non-breaking spaces on each
                	// side.
                	html = html.replace("<td>","<td style='text-align:right'>&nbsp;&nbsp;");
                	html = html.replace("</td>","&nbsp;&nbsp;</td>");
                	html = html.replace(" + ", "+");
                	// Texts are replaced in both plain and entity-encoded spellings, since the
                	// page may use either.
                	html = html.replace("Categorías (Nº+Soles)","Categor&iacute;as");
                	html = html.replace("Categor&iacute;as (N&ordm;+Soles)","Categor&iacute;as");
                	html = html.replace("No han aparecido acertantes de esta categoría","-");
                	html = html.replace("No han aparecido acertantes de esta categor&iacute;a","-");
                	// Must run before the shorter "Apuestas premiadas" replacement, which would
                	// otherwise match first and leave "Acert. Europa".
                	html = html.replace("Apuestas premiadas Europa","Acert.UE");
                	html = html.replace("Premio por apuesta","Premios");
                	html = html.replace("Apuestas premiadas","Acert.");
                	// The whole anchor is removed first; otherwise the next line would rewrite
                	// only its text and leave a link reading "Acert.".
                	html = html.replace("<a href=\"#\" title=\"Mostrar la informaci&oacute;n sobre el escrutinio de este sorteo\">Ver escrutinio de sorteo</a>","");
                	html = html.replace("Ver escrutinio de sorteo","Acert.");
                	html = html.replace("<a target=\"_blank\" title=\"Abre en ventana nueva\" href=\"/pdf-eurojackpot-07-octubre-2016\">Descargar escrutinio en PDF</a>","");
                	html = html.replace("Descargar escrutinio en PDF","");
                	html = html.replace("<a class=\"ocultarinformacion\" href=\"#\">Ocultar informaci&oacute;n</a> ","");
                	html = html.replace("Ocultar informaci&oacute;n","");

                	cuponBean.setEscrutinio(html);

                }                

            } catch (Exception e) {
            	Log.e(TAG, "Exception", e);
            }
    }
    
}
