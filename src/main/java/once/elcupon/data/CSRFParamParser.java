package once.elcupon.data;

import android.util.Log;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parsea la página de comprobación de cupón del juegosonce.es dónde
 * utilizan el token CsrfParam.
 * 
 */
public class CSRFParamParser {
	
	/** Constante TAG para trazas de LOG. */
	private static final String TAG = "CSRFParamParser";
	
	/** Url comprobación loto 739. */
	public static final String URL_739 = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaloto.cfm";

	/** Url Eurojackpot. */
	public static final String URL_EUROJACKPOT = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaeurojackpot.cfm";

	/** Url super ONCE. */
	public static final String URL_SUPERONCE = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaSuper.cfm";
	
	/** Url sueldazo fin de semana. */
	private static final String URL_CUPON = "https://www.juegosonce.es/comprobar-sueldazo-fin-de-semana";
	
	/**
	 * Page fetched by parse(). The no-argument constructor uses the weekend sueldazo page.
	 */
	private String urlSorteos;
	
	/**
	 * Constructor.
	 * 
	 */
	public CSRFParamParser() {
		urlSorteos = URL_CUPON;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param urlSorteos urlSorteos
	 */
	public CSRFParamParser(String urlSorteos) {
		this.urlSorteos = urlSorteos;
	}

	/**
	 * Realiza el parseado del token CSRFParam presente en la página
	 * juegossonce.es
	 * 
	 */
	public String parse() {
        String token = null;
        Document doc = null;
		try {

			Connection connection = Jsoup
			 .connect(this.urlSorteos)
			 .header("Accept-Language", "es")
			 .ignoreHttpErrors(true)
			 .ignoreContentType(true)
			 .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
			 .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36") 
			 .referrer("https://www.juegosonce.es/")
			 .timeout(3000);
			
			doc = connection.get();
			
			// Only the first hidden input named csrf-param is read. Any others are ignored.
			Elements csrfInputs = doc.select("input[type=hidden][name=csrf-param]");
			// Sin token en la página (p. ej. página de error) devolvemos null
			Element csrfInput = csrfInputs.first();
			if (csrfInput != null) {
				// A matching input without a value attribute yields an empty string, not null.
				token = csrfInput.attr("value");
			}

		} catch (IOException e) {
			Log.e(TAG, "Exception", e);
		}
		
		return token;
    }
	
}
