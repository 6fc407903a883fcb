/*
 * Fetches a results-check page and reads its date drop-down, returning a map from each option's
 * visible text to its value attribute. The page address is fixed at construction.
 */
package once.elcupon.data;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SorteosParser {

	private static final String TAG = "SorteosParser";
	private static final String URL_CUPON = "https://www.juegosonce.es/comprobar-sueldazo-fin-de-semana";

	public static final String URL_SUPERONCE = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaSuper.cfm";

	public static final String URL_EUROJACKPOT = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaeurojackpot.cfm";
	
	public static final String URL_739 = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaloto.cfm";
	

	private String urlSorteos;

	/**
	 * The default page is URL_CUPON.
	 */
	public SorteosParser() {
		urlSorteos = URL_CUPON;
	}

    public SorteosParser(String url) {
		urlSorteos = url;
	}

	/**
	 * Blocks on the network. On IOException the error is logged and an empty map is returned.
	 * Options with the same text keep the value of the last one.
	 */
	public HashMap<String, String> parse() {


		HashMap<String, String> map = new HashMap<String, String>();
		
	          try {
			Document doc = Jsoup.connect(urlSorteos).get();

		    Elements items = doc.select("select#fechas>option[value]");
		
		    for (int i = 0; i < items.size(); i++) {
				Element e = items.get(i);
				map.put(e.text(), e.attr("value"));
			} 
		   
			} catch (IOException e) {
		    Log.e(TAG,"Exception",e);
			}
	
		return map;
			}
	
	}
