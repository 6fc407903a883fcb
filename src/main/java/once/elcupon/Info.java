/*
 * Runs the app's info screen. On creation it sets the layout, enables up navigation, loads a
 * banner ad, routes the send button to this activity's onClick, and renders an HTML privacy notice
 * with a tappable link. The options menu shares the app, opens the store link, or returns to
 * CuponActivity. The send button opens an email chooser prefilled with the app version and device
 * details. onDestroy releases the ad view before the superclass teardown.
 */
package once.elcupon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import once.elcupon.util.CuponUtil;

/**
 * Activity para mostrar info de la app, política de privacidad, etc.
 * 
 */
public class Info extends Activity implements View.OnClickListener {
	
	private static final String TAG = "Info";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		// Enable up navigation
        try {
            // getActionBar returns null when the theme has no action bar; the catch logs the
            // resulting exception so onCreate still finishes.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        	Log.e(TAG, "Exception", e);
        }
        
        // The banner loads before the click listener and text are set up, so the ad request starts
        // as early as possible.
        loadBanner();
        
        findViewById(R.id.send_button).setOnClickListener(this);
        
        TextView txtPolitica = findViewById(R.id.politica);
        // Without LinkMovementMethod the anchor produced by Html.fromHtml is drawn as a link but
        // does not respond to taps.
        txtPolitica.setMovementMethod(LinkMovementMethod.getInstance());
        // Entities such as &uacute; render as accented characters once parsed by Html.fromHtml.
        txtPolitica.setText(Html.fromHtml("<p align=\"justify\">Esta aplicación NO requiere ning&uacute;n tipo de registro y NO recoge datos de car&aacute;cter personal. La app puede recopilar otro tipo de información. Esta aplicación utiliza servicios y tecnolog&iacute;as de Google, Facebook y/o Amazon para mejorar su contenido y seguir ofreci&eacute;ndolo de forma gratuita. Al utilizarla acepta el uso de cookies y/o identificadores.<br/>En caso de ponerse en contacto con nosotros de manera voluntaria v&iacute;a email tampoco almacenaremos su informaci&oacute;n ni la pondremos a disposici&oacute;n de terceros con fines comerciales.<br/> <a href='https://sites.google.com/view/japolicy/'>Pol&iacute;tica de Privacidad</a></p>"));
	}

	/**
	 * Init options menu.
	 * 
	 * @param menu Menu
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }
    
	/**
	 * Option item selected.
	 * 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
        case R.id.menu_compartir:
        	CuponUtil.compartirApp(this); 
        	
			// This is the only item branch that returns the superclass result after acting,
			// instead of returning true directly.
			return super.onOptionsItemSelected(item);
        case R.id.menu_vota:
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
        	startActivity(intent);
        	
        	return true;
        case R.id.menu_inicio:
        	Intent intentInicio = new Intent(this, CuponActivity.class);
        	// With FLAG_ACTIVITY_CLEAR_TOP, an existing CuponActivity in the task is brought
        	// forward and the activities above it, including this one, are finished instead of
        	// stacking a new copy.
        	intentInicio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intentInicio);

        	return true;
        // The action bar's up arrow behaves exactly like the start menu entry.
        case android.R.id.home:
        	Intent homeIntent= new Intent(this, CuponActivity.class);
        	homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           	startActivity(homeIntent);
        	
        	return true;
	     default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	 /**
	  * Inicializamos/cargamos banner.
	  */
	private void loadBanner() {
		loadAdmobBanner();
	}

	/**
	 * Carga el banner de Admob. 
	 */
	private void loadAdmobBanner() {
		AdView adView = findViewById(R.id.adViewInfo);
		 
		// Request for Ads
		AdRequest adRequest = CuponUtil.getAdRequestInstance(this);
		 
		// Load ads into Banner Ads
		adView.loadAd(adRequest);
	}
    

	@Override
	public void onClick(View v) {
		try {
			// getPackageInfo can throw the checked NameNotFoundException, which lands in the catch
			// below and shows the toast instead of opening email.
			String version = "v." + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			String message = "ONCE - El Cupón " + version + " Info " + Build.BRAND + " " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;
			
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    // The message/rfc822 type narrows the chooser to apps that handle email.
		    emailIntent.setType("message/rfc822");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "support@mail.example" });
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ONCE El Cupón app: Incidencia detectada");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\nInfo: " + message + "\n\nEscriba aquí el problema detectado:\n\n ");  
		    startActivity(Intent.createChooser(emailIntent, "Enviar email Incidencia"));
		} catch (Exception e) {
			Toast.makeText(this, "Imposible reportar incidencia, intentelo más tarde.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Activity on destroy.
	 */
	@Override
    protected void onDestroy() {
		((AdView) findViewById(R.id.adViewInfo)).destroy();
		// The ad view is destroyed first, while the view hierarchy still exists, so findViewById
		// can still find it.
		super.onDestroy();
    }
}
