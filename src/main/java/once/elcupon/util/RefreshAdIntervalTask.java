/*
 * Fetches a remote XML settings document in the background and stores the values found in it
 * through Prefs. doInBackground calls connectAndParserVersion, which tries URLS_XML in order with
 * Jsoup, writes the optional elements of each fetched document to Prefs, and stops at the first
 * document that has an adInterval element. The parsed interval is returned, and onPostExecute
 * stores it on the UI thread unless it is 0, the value left by any failure.
 */
package once.elcupon.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

import once.elcupon.Prefs;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RefreshAdIntervalTask extends AsyncTask<Void, Void, Integer>
{
	private static final String TAG = "RefreshAdIntervalTask";
	private static final String URL_CHECKNEWVERSION  =   "https://goo.gl/WwySG1" ;
    private static final String URL_CHECKNEWVERSION2 = "https://www.dropbox.com/s/339s75xjq33mcav/versionOnceElCupon.xml?dl=1";
    private static final String URL_CHECKNEWVERSION3 = "https://onedrive.live.com/download.aspx?cid=DABCFD848236262D&resid=dabcfd848236262d%211080&authkey=YOUR_AUTH_KEY&canary=";
    private static final String URL_CHECKNEWVERSION4 =   "https://docs.google.com/uc?id=0BzwhudzwJzI5REsyT0M4amI5MGc&export=download" ;

    /**
     * The URLs are tried in this array order, which is not declaration order: the first constant,
     * then the third, the fourth and finally the second.
     */
    public static final String[]
			URLS_XML   =   {URL_CHECKNEWVERSION ,   URL_CHECKNEWVERSION3,URL_CHECKNEWVERSION4, URL_CHECKNEWVERSION2  } ;

	/**
	 * The reference is weak, so the running task does not keep the Activity alive. Every Prefs
	 * call passes whatever get() returns at that moment.
	 */
	WeakReference<Activity> activity;
		
	@Override
	protected void onPreExecute() {
	}

	public RefreshAdIntervalTask(Activity activity){
		super();
		this.activity = new WeakReference<>(activity);
	}

	@Override
	protected Integer doInBackground( Void... v) {
		// 0 means no interval. It is returned when the task was cancelled before starting or when
		// the fetch threw.
		Integer result = 0;
		
		if(!this.isCancelled()){
			try {		
				result = connectAndParserVersion();			
            } catch (Exception e) {
	                Log.e(TAG, "Exception", e);
	        }  	            
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
    	
		// A zero result means nothing usable was fetched, so the stored interval is left as it
		// was.
		if(result!=0){            		
		    Prefs.setAdInterval(
                    activity.get(),
                    result
            );  // setear el adInterval.
		}
	}

	protected Integer connectAndParserVersion(){

	   		int adInterval = 0;
	   		Set<String> listaURLS;
	   		Document doc;
	   		// Stays null until some document contains an adInterval element, and the loop keeps
	   		// running while it is null.
	   		String respuesta = null;	// texto de <adInterval>

	   		
//	  		EXAMPLE
/*	   		<adInterval>
	   			<adInterval>8</adInterval>
	   			<sorteoExtra>...</sorteoExtra>
	   			<adNetworkMediation>4</adNetworkMediation>
	   		</adInterval>
	   		
	   		<url>...</url>
	   		<urlHistorico>...</urlHistorico>
*/	   		
			
			int intentos = 0;
			int size = URLS_XML.length;

			try {
			// Se prueban las URLs hasta obtener un adInterval
			while(intentos < size && respuesta==null){
		
				try {

					String url = URLS_XML[intentos];

                
						// Only a URL containing "goo.gl" follows redirects; the others are fetched
						// without following them.
						boolean follow = url.contains("goo.gl");
				        // Each fetch waits up to 9 seconds, so four failing URLs can take about 36
				        // seconds before 0 comes back.
				        doc = Jsoup.connect(url)
				        .header("Accept-Language", "es")
				        .ignoreHttpErrors(true) // keep the document even on HTTP error status codes
				        .ignoreContentType(true)
                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                        .followRedirects(follow)
						.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
	                    .timeout(9*1000).get();

					// first() gives null when the element is absent, so ownText throws. The empty
					// catch then leaves respuesta null, and the loop moves on to the next URL.
					try{
						// adInterval
						Elements adInterval1 = doc.select("adInterval");
						respuesta =  adInterval1.first().ownText();
					}catch(Exception e){
					}
				
				
					// The settings below are read from every fetched document, not only the one
					// with adInterval. Each is independent: a missing or malformed element skips
					// just that setting, and a later document can overwrite a value written by an
					// earlier one.
					try{
						// sorteoExtra
						Elements sorteoExtras  = doc.select("sorteoExtra");

						String sorteoExtra =  sorteoExtras.first().ownText(); // this: <span>Hello</span> world -> "Hello".
						if (sorteoExtra != null && !sorteoExtra.isEmpty() ) {
							Prefs.setSorteoExtra(activity.get(), sorteoExtra);
						}
					}catch(Exception e){
						Log.e(TAG, "Exception get sorteoExtra", e);
					}
				

					try{
						// sorteoExtraCheck
						Elements sorteoExtrasChecks  = doc.select("sorteoExtraCheck");

						String sorteoExtraCheck =  sorteoExtrasChecks.first().ownText(); // this: <span>Hello</span> world -> "Hello".
						if (sorteoExtraCheck != null && !sorteoExtraCheck.isEmpty() ) {
							Prefs.setSorteoExtraCheck(activity.get(), sorteoExtraCheck);
						}
					}catch(Exception e){
						Log.e(TAG, "Exception sorteoExtraCheck", e);
					}
				
				
					// adNetworkMediation
					try{
						Elements adNetworkMediations  = doc.select("adNetworkMediation");

						String adNetworkMediation =  adNetworkMediations.first().ownText();
						// A non-numeric value throws NumberFormatException and leaves the stored
						// mediation unchanged.
						Prefs.setAdNetworkMediation( activity.get(), Integer.parseInt(adNetworkMediation));
						Log.e(TAG, "### adNetworkMediation: " + adNetworkMediation );
					}catch(Exception e){
						Log.e(TAG, "Exception adNetworkMediation", e);
					}


					try {
						Elements urlsElement = doc.select("url");
						// LinkedHashSet drops duplicate URLs while keeping their document order.
						listaURLS = new LinkedHashSet<>(); // alimentara la lista<Sting URL>
						for (Element link : urlsElement) {

							String textURL = link.text(); // this: <span>Hello</span> world -> "Hello world".
							listaURLS.add(textURL);
						}

						// Actualizar sharePrefs CURRENT URL DATABASE
						if (listaURLS.size() > 1) {
							// The list is saved only when it has two or more distinct URLs. For
							// example, two url entries with the same text give a set of size 1,
							// and nothing is saved.
							Prefs.setURLSToParser(
									activity.get(),
									listaURLS
							);
						}
					}catch(Exception e){
						Log.e(TAG, "get url Exception", e);
					}


					try {
						Elements historicosURLS = doc.select("urlHistorico");
						listaURLS = new LinkedHashSet<>(); // alimentara la lista<Sting URL>

						for (Element link : historicosURLS) {
							String textURL = link.text(); // this: <span>Hello</span> world -> "Hello world".
							listaURLS.add(textURL);
						}

						// Actualizar lista de URLs del historico
						if (listaURLS.size() > 1) {
							// The same rule as the url list applies: fewer than two distinct
							// urlHistorico entries leave the stored historic list untouched.
							Prefs.setURLSHistoricoToParser(
									activity.get(),
									listaURLS
							);
						}
					}catch(Exception e){
						Log.e(TAG, "get urlHistorico Exception", e);
					}


                    // nativeAdPosition
                    try{
                        Elements nativeAdPos  = doc.select("nativeAdPosition");
                        String nativeAdPosStr =  nativeAdPos.first().ownText();

                        if (nativeAdPosStr != null && !nativeAdPosStr.isEmpty() ) {
                            Prefs.setNativeAdPosition( activity.get(), Integer.valueOf(nativeAdPosStr));
                        }
                        Log.e(TAG, "### nativeAdPosition" + nativeAdPosStr);
                    }catch(Exception e){
                        Log.e(TAG, "Exception", e);
                    }


                    // nativeAdsManagerSize
                    try{
                        Elements nativeAdsManagerSizes  = doc.select("nativeAdsManagerSize");
                        String nativeAdsManagerSizeStr =  nativeAdsManagerSizes.first().ownText();

                        if (nativeAdsManagerSizeStr != null && !nativeAdsManagerSizeStr.isEmpty() ) {
                            Prefs.setNativesAdsManagerSize( activity.get(), Integer.valueOf(nativeAdsManagerSizeStr));
                        }
                        Log.e(TAG, "### nativeAdsManagerSize" + nativeAdsManagerSizeStr);
                    }catch(Exception e){
                        Log.e(TAG, "Exception", e);
                    }


					try {
						Elements gdprs = doc.select("gdpr");
						String gdprStr = gdprs.first().ownText();
						if (gdprStr != null && !gdprStr.isEmpty()) {
							// new Boolean(String) is true only for "true" in any letter case, so
							// any other text stores false.
							Prefs.setGDPR(activity.get(), new Boolean(gdprStr));
						}
					}catch (Exception e){
						// Unlike the other settings, a missing gdpr element or any failure here
						// stores false instead of keeping the previous value.
						Prefs.setGDPR(activity.get(), false);
					}


					try {
						Elements maxIntentosLoadInters = doc.select("maxIntentosLoadInter");
						String maxIntentosLoadInter = maxIntentosLoadInters.first().ownText();
						if (maxIntentosLoadInter != null && !maxIntentosLoadInter.isEmpty()) {
                            Prefs.setMaxIntentosLoadInter(activity.get(), Integer.valueOf(maxIntentosLoadInter));
						}
					}catch (Exception e){
						Log.e(TAG, "Exception", e);
					}


					try {
						Elements maxIntentosLoadBanners = doc.select("maxIntentosLoadBanner");
						String maxIntentosLoadBanner = maxIntentosLoadBanners.first().ownText();
						if (maxIntentosLoadBanner != null && !maxIntentosLoadBanner.isEmpty()) {
							Prefs.setMaxIntentosLoadBanner(activity.get(), Integer.valueOf(maxIntentosLoadBanner));
						}
					}catch (Exception e){
						Log.e(TAG, "Exception", e);
					}

					try {
						Elements appLinks = doc.select("appLink");
						String  appLink = appLinks.first().ownText();
						if (appLink != null && !appLink.isEmpty()) {
							Prefs.setAppLink(activity.get(), appLink);
						}
					}catch (Exception e){
						Log.e(TAG, "No se puedo obtener el appLink", e);
					}

				 } catch (Exception e) {
		                Log.e(TAG, "Exception", e);
		         }
				// The counter advances after every attempt, successful or not, so each URL is
				// tried at most once.
				intentos++;
			}

			// This parse runs after the loop. If every URL failed, respuesta is null and parseInt
			// throws; text that is not an integer throws too. In both cases the outer catch logs
			// it and 0 is returned.
			adInterval = Integer.parseInt(respuesta);

			} catch (Exception e) {
	            Log.e(TAG, "Exception", e);
	        }
	    
		return adInterval;
	}
}
