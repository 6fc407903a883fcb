/*
 * Screen for checking a Super Once combination made of up to eleven two-digit fields, a draw
 * spinner and an amount spinner. onCreate builds the two shared progress dialogs, the banner, the
 * fields and the TTS data check, in that order. The draw list fills SorteosMap and SorteosKey,
 * which the sort comparator and the send button both read. On send, the fields are formatted and
 * checked for repeats and for a minimum of five, then passed with the draw code and amount to
 * CheckSuperOnceTask, and saved to Prefs so the next onCreate restores them. Voice recognition and
 * the TTS check both return through onActivityResult, and openSendStatusDialog shows a result text
 * and can read it aloud.
 */
package once.elcupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import once.elcupon.data.SorteosParser;
import once.elcupon.util.CuponUtil;
import once.elcupon.util.InputFilterMinMax;

/**
 * Acts as its own click listener for the send and clear buttons and as the TTS init listener, so
 * onClick and onInit here receive those callbacks.
 */
public class CheckSuperOnce extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener{

	private static final String TAG = "CheckCupon";                    //TAG para el log
	private static final String URL_CHECKCUPON = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/premioscupon.cfm?";		//URL de consulta de premios de los cupones
	private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexión. Intentelo de nuevo más tarde";
	
	private InterstitialAd interstitial;
	
	
	/**
	 * Static so the static GetSorteosTask can reach them; each initDialog call replaces them, so
	 * they always belong to the most recently created instance.
	 */
	private static ProgressDialog dialog,dialogGetSorteos;
	
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	
	/**
	 * When a number field holds this many characters, its watcher moves focus to the next field.
	 */
	private static final int MAX_LENGTH = 2;					        //NUM. MAX
	
	/**
	 * Maps each draw label shown in the spinner to the draw code sent with the check. It stays
	 * null until setSorteosSpinner receives a non-empty map; a send before that fails in the
	 * lookup and ends in the catch of onClick.
	 */
	private HashMap<String, String> SorteosMap;										//LISTA DE JUEGOS DISPONIBLES
	private String[] SorteosKey;													//SORTEOS COMPLETOS PARA LA LISTA
	
	private TextToSpeech myTTS;														//TTS
	
	//Voz a Texto
    private static final int REQ_CODE_SPEECH_INPUT = 100;
    private ImageButton mSpeakBtn;
    
    /**
     * Orders spinner labels by their draw code with the first three characters removed, newest
     * first because the operands are swapped. The comparison is textual: suffixes "130" and "123"
     * give "130" first, but "99" also sorts before "100". A code shorter than three characters
     * would make substring throw.
     */
    private Comparator<String> comp = new Comparator<String>(){
			@Override
			public int compare(String lhs, String rhs) {
				String fecha1,fecha2;
				
				//Recortamos los tres primeros caracteres del código del sorteo
				fecha1 = SorteosMap.get(lhs).substring(3);
				fecha2 = SorteosMap.get(rhs).substring(3);
				
				return fecha2.compareTo(fecha1); //Retornamos fecha2.compareTo, para que muestre la más nueva antes
			}
	};
	
	/** CICLO DE VIDA **/
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checksuperonce);
		
		try{
			// getActionBar can return null, for example under a theme without an action bar; the
			// exception is logged and the screen carries on without the Up arrow.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		catch(Exception e){
			Log.e(TAG, "Exception", e);
		}
		
		// Dialogs are created first so that anything later in start-up that opens one finds them
		// ready.
		initDialog();
		
		loadBanner();
		
		initComponents();
		
		// Starts the TTS data check last; myTTS is only created once that check comes back through
		// onActivityResult.
		loadTTS();
		
	}
	
    
    /**
     * Crea el dialog de progreso (Loading)
     */
    private void initDialog() {
    	dialog = new ProgressDialog(this);
    	dialog.setMessage("Comprobando...");
    	// Not cancelable, so only code that calls dismiss can close it.
    	dialog.setCancelable(false);
    	
    	dialogGetSorteos = new ProgressDialog(this);
    	dialogGetSorteos.setMessage("Obteniendo Sorteos...");
    	dialogGetSorteos.setCancelable(false);
	}

	/**
	 * Fills the draw spinner, the amount spinner and the eleven number fields, restores the last
	 * saved combination, then wires the voice button.
	 */
	private void initComponents() {
		
		//Lista de sorteos actualizada
		loadSorteos();
		
		//Lista de importes
		Spinner spinner2 = findViewById(R.id.selectImporte);
		// Amount labels come from a resource array; the selected text later has its euro sign
		// removed before being sent.
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
				R.array.importesSuperOnce, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		
		
		//Botones
		findViewById(R.id.send_button).setOnClickListener(this);
        findViewById(R.id.clear_button).setOnClickListener(this);
        
        //Campos de entrada de numeros
        final EditText num1 = findViewById(R.id.num1);
        final EditText num2 = findViewById(R.id.num2);
        final EditText num3 = findViewById(R.id.num3);
        final EditText num4 = findViewById(R.id.num4);
        final EditText num5 = findViewById(R.id.num5);
        final EditText num6 = findViewById(R.id.num6);
        final EditText num7 = findViewById(R.id.num7);
        final EditText num8 = findViewById(R.id.num8);
        final EditText num9 = findViewById(R.id.num9);
        final EditText num10 = findViewById(R.id.num10);
        final EditText num11 = findViewById(R.id.num11);
        final Button send = findViewById(R.id.send_button);
        
        // Each field gets an InputFilterMinMax with bounds 1 and 99 plus a watcher that jumps to
        // the next field on reaching MAX_LENGTH characters; the chain runs num1 through num11 and
        // then to the send button.
        num1.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num1.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged also fires for setText, so restoring saved two-character values
				// below moves focus along the chain as well.
				if (s.length() == MAX_LENGTH) num2.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num2.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num2.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num3.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num3.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num3.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num4.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num4.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num4.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num5.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num5.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num5.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num6.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num6.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num6.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num7.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num7.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num7.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num8.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num8.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num8.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num9.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num9.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num9.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num10.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num10.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num10.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) num11.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        num11.setFilters(new InputFilter[]{new InputFilterMinMax(1, 99)});
        num11.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The last field hands focus to the send button instead of another field.
				if (s.length() == MAX_LENGTH) send.requestFocus(View.FOCUS_DOWN);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        //Cargamos los datos anteriores
        String res = Prefs.getLastSuperOnce(this);
        String[] nums = CuponUtil.stringToArray(res);
        Arrays.sort(nums);
        
        // The counter only advances on non-empty values, and empty strings sort first, so blanks
        // are written into num1 and then overwritten. Example: ["", "", "07", "33"] writes "" to
        // num1 twice, then "07" to num1, then "33" to num2.
        int contador = 1;
        for(String n : nums) {
        	switch (contador) {
			case 1:
				num1.setText(n);
				break;
			case 2:
				num2.setText(n);
				break;
			case 3:
				num3.setText(n);
				break;
			case 4:
				num4.setText(n);
				break;
			case 5:
				num5.setText(n);
				break;
			case 6:
				num6.setText(n);
				break;
			case 7:
				num7.setText(n);
				break;
			case 8:
				num8.setText(n);
				break;
			case 9:
				num9.setText(n);
				break;
			case 10:
				num10.setText(n);
				break;
			case 11:
				num11.setText(n);
				break;

			// Values past the eleventh non-empty one fall here and are dropped.
			default:
				break;
			}
        	
        	//Si no esta vacio incrementamos
        	if(n != null && !n.isEmpty()) contador++;
        }
        
        //SPEECH TO TEXT
        loadSpeechToText();
	}
	
	
	/** ACCIONES **/
	
	@Override
	public void onClick(View v) {
		// Every exception in either button path lands in the outer catch, which shows the generic
		// connection error.
		try{
			final EditText num1 = findViewById(R.id.num1);
			final EditText num2 = findViewById(R.id.num2);
			final EditText num3 = findViewById(R.id.num3);
			final EditText num4 = findViewById(R.id.num4);
			final EditText num5 = findViewById(R.id.num5);
			final EditText num6 = findViewById(R.id.num6);
			final EditText num7 = findViewById(R.id.num7);
			final EditText num8 = findViewById(R.id.num8);
			final EditText num9 = findViewById(R.id.num9);
			final EditText num10 = findViewById(R.id.num10);
			final EditText num11 = findViewById(R.id.num11);
			final Spinner selectImporte = findViewById(R.id.selectImporte);
			final Spinner selectSorteo = findViewById(R.id.selectSorteo);
			
			switch (v.getId()) {

			case R.id.send_button:			//BOTON DE ENVIAR
					//Recuperamos los decimos
					String dec1 = CuponUtil.transformarNumero2D(num1.getText().toString());
					String dec2 = CuponUtil.transformarNumero2D(num2.getText().toString());
					String dec3 = CuponUtil.transformarNumero2D(num3.getText().toString());
					String dec4 = CuponUtil.transformarNumero2D(num4.getText().toString());
					String dec5 = CuponUtil.transformarNumero2D(num5.getText().toString());
					String dec6 = CuponUtil.transformarNumero2D(num6.getText().toString());
					String dec7 = CuponUtil.transformarNumero2D(num7.getText().toString());
					String dec8 = CuponUtil.transformarNumero2D(num8.getText().toString());
					String dec9 = CuponUtil.transformarNumero2D(num9.getText().toString());
					String dec10 = CuponUtil.transformarNumero2D(num10.getText().toString());
					String dec11 = CuponUtil.transformarNumero2D(num11.getText().toString());
		        	
					//Compruebo que no tengo números repetidos
					String[] dec = new String[]{dec1, dec2, dec3, dec4, dec5, dec6, dec7, dec8, dec9, dec10, dec11};
					// The repeat check runs before the count check, so a combination with repeats
					// gets that dialog even when fewer than five fields are filled.
					if(CuponUtil.isDuplicate(dec)){
						openNumsRepetidosDialog();
						return;
					}
					//Compruebo que tengo al menos 5 valores
					if(CuponUtil.contarRellenos(dec)<5){
						openCamposObligatoriosDialog();
						return;
					}
					
					//Importe
					String importe = selectImporte.getSelectedItem().toString();
					// Strips the euro sign from the spinner label, so only the remaining text of
					// the label is sent as the amount.
					importe = importe.replace("€", "");
					
					//Codigo Sorteo para web
					String codigoSorteo = SorteosMap.get(selectSorteo.getSelectedItem().toString());
					
					//Comprobamos si hay conexión
					if(isNetworkConnected()){ 
			        	//Lanzamos la tarea de comprobación
						new CheckSuperOnceTask(this, dialog, codigoSorteo).execute(codigoSorteo, importe, dec1, dec2, dec3, dec4, dec5, dec6, dec7, dec8, dec9, dec10, dec11);
					}
					//En caso de no tener conexion
					else{
						this.openSendStatusDialog(getString(R.string.errorConexion),null); 
					}
					
					//Salvamos los datos para posterior uso
		        	Prefs.setLastSuperOnce(this, dec);
		        	
		        break;

	        case R.id.clear_button:		//BOTON DE LIMPIAR
	        	// Clears all fields, then focuses num1 and asks for the soft keyboard; a failure
	        	// in the keyboard step is only logged.
	        	limpiarNumeros();
	        	
	        	try {
	        		num1.setFocusableInTouchMode(true);
	        		num1.requestFocus();

	        		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	        		imm.showSoftInput(num1, InputMethodManager.SHOW_IMPLICIT);
	        	}
	        	catch(Exception e){
	        		Log.e(TAG, "Exception", e);
	        	}
	            
	            break;
	             
			default:
				break;
			}
		}
		catch(Exception e){
			Log.e(TAG, "Exception", e);
			openSendStatusDialog(SEND_ERROR_CONNECT);
		}
	}
	
	/**
     * Carga el banner de publicidad
     */
    private void loadBanner() {
        // Solo AdMob
        loadAdmobBanner();
        
    }
    
    /**
     * Carga el banner de AdMob
     */
    private void loadAdmobBanner() {
        // The banner view must exist in the layout; loading uses the shared request built by
        // CuponUtil.
        AdView adView = findViewById(R.id.adView3);
        adView.loadAd(CuponUtil.getAdRequestInstance(this));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Creamos las opciones del menu
		getMenuInflater().inflate(R.menu.menu_check_superonce, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Creamos un escuchador para el menú
		Intent intentMenu;
		switch (item.getItemId()) {
		case R.id.menu_inicio:
			// Start the Home activity
			intentMenu = new Intent(this, CuponActivity.class);
			startActivity(intentMenu);
			break;
			
		case R.id.menu_vota:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
			startActivity(i);
			break;
		case R.id.menu_cupon:
			// Start the Cupon activity
			intentMenu = new Intent(this, CheckCupon.class);
			startActivity(intentMenu);
			break;		
		case R.id.menu_midia:
			// Start the Mi Dia activity
			intentMenu = new Intent(this, CheckMiDia.class);
			startActivity(intentMenu);
			break;			
			
		case R.id.menu_eurojackpot:
			// Start the Eurojackpot activity
			intentMenu = new Intent(this, CheckEurojackpot.class);
			startActivity(intentMenu);
			break;
			
		case R.id.menu_triplex:
			// Start the Triplex activity
			intentMenu = new Intent(this, CheckTriplex.class);
			startActivity(intentMenu);
			break;	
			
		case R.id.menu_info:
			// Start the Info activity
			intentMenu = new Intent(this, Info.class);
			startActivity(intentMenu);
			break;
			
		case R.id.menu_exit:
			// Salimos de la aplicación
			moveTaskToBack(true);
			break;
		
		/* Respond to the action bar's Up/Home button */
	    case android.R.id.home:
	    	intentMenu = new Intent(this, CuponActivity.class);
	    	intentMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intentMenu);
	        return true;

		default:
			break;
		}

		return true;
	}
	
	/**
	 * Muestra el dialog con el resultado de la comprobación
	 * @param customMsg mensaje a mostrar
	 */
	public void openSendStatusDialog(String customMsg){
		// Passing a null date means the dialog gets no speak button.
		this.openSendStatusDialog(customMsg, null);
	}
	
	
	public void openSendStatusDialog(String customMsg, String fecha){
		
	    // Starts an interstitial load on every result dialog; it shows itself once loaded, which
	    // can be after this dialog is already visible.
	    this.createInterstialAdmobAd();

		//Preparamos el AlertDialog que gestionará el resultado
		int THEME_DE_DIALOG = R.style.AlertDialogCustom ;
		ContextThemeWrapper newContext = new ContextThemeWrapper(this, THEME_DE_DIALOG);		
		AlertDialog.Builder statusDialog = new AlertDialog.Builder(newContext);
		statusDialog.setTitle(getResources().getString(R.string.tituloInfoPremios));	           
	    
	    //PREPARAMOS SI SE HA OBTENIDO PREMIO O NO, PARA MOSTRAR UN MENSAJE U OTRO
	    boolean hasPremio = false;
	    // The dialog type is chosen by searching the message for fixed phrases; prize phrases are
	    // tested first, so a text containing both kinds counts as a prize. Each branch replaces
	    // the default title set above.
	    if(customMsg.contains("obtenido un premio") || customMsg.contains("está premiado con")){
	    	hasPremio = true;
	    	statusDialog.setTitle(getResources().getString(R.string.tituloPremiado));
	    	statusDialog.setMessage(Html.fromHtml("<Big><b>" + customMsg + "</b><p/>"+ getResources().getString(R.string.tituloInformativo) + "</Big>"));

	    }else if(customMsg.contains("no ha sido premiad") || customMsg.contains("no ha resultado premiad") 
	    		|| customMsg.contains("no está premiad")){
	    	statusDialog.setTitle(getResources().getString(R.string.tituloNoPremiado2));
	    	statusDialog.setMessage(Html.fromHtml("<Big><b>" + customMsg + "</b><p/>"+ getResources().getString(R.string.tituloInformativo) + "</Big>"));

	    }else{
	    	// Messages matching neither group get a neutral title and no informative footer.
	    	statusDialog.setTitle(getResources().getString(R.string.tituloOtro));
	    	statusDialog.setMessage(Html.fromHtml("<Big><b>" + customMsg + "</b><p/></Big>"));
	    }
	    	    
	    if(hasPremio){
	    	// Only prize results offer a button that opens the app's market page.
	    	statusDialog.setNeutralButton(Html.fromHtml("<Big><b>PUNTÚE</b></Big>"), new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface INTdialog, int which) { 	    
	    			Intent i = new Intent(Intent.ACTION_VIEW);
	    			i.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
	    			startActivity(i);
	    		}
	    	});
	    }
	    
	    statusDialog.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener() { 
	    	public void onClick(DialogInterface INTdialog, int which) { 
	    		INTdialog.cancel();
	    	}
	    });
	    
	    //si hay que leer, leemos
	    if(fecha != null){
	    	statusDialog.setNegativeButton(
					Html.fromHtml("<Big><b>ESCUCHÉ</b></Big>"),
					new SpeakOnClickListener(customMsg, fecha));
	    }
	    
	    //reproducimos el típico sonido de noti
	    if(hasPremio){
	    	// The default notification sound plays only for prizes; any failure is just logged.
	    	try {
	            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	            r.play();
	        } 
	        catch (Exception e) {
	            Log.e(TAG, "Exception", e);
	        }
	    }
	    
		//Fin: mostramos el dialog
	    statusDialog.show();
	}


	/**
	 * Builds the draw spinner from SorteosKey, sorted with comp before it is attached, so the
	 * default first selection is the entry with the greatest code suffix.
	 */
	private void setSpinnerContentAndListener() {
		Spinner spinner = findViewById(R.id.selectSorteo);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SorteosKey);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adapter.sort(comp);
		
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(spinnerListener);
	}
	
	private void loadSorteos() {
		// Loads the draw list synchronously during initComponents and passes it to
		// setSorteosSpinner.
		this.setSorteosSpinner(CuponUtil.getSorteosDoblesTriplexYSuperonce());
	}
	
	/**
	 * Lanza la tarea de carga de sorteos
	 */
	private void throwTaskGetSorteos(){
		// Locks portrait while the task runs so a rotation does not recreate the activity under
		// it; onPostExecute restores sensor orientation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GetSorteosTask mGetSorteosTask = new GetSorteosTask(this);
    	mGetSorteosTask.execute();
	}
	
	private void setSorteosSpinner(HashMap<String,String> sorteos) {
		// An empty map leaves SorteosMap, SorteosKey and the spinner as they were and shows the
		// connection error instead.
		if(sorteos.size()==0){
			openSendStatusDialog(SEND_ERROR_CONNECT);
			return;
		}
		SorteosMap = sorteos;
		SorteosKey = new String[sorteos.size()];
		// toArray fills the presized array, so SorteosKey holds every key of the map, in the map's
		// iteration order until the adapter sorts it.
		SorteosKey = sorteos.keySet().toArray(SorteosKey);

		setSpinnerContentAndListener();
	}
	
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener(){
		@Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Spinner sp = findViewById(R.id.selectSorteo);
			String key = sp.getSelectedItem().toString();			
			String codigo = SorteosMap.get(key);
		}
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
      }
    };
    
    
    
    /** WARNINGS **/
    
    protected void openNumsRepetidosDialog() {
		// The message is HTML, rendered through Html.fromHtml in openERRORDialog.
		openERRORDialog("<Big>Sus combinación contiene valores repetidos. Revise sus números e inténtelo de nuevo.</Big>");
	}
    
    protected void openCamposObligatoriosDialog() {
		openERRORDialog("<Big>Debe rellenar al menos 5 valores. Revise su combinación e inténtelo de nuevo.</Big>");	
	}
    
    /**
     * Shared warning dialog with a fixed title and a single back button that only cancels the
     * dialog.
     */
    protected void openERRORDialog(String mensaje) {
		int THEME_DE_DIALOG = R.style.AlertDialogCustom ;		
		ContextThemeWrapper newContext = new ContextThemeWrapper(this, THEME_DE_DIALOG);		
		AlertDialog.Builder statusDialog = new AlertDialog.Builder(newContext);
		statusDialog.setTitle(getResources().getString(R.string.atencion));
    	statusDialog.setMessage(Html.fromHtml(mensaje));

	    statusDialog.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener() { 
	    	public void onClick(DialogInterface INTdialog, int which) { 
	    		INTdialog.cancel();
	    	}
	    });

	    statusDialog.show();
	}
    
    
    /** GOOGLE TTS **/
    
    /**
     * Método que se ejecuta al volver del reconocimiento de voz o de la comprobación de datos TTS
     */
	@Override
	public void	onActivityResult (int	requestCode, int resultCode, Intent data){
		// Two request codes arrive here: REQ_CODE_SPEECH_INPUT for voice recognition and 0 for the
		// TTS data check started by loadTTS.
		if(requestCode == REQ_CODE_SPEECH_INPUT){
			if (resultCode == RESULT_OK && null != data) {
	 
	                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	                
	                try{
	                	//rellenamos los numeros
	            		limpiarNumeros();
	            		//FORMATEAMOS EL RESULTADO
	                	ArrayList<String> numeros = CuponUtil.getNumeroSuperOnceFromTextVoice(result.get(0).toUpperCase());
	                	
	                	// More than six numbers fills all eleven fields; with seven to ten, get
	                	// throws once the list runs out and the catch shows the error dialog.
	                	// Example: eight numbers fill num1 to num8, then get(8) throws.
	                	if(numeros.size()>6){
	                		
	                		EditText edit = findViewById(R.id.num1);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(0)));		
	                		edit = findViewById(R.id.num2);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(1)));
	                		edit = findViewById(R.id.num3);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(2)));		
	                		edit = findViewById(R.id.num4);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(3)));	
	                		edit = findViewById(R.id.num5);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(4)));		
	                		edit = findViewById(R.id.num6);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(5)));
	                		edit = findViewById(R.id.num7);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(6)));		
	                		edit = findViewById(R.id.num8);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(7)));	
	                		edit = findViewById(R.id.num9);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(8)));		
	                		edit = findViewById(R.id.num10);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(9)));
	                		edit = findViewById(R.id.num11);		
	                		edit.setText(CuponUtil.normaliza(numeros.get(10)));	                		
	                	}
	                	
	                	
	                }
	                catch(Exception e){
	                	openSendStatusDialog(this.getResources().getString(R.string.codigoBarrasIncorrecto));
	                }
	                
	            }
		
		}
		else if (requestCode == 0 && resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
			try {
				// The engine is only built when the voice data check passes; onInit on this
				// activity then receives its status.
				myTTS = new TextToSpeech(this, this);
			} catch (Exception e) {
				openSendStatusDialog(this.getResources().getString(R.string.codigoBarrasIncorrecto));
			}
		}
		 
	}

    
    /** ADMOB AD & Interstitial **/
    
    protected void createInterstialAdmobAd() {
        try {
            // The loaded ad is stored and shown at once; a load failure is only logged and leaves
            // the previous reference in place.
            InterstitialAd.load(this, getResources().getString(R.string.intersticial_ad_unit_id),
                    CuponUtil.getAdRequestInstance(this),
                            new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // La referencia queda a null hasta que se carga un anuncio
                            interstitial = interstitialAd;
                            Log.w(TAG, "#ads #admob inter LOAD.");

                            // Cuando se muestre el intersticial, seteamos la ultima hora de mostrado
                            showInterstitialAdmobAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e(TAG, "#ads #admob inter FAIL. CODE " + loadAdError.toString());
                        }
                    });
            
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Error al crear interstitial", e);
        }
    }
    
    /**
     * Muestra el anuncio intersticial cargado previamente
     */
    protected void showInterstitialAdmobAd() {
        try {
            // interstitial stays null until a first load succeeds; after each show the current
            // time is stored in Prefs.
            if ( interstitial != null ) {
                interstitial.show(CheckSuperOnce.this);
                
                //Guardamos la hora de este ultimo anuncio intersticial
                Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
            }

        } catch (Exception e ) {
            Log.e(TAG, "Error en showInterstitialAdmobAd",e);
        }
    }
    
    /**
     * GOOGLE TEXT TO SPEECH
     */
    private void loadTTS(){
    	// Request code 0 ties this check to the TTS branch of onActivityResult.
    	try {
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			
			this.startActivityForResult(checkTTSIntent, 0);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
    }
    
    @Override
	public void onInit(int status) {		
		// Spanish is set only when the engine reports exactly LANG_AVAILABLE; otherwise the engine
		// keeps its default language.
		if (status == TextToSpeech.SUCCESS) {
			
			//Fijamos el idioma español si está disponible
			int result = myTTS.isLanguageAvailable(new Locale("es"));
			if (result == TextToSpeech.LANG_AVAILABLE) 
				myTTS.setLanguage(new Locale("es"));   
			
			//The TTS engine has been successfully started.
		} else if (status == TextToSpeech.ERROR) {
			//Initialization failed.
			Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * Holds the result text and the date passed through CuponUtil.normaliza; on click
     * CuponUtil.replaceTextToSpeak combines them and the result is spoken.
     */
    class SpeakOnClickListener implements DialogInterface.OnClickListener{   		
    		String textToSpeak;
    		String fecha;
    		
    		public SpeakOnClickListener(String textToSpeak, String fecha){
    			this.textToSpeak = textToSpeak;
    			this.fecha = CuponUtil.normaliza(fecha);
    		}
    		
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	    	speakWords(CuponUtil.replaceTextToSpeak(textToSpeak, fecha));    
    	    }
    }
    
    private void speakWords(String speech){
    	try {
	    	//Speaks the string using the specified queuing strategy and speech options.
	    	myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);		
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}    	
	}
    
    /**
     * CONNECTION MANAGER
     * 
     * @return SI HAY O NO CONECTIVIDAD
     */
    private boolean isNetworkConnected() {
    	// Only checks that an active network exists, without testing whether it is actually
    	// connected.
    	ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

    	if (networkInfo == null) return false;
    	return true;		
    }
    
    /**
     * Setting empty text fires the watchers with length 0, so no focus jumps happen while
     * clearing.
     */
    private void limpiarNumeros() {
		final EditText num1 = findViewById(R.id.num1);
        final EditText num2 = findViewById(R.id.num2);
        final EditText num3 = findViewById(R.id.num3);
        final EditText num4 = findViewById(R.id.num4);
        final EditText num5 = findViewById(R.id.num5);
        final EditText num6 = findViewById(R.id.num6);
        final EditText num7 = findViewById(R.id.num7);
        final EditText num8 = findViewById(R.id.num8);
        final EditText num9 = findViewById(R.id.num9);
        final EditText num10 = findViewById(R.id.num10);
        final EditText num11 = findViewById(R.id.num11);
		
		num1.setText("");
		num2.setText("");
		num3.setText("");
		num4.setText("");
		num5.setText("");
		num6.setText("");
		num7.setText("");
		num8.setText("");
		num9.setText("");
		num10.setText("");
		num11.setText("");
	}

	
	/** ASYNCH TASK GET SORTEOS **/
	
	static class GetSorteosTask extends AsyncTask<Void,Void,HashMap<String, String>>{
		
		/**
		 * A weak reference so the task does not keep a destroyed activity alive until it finishes.
		 */
		WeakReference<CheckSuperOnce> context;
		
		public GetSorteosTask(CheckSuperOnce activity) {
	        context = new WeakReference<>(activity);		 
	    }

	    @Override
	    protected void onPreExecute() {
	        // Uses the static dialog from the latest initDialog call.
	        dialogGetSorteos.setProgress(0);
	        dialogGetSorteos.setMax(100);
	        dialogGetSorteos.show();
	    }


		@Override
		protected HashMap<String, String> doInBackground(Void... v) {
			// If the first parser throws, a SorteosParser built without arguments is tried; if
			// both fail the empty map is returned and setSorteosSpinner turns it into the error
			// dialog.
			if(isCancelled()) return null;
			HashMap<String, String> sorteos = new HashMap<String, String>();
			SorteosParser parser = new SorteosParser("http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaSuper.cfm");
			try {
				sorteos = parser.parse();
			} 
			catch (Exception e2) {
				//No obtengo los sorteos, los cojo del parser antiguo
				parser = new SorteosParser();
				try {
					sorteos = parser.parse();
				} 
				catch(Exception e) {}
			}
				
			return sorteos;
		}
		
		@Override
	    protected void onPostExecute(HashMap<String, String> sorteos) {
	        // When the activity is gone or finishing, the dialog is not dismissed and orientation
	        // is not restored.
	        final CheckSuperOnce activity = context.get();
	        if (activity != null) {
	            if (!activity.isFinishing()) {
	            	dialogGetSorteos.dismiss();
	            	Log.d(TAG, "onPostExecute refresh");
	            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    			activity.setSorteosSpinner(sorteos);
	            }
	        }	        
	    }
	}
    
    /**
     *
     * VOZ A TEXTO
     * 
     *
     */
    
    /**
     * Vista desde la que lanzar la conversion voz a texto
     */
    protected void loadSpeechToText() {
    	
        /* Cargamos el botón de voz */
        mSpeakBtn = findViewById(R.id.btnSpeak);

        // Runs after the saved numbers are restored, so the speak button ends up focused
        // regardless of the focus jumps those values caused.
        mSpeakBtn.requestFocus();
        
        /* Preparamos el Listener del botón */
        mSpeakBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                startVoiceInput();
           }
        });
    }

    /**
     * Voice recognition input
     */
    private void startVoiceInput() {
    	try{
	        // Free-form Spanish recognition; results return to onActivityResult under
	        // REQ_CODE_SPEECH_INPUT, and a device without a recognizer only produces a log entry.
	        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);	
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es");
	        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "es");
	        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga los Números");
	        startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
    	}
    	 catch (Exception e) {
	        Log.e(TAG, e.getMessage());
	    }
    }
    
    /**
	 * Al destruir la actividad cerramos el dialog y paramos el TTS
	 */
	@Override
	protected void onDestroy() {
		// Stopping and shutting down the engine releases its resources before the activity goes
		// away.
		if(dialog != null) dialog.dismiss();
		
		//Para el TTS
		if(myTTS != null){
			myTTS.stop();
			myTTS.shutdown();
		}
		
		super.onDestroy();
	}

}
