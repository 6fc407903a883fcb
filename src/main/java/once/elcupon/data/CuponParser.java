/*
 * Downloads draw results and turns them into lists of CuponBean, either by SAX-parsing an XML feed
 * of item elements or by scraping an HTML results page with jsoup. Each call to parse or
 * parseHistorico builds a fresh set of android.sax listeners. For each item, these listeners fill
 * the shared cuponActual field and append it to a local list when the item closes. Sources are
 * tried one by one until one parse completes. Because cuponActual and timelineUrl are instance
 * fields, one instance should run only one parse at a time, and the network calls must run off the
 * Android main thread.
 */
package once.elcupon.data;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import once.elcupon.Prefs;
import once.elcupon.util.CuponUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xml.sax.Attributes;

public class CuponParser {
	
	private static final String TAG = "CuponParser";
	private static final String url = "https://www.juegosonce.es/rss/sorteos2.xml";
	private static final String url2 = "https://bitbucket.org/example-user/example-repo/downloads/sorteos2txt.txt";
	private static final String url3 = "https://docs.google.com/uc?id=DRIVE_FILE_ID_1&export=download";
	private static final String url4 = "https://onedrive.live.com/download.aspx?cid=ONEDRIVE_CID&resid=ONEDRIVE_RESID_1&authkey=ONEDRIVE_AUTHKEY_1&canary=";
	private static final String url5 = "https://www.dropbox.com/s/DROPBOX_SHARE_ID_1/sorteos2.xml?dl=1";
	/**
	 * Default source order, used only when the constructor cannot read the saved list from Prefs.
	 */
	public  String[] URLS_XML = {url,url3,url4,url};

	private static final String urlHistorico = "https://docs.google.com/uc?id=DRIVE_FILE_ID_2&export=download";
	private static final String urlHistorico2 = "https://onedrive.live.com/download.aspx?cid=ONEDRIVE_CID&resid=ONEDRIVE_RESID_2&authkey=ONEDRIVE_AUTHKEY_2&canary=";
	private static final String urlHistorico3 = "https://www.dropbox.com/s/DROPBOX_SHARE_ID_2/historicoSorteos.xml?dl=1";
	private static final String urlHistorico4 = "https://docs.google.com/uc?id=DRIVE_FILE_ID_3&export=download";
	/**
	 * parseHistorico tries only the entries in this array, in order.
	 */
	public  String[] URLS_XML_HISTORICO = {urlHistorico4};

	/**
	 * Bean for the item currently open in the SAX stream; it is replaced at each item start and
	 * read by every field listener.
	 */
	private CuponBean cuponActual;
	/**
	 * Last URL opened; the parse loops set it and getInputStream reuses it as its first try.
	 */
	private URL timelineUrl;
	private Context ctx;

	/**
	 * Loads the source list from Prefs into URLS_XML. On any failure, such as a null list, the
	 * default array stays and the error is only logged. ctx is assigned first, so it is set even
	 * then.
	 */
	public CuponParser(Context ctx) {
		try {
			this.ctx = ctx;
			Object[] toArray = Prefs.getURLSToParser(ctx).toArray();
			URLS_XML = Arrays.copyOf(toArray, toArray.length, String[].class);
		} catch (Exception e) {
			Log.e(TAG,"Prefs.getURLSToParser(ctx).toArray()",e);
		}
	}

	public ArrayList<CuponBean> parse() {
		return parse(false);
	}

	/**
	 * With lastResults true, scrapes the results page instead of the feed. Otherwise returns the
	 * items of the first source whose parse finishes, or an empty list if none does; a failed
	 * source never leaves a partial list behind.
	 */
	public ArrayList<CuponBean> parse(boolean lastResults) {

		final ArrayList<CuponBean> cuponesList = new ArrayList<CuponBean>();

		// Only item children of a root named items are mapped; other elements are ignored.
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");

		item.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				cuponActual = new CuponBean();
			}
		});

		// The bean is added at item end, so every field listener inside the item has already run.
		item.setEndElementListener(new EndElementListener(){
			public void end() {
				Log.i(TAG, " ### cuponesList.add(cuponActual)" + cuponActual.getId() + " " + cuponActual.getTipo() + " "+ cuponActual.getFecha() + " "+ cuponActual.getNumero()+ " "+ cuponActual.getSerie() + " " + cuponActual.getAdic());
				cuponesList.add(cuponActual);
			}
		});

		Element tipo = item.getChild("tipo");
		tipo.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				cuponActual.setTipoParser(CuponUtil.replace(body));
			}
		});

		Element fecha = item.getChild("fecha");
		fecha.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				cuponActual.setFechaParser(CuponUtil.replace(body));
			}
		});

		Element numero = item.getChild("numero");
		numero.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				cuponActual.setNumero(body);
				
			}
		});

		Element serie = item.getChild("serie");
		serie.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				cuponActual.setSerie(body);
			}
		});

		Element adic = item.getChild("adic");
		adic.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// Keeps the first non-empty adic value. A later adic in the same item, or one that
				// arrives after a jackpot amount was stored, is ignored.
				if (cuponActual.getAdic() == null || cuponActual.getAdic().isEmpty()) {
					cuponActual.setAdic(body);
				}
			}
		});

		Element importebote = item.getChild("importebote");
		importebote.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {

				// The jackpot amount replaces the additional field for EuroJackpot and 7/39
				if (body != null && !body.equals("0") && cuponActual.getTipo() != null && ("EUROJACKPOT".equals(cuponActual.getTipo().toUpperCase(new Locale("es_ES"))) || "7/39".equals(cuponActual.getTipo().toUpperCase(new Locale("es_ES"))))){
					// For an item with tipo EuroJackpot and importebote 1500000, adic becomes the
					// formatted amount even if adic came first. tipo must appear before
					// importebote in the item, or the check sees null and skips. A body of "0"
					// also leaves adic unchanged.
					cuponActual.setAdic(CuponUtil.formatCantidad(body));
				}
			}
		});

		try {

			if (!lastResults) {

				// Try each source in turn until one is parsed successfully
				boolean ERROR = true;
				// The loop stops before the last URLS_XML entry, which in the default array
				// repeats the first source. Index 0 always uses the built-in feed rather than
				// URLS_XML[0].
				for (int i = 0; i < URLS_XML.length - 1 && ERROR; i++) {
					try {
						if (i == 0 ) {
							timelineUrl = new URL(url);
						}else{
							timelineUrl = new URL(URLS_XML[i]);
						}
						Log.i(TAG,i +" Intento ASC timelineUrl: " + timelineUrl);
						// Runs before every attempt so the security provider is updated before the
						// HTTPS request.
						initializeSSLContext(ctx);
						try (InputStream stream = timelineUrl.openConnection().getInputStream()) {
							Log.i(TAG,"#rss : " + stream.toString());
							// cuponesList is shared across attempts. Items read from a source that
							// fails partway through are dropped below, before the next source.
							Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
						}
						// Reached only when the whole document parsed, which ends the loop.
						ERROR = false;
					} catch (Exception e) {
						cuponesList.clear();
						// A failed attempt on a juegosonce address sets the refresh flag in Prefs;
						// failures on other sources do not.
						if (timelineUrl.toString().contains("juegosonce")) {
							Prefs.setRefreshURLS(ctx, true);
						}
						Log.e(TAG,"Exception " + i,e);
					}
				}
			} else {
				cuponesList.addAll(parseFromLastResultsPage());
			}
			return cuponesList;

		} catch (Exception e) {
			Log.e(TAG,"Exception",e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens timelineUrl. If that throws IOException, it tries each URLS_XML entry in order and
	 * returns the first stream that opens, or null if none does. timelineUrl must be set before
	 * the call, and it is left on the last URL tried.
	 */
	private InputStream getInputStream() {
		InputStream stream = null;
		boolean ERROR = true;
		int i = 0;
		try {
			initializeSSLContext(ctx);
			stream = timelineUrl.openConnection().getInputStream();
		} catch (IOException e1) {
			// Fall back to the configured sources in order
			for (; i < URLS_XML.length && ERROR; i++) {
				ERROR = true;
				try {
					timelineUrl = new URL(URLS_XML[i]);
					stream = timelineUrl.openConnection().getInputStream();
					ERROR = false;
				} catch (Exception e) {
		
				}
			}
		}
		return  stream; 
	}

	/**
	 * Asks Google Play services to install or update the device security provider so that current
	 * TLS versions work on older Android releases. Errors, including Play services being absent,
	 * are printed and not thrown, so the caller goes on with the existing provider. The call
	 * blocks while Play services works.
	 */
	public  void initializeSSLContext(Context mContext){
		try{
			SSLContext.getInstance("TLSv1.2");
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		try {
			ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the history feed with the same field mapping as parse, trying every
	 * URLS_XML_HISTORICO entry until one completes. Unlike parse, it does not call
	 * initializeSSLContext or set the refresh flag. Returns an empty list if all sources fail.
	 */
	public ArrayList<CuponBean> parseHistorico() {
		final ArrayList<CuponBean> cuponesList = new ArrayList<CuponBean>();
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");

		item.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				cuponActual = new CuponBean();
				Log.e(TAG, "new item");
			}
		});

		item.setEndElementListener(new EndElementListener(){
			public void end() {
				cuponesList.add(cuponActual);
				Log.e(TAG, "add cupon");
			}
		});

		Element tipo = item.getChild("tipo");
		tipo.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				cuponActual.setTipoParser(CuponUtil.replace(body));
				Log.e(TAG, body);
			}
		});

		Element fecha = item.getChild("fecha");
		fecha.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				System.out.println("BODY : " + body);
				Log.e(TAG, body);
				cuponActual.setFechaParser(CuponUtil.replace(body));
			}
		});

		Element numero = item.getChild("numero");
		numero.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				cuponActual.setNumero(body);
				Log.e(TAG, body);
			}
		});

		Element serie = item.getChild("serie");
		serie.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				cuponActual.setSerie(body);
				Log.e(TAG, body);
			}
		});

		Element adic = item.getChild("adic");
		adic.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				if (cuponActual.getAdic() == null || cuponActual.getAdic().isEmpty()) {
					cuponActual.setAdic(body);
				}
				Log.e(TAG, body);
			}
		});

		Element importebote = item.getChild("importebote");
		importebote.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {

				if (body != null && !body.equals("0") && cuponActual.getTipo() != null && ("7/39".equals(cuponActual.getTipo().toUpperCase(new Locale("es_ES"))) || "EUROJACKPOT".equals(cuponActual.getTipo().toUpperCase(new Locale("es_ES"))))){
					cuponActual.setAdic(CuponUtil.formatCantidad(body));
				}
			}
		});

		try {
			
			boolean ERROR = true;
			for (int i = 0; i < URLS_XML_HISTORICO.length && ERROR; i++) {
				try {
					Log.i(TAG,"URL_HISTORICO: " + URLS_XML_HISTORICO[i]);
					timelineUrl = new URL(URLS_XML_HISTORICO[i]);
					Log.i(TAG,"timelineUrl " + timelineUrl);
					try (InputStream stream = timelineUrl.openConnection().getInputStream()) {
						Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
					}
					ERROR = false;
				} catch (Exception e) {
					// Drops items read from a source that failed partway, before the next one is
					// tried.
					cuponesList.clear();
					Log.e(TAG,"Exception",e);
				}
			}
			return cuponesList;

		} catch (Exception e) {
			Log.e(TAG,"Exception",e);
			throw new RuntimeException(e);
		}
	}
	


	/**
	 * Scrapes the latest-results page and builds one bean per matching draw block. Any exception
	 * ends the scrape and returns the beans built so far, possibly none.
	 */
	public ArrayList<CuponBean> parseFromLastResultsPage() {
		ArrayList<CuponBean> list = new ArrayList<>();
		try {
		    // HTTP error pages are parsed rather than thrown, so an error page just yields no
		    // matches. The request times out after 6 seconds.
		    Document doc = Jsoup.connect("https://www.juegosonce.es/resultados-ultimos-sorteos-once")
			.header("Accept-Language","es")
			.ignoreHttpErrors(true)
			.ignoreContentType(true)
			.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
			.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
			.referrer("https://www.juegosonce.es/")
			.timeout(6000).get();

			// Each attribute selector matches the whole class value, so a div whose class lists
			// extra names does not match.
			String query = "div[class=ej],div[class=Triplex],div[class=s11],div[class=s39],div[class=cupon],div[class=sueldazo],div[class=cuponazo],div[class=extra]";
			Elements items = doc.select(query);
			for (int i = 0; i < items.size(); i++) {
				org.jsoup.nodes.Element e = items.get(i);
				CuponBean c = new CuponBean();
				Log.i(TAG,e.attr("class"));

				String tipo = CuponUtil.getTipoByClass(e.attr("class"));
				c.setTipo(tipo);

				Elements elementsByClass = e.getElementsByClass("num");
				org.jsoup.nodes.Element num = null;
				org.jsoup.nodes.Element e_sequence = null;
				org.jsoup.nodes.Element fecha = null;
				org.jsoup.nodes.Element comb = null;
				org.jsoup.nodes.Element reintegro = null;
				
				if (elementsByClass.size() > 0) {
					num = elementsByClass.get(0);
				}

				if (num != null) {
					Log.i(TAG,num.text());
					c.setNumero(num.text());
				}

				if (e.getElementsByClass("sequence").size() > 0) {
					e_sequence = e.getElementsByClass("sequence").get(0);
				}

				if (e_sequence != null) {
					Log.i(TAG," sequence: " + e_sequence.text());
					c.setSerie(e_sequence.text());
				}

				// The first child holds the date text. A block with no children throws here, and
				// the outer catch then ends the whole loop.
				fecha = e.child(0);
				if (fecha != null) {
					Log.i(TAG," fecha: " + fecha.text());
					c.setFechaParser(CuponUtil.getFechaFromUltimosSorteosFormat(fecha.text()));
				}

				if (e.getElementsByTag("ul").size() > 0) {
					comb = e.getElementsByTag("ul").get(0);
				}

				if (e.getElementsByTag("ul").size() > 1) {
					reintegro = e.getElementsByTag("ul").get(1);
				}

				// When a ul is present, its text with spaces turned into commas overrides the num
				// value. A second ul likewise overrides the sequence value as serie.
				if (comb != null) {
					Log.i(TAG," comb: " + comb.text());
					c.setNumero(CuponUtil.replaceEspacioForComa(comb.text()));
				}

				if (reintegro != null) {
					Log.i(TAG," reintegtro: " + reintegro.text());
					c.setSerie(CuponUtil.replaceEspacioForComa(reintegro.text()));
				}

				list.add(c);

			}
		} catch (Exception e) {
			Log.e(TAG,"Exception",e);
		}
		Log.i(TAG," last results size "+ list.size());

		return list;
	}

}
