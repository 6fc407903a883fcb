/*
 * Screen that checks a three-digit combination against a chosen draw. onCreate fills the draw
 * spinner from local data, sets up three single-digit fields that move focus forward as each is
 * filled, and restores the last checked combination. It then starts voice input and a
 * text-to-speech data check; both report back through onActivityResult, told apart by request
 * code. On send, the draw label picked in the spinner is mapped to its value through SorteosMap
 * and handed with the digits to CheckTriplexTask, and the combination is saved for the next visit.
 * openSendStatusDialog sorts a result message by its wording into win, no-win or other, and may
 * ring, offer a spoken readout and load an interstitial ad.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import once.elcupon.data.SorteosParser;
import once.elcupon.util.CuponUtil;
import once.elcupon.util.InputFilterMinMax;

public class CheckTriplex extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener {

	private static final String TAG = "CheckTriplex";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * Created in initDialog and handed to CheckTriplexTask on each send. Because it is static,
	 * each new instance of the activity replaces it, and onDestroy dismisses whichever one is
	 * current.
	 */
	private static ProgressDialog dialog;

	// Spinner
	public static ProgressDialog dialogGetSorteos;
	/**
	 * Spinner labels, rebuilt from SorteosMap's keys in setSorteosSpinner and then ordered with
	 * comp.
	 */
	private String[] SorteosKey;
	/**
	 * Maps each spinner label to the draw value sent to CheckTriplexTask. It stays null until
	 * setSorteosSpinner receives a non-empty map.
	 */
	private HashMap<String, String> SorteosMap;
	// Sorts draw names by their value (from the 4th character on), descending
	private Comparator<String> comp = new Comparator<String>() {
		public int compare(String a, String b) {
			// Each value needs at least three characters and each label must be in the map, or
			// this throws. The rest of each value is compared as text, not as a number, and b
			// comes before a to get descending order. Example: rests "9" and "10" compare as text,
			// so "9" sorts first.
			String aValue = SorteosMap.get(a).substring(3);
			String bValue = SorteosMap.get(b).substring(3);
			return bValue.compareTo(aValue);
		}
	};
	/**
	 * Shown when the draw list comes back empty and when any exception escapes onClick.
	 */
	private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexión. Intentelo de nuevo más tarde";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before initDialog, loadBanner and the findViewById calls below,
		// which all look up views from it.
		setContentView(R.layout.checktriplex);

		initDialog();
		loadBanner();

		// getActionBar returns null when the theme has no action bar; the NullPointerException is
		// logged and setup goes on.
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

		// Fills the spinner before the send button can read its selection.
		loadSorteos();

		View boton_enviar = findViewById(R.id.send_button);
		boton_enviar.setOnClickListener(this);

		View boton_borrar = findViewById(R.id.clear_button);
		boton_borrar.setOnClickListener(this);
		// Auto-switch between fields
		final EditText num1 = findViewById(R.id.num1);
		final EditText num2 = findViewById(R.id.num2);
		final EditText num3 = findViewById(R.id.num3);
		final Button send_button = findViewById(R.id.send_button);

		num1.setFilters(new InputFilter[] { new InputFilterMinMax(0, 9) });
		num1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// MAX_LENGTH is 1, so one character in num1 moves focus to num2. Deleting back to
				// empty does not move focus back.
				if (s.length() == MAX_LENGTH) {
					num2.requestFocus(View.FOCUS_DOWN);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		num2.setFilters(new InputFilter[] { new InputFilterMinMax(0, 9) });
		num2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == MAX_LENGTH) {
					num3.requestFocus(View.FOCUS_DOWN);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		num3.setFilters(new InputFilter[] { new InputFilterMinMax(0, 9) });
		num3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == MAX_LENGTH) {
					// The last field hands focus to the send button rather than to another field.
					send_button.requestFocus(View.FOCUS_DOWN);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		// Restores the last checked combination in its stored order, which is the ticket's. i
		// advances only on a non-empty entry, so an empty entry never uses up a field and entries
		// past the third are ignored. Example: stored ["", "7", "3"]; "" clears num1, "7" then
		// fills num1 and "3" fills num2.
		String lastTriplex = Prefs.getLastTriplex(CheckTriplex.this);
		String[] split = CuponUtil.stringToArray(lastTriplex);
		// Field index, 1 to 3, used by the switch below.
		int i = 1;
		for (String s : split) {
			switch (i) {
			case 1:
				num1.setText(s);
				break;
			case 2:
				num2.setText(s);
				break;
			case 3:
				num3.setText(s);
				break;
			}
			if (s != null && !s.isEmpty()) {
				i++;
			}
		}

		// Set up after the fields are restored; loadSpeechToText gives focus to the speak button.
		loadSpeechToText();

		// Starts the voice-data check. Its answer arrives in onActivityResult with request code 0,
		// and only then is the engine created.
		loadTTS();
		
	}

	/**
	 * Neither dialog can be cancelled by the user, so each stays up until code dismisses it.
	 */
	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Comprobando...");
		dialog.setCancelable(false);
		dialogGetSorteos = new ProgressDialog(this);
		dialogGetSorteos.setMessage("Obteniendo Sorteos...");
		dialogGetSorteos.setCancelable(false);
	}

	// [START click handlers]

	// manage click on buttons
	public void onClick(View v) {
		// If the draw list was empty, SorteosMap is still null. The lookup on send then throws,
		// and the catch at the end shows SEND_ERROR_CONNECT.
		try {
			final EditText num1 = findViewById(R.id.num1);
			final EditText num2 = findViewById(R.id.num2);
			final EditText num3 = findViewById(R.id.num3);
			final Spinner selectSorteo = findViewById(R.id.selectSorteo);

			switch (v.getId()) {
			case R.id.send_button:
				String n1 = CuponUtil.transformarNumero1D(num1.getText()
						.toString());
				String n2 = CuponUtil.transformarNumero1D(num2.getText()
						.toString());
				String n3 = CuponUtil.transformarNumero1D(num3.getText()
						.toString());
				String[] nums = { n1, n2, n3 };
				Log.i(TAG,
						"### contarRellenos(nums) " + CuponUtil.contarRellenos(nums) + " " + n1
								+ " " + n2 + " " + n3);
				// Send goes ahead only when contarRellenos reports 3 for the converted digits;
				// otherwise the required-fields dialog opens.
				if (CuponUtil.contarRellenos(nums) < 3) {
					openCamposObligatoriosDialog();
				} else {
					// The spinner shows a label, but the task receives the mapped value, which is
					// passed both to the constructor and as the first execute argument.
					String sorteo = SorteosMap.get(selectSorteo
							.getSelectedItem().toString());
					// With no active network, no task starts and only the error dialog is shown.
					if (isNetworkConnected()) {
						new CheckTriplexTask(CheckTriplex.this, dialog, sorteo)
								.execute(sorteo, n1, n2, n3);
					} else {
						openSendStatusDialog(
								getString(R.string.errorConexion), null);
					}
					// Runs whether or not the task started, so even an offline attempt is restored
					// on the next onCreate.
					Prefs.setLastTriplex(CheckTriplex.this, nums);
				}
				break;
			case R.id.clear_button:
				num1.setText("");
				num2.setText("");
				num3.setText("");

				// Clears the fields, then focuses num1 and asks for the soft keyboard so entry can
				// start again; any failure here is only logged.
				try {
					num1.setFocusableInTouchMode(true);
					num1.requestFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(num1, InputMethodManager.SHOW_IMPLICIT);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			openSendStatusDialog(SEND_ERROR_CONNECT);
		}
	}

	// [END click handlers]

	// Google Ads
	private void loadBanner() {
		loadAdmobBanner();
	}

	private void loadAdmobBanner() {
		AdView adView = this.findViewById(R.id.adView3);
		// The ad request comes from CuponUtil, shared with the interstitial below.
		adView.loadAd(CuponUtil.getAdRequestInstance(CheckTriplex.this));
	}

	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_check_triplex, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// FLAG_ACTIVITY_CLEAR_TOP goes back to an existing CuponActivity in the task,
			// finishing the activities above it. menu_inicio, by contrast, always starts a new
			// one.
			Intent intent = new Intent(this, CuponActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_vota:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
			startActivity(i);
			break;
		case R.id.menu_inicio:
			startActivity(new Intent(this, CuponActivity.class));
			break;
		case R.id.menu_exit:
			// Sends the whole task to the background; this activity is not finished.
			moveTaskToBack(true);
			break;
		case R.id.menu_cupon:
			startActivity(new Intent(this, CheckCupon.class));
			break;
		case R.id.menu_eurojackpot:
			startActivity(new Intent(this, CheckEurojackpot.class));
			break;
		case R.id.menu_midia:
			startActivity(new Intent(this, CheckMiDia.class));
			break;
		case R.id.menu_superOnce:
			startActivity(new Intent(this, CheckSuperOnce.class));
			break;
		case R.id.menu_info:
			startActivity(new Intent(this, Info.class));
			break;
		}

		// Returns true for every item, including ids not listed.
		return true;
	}

	// dialogs
	class SpeakOnClickListener implements DialogInterface.OnClickListener {
		String textToSpeak;
		String fecha;

		public SpeakOnClickListener(String textToSpeak, String fecha) {
			this.textToSpeak = textToSpeak;
			// The date is normalized once, here, not on every click.
			this.fecha = CuponUtil.normaliza(fecha);
		};

		public void onClick(DialogInterface dialog, int whichButton) {
			speakWords(CuponUtil.replaceTextToSpeak(textToSpeak, fecha));
		}
	}

	public void openSendStatusDialog(String message) {
		// With a null date, no speak button is added.
		openSendStatusDialog(message, null);
	}

	public void openSendStatusDialog(String message, String fecha) {
		// Starts an interstitial load on every call. Its callback shows the ad as soon as it
		// loads, so the ad can open over this dialog.
		createInterstialAdmobAd();

		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getResources().getString(R.string.tituloInfoPremios));
		boolean premiado = false;

		// Sorting is by substring match, and the win phrases are tested first. A message
		// containing "está premiado con" gets the win title, the rate button and the ringtone; one
		// containing "no está premiad" falls to the second branch.
		if (message.contains("obtenido un premio")
				|| message.contains("está premiado con")) {
			builder.setTitle(getResources().getString(R.string.tituloPremiado));
			builder.setMessage(Html.fromHtml("<Big><b>" + message
					+ "</b><p/>"
					+ getResources().getString(R.string.tituloInformativo)
					+ "</Big>"));
			premiado = true;
		} else if (message.contains("no ha sido premiad")
				|| message.contains("no ha resultado premiad")
				|| message.contains("no está premiad")) {
			builder.setTitle(getResources().getString(R.string.tituloNoPremiado2));
			builder.setMessage(Html.fromHtml("<Big><b>" + message
					+ "</b><p/>"
					+ getResources().getString(R.string.tituloInformativo)
					+ "</Big>"));
			premiado = false;
		} else {
			// Any other message, such as a connection error, gets a neutral title and no
			// informative footer.
			builder.setTitle(getResources().getString(R.string.tituloOtro));
			builder.setMessage(Html.fromHtml("<Big><b>" + message	+ "</b><p/></Big>"));
			premiado = false;
		}

		if (premiado) {	
			// The rate button is offered only on a win.
			builder.setNeutralButton(
				Html.fromHtml("<Big><b>PUNTÚE</b></Big>"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
						startActivity(i);
					}
				});
		}
		
		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

		// Callers in this file pass no date, so the speak button appears only when another class
		// passes one.
		if (fecha != null) {
			builder.setNegativeButton(Html.fromHtml("<Big><b>ESCUCHÉ</b></Big>"),
				new SpeakOnClickListener(message, fecha));
		}

		if (premiado){
			Ringtone r;
			// Plays the default notification sound. If that fails, the error is logged and the
			// dialog is still shown.
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				r.play();
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}

		builder.show();
	}

	protected void openNumsRepetidosDialog() {
		openERRORDialog("<Big>Sus combinación contiene valores repetidos. Revise sus números e inténtelo de nuevo.</Big>");
	}	

	protected void openCamposObligatoriosDialog() {
		openERRORDialog("<Big>Debe rellenar los 3 digitos. Revise su combinación e inténtelo de nuevo.</Big>");
	}
	
	/**
	 * The message is parsed as HTML, so callers wrap it in tags such as Big.
	 */
	protected void openERRORDialog(String message) {		
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getResources().getString(R.string.atencion));

		builder.setMessage(Html.fromHtml(message));

		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.show();
	}

	/**
	 * Being static, the task reaches the activity only through a WeakReference, so a finished
	 * activity is not held in memory. The progress dialog is reached through the static field.
	 */
	static class GetSorteosTask extends AsyncTask<Void, Void, HashMap<String, String>> {
		WeakReference<CheckTriplex> context;

		public GetSorteosTask(CheckTriplex context) {
			this.context = new WeakReference<CheckTriplex>(context);
		}

		@Override
		protected void onPreExecute() {
			dialogGetSorteos.setProgress(0);
			dialogGetSorteos.setMax(100);
			dialogGetSorteos.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... arg0) {
			// A task cancelled before it starts returns null. AsyncTask then calls onCancelled
			// instead of onPostExecute.
			if (!isCancelled()) {
				HashMap<String, String> result = new HashMap<String, String>();
				String url = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaloto.cfm";
				SorteosParser sp = new SorteosParser(url);
				// Tries the parser at the fixed address first and, on any exception, the parser's
				// default source. If both throw, result is still the empty map, which
				// setSorteosSpinner reports as a connection error.
				try {
					result = sp.parse();
				} catch (Exception e) {
					// fall back to the parser's default source
					try {
						sp = new SorteosParser();
						result = sp.parse();
					} catch (Exception e2) {
					}
				}
				return result;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, String> sorteos) {
			CheckTriplex parent = context.get();
			// Returns early when the activity has been garbage-collected or is finishing, so no
			// views are touched.
			if (parent == null || parent.isFinishing()) {
				return;
			}

			dialogGetSorteos.dismiss();
			Log.d(TAG, "onPostExecute refresh");
			// Lifts the portrait lock set in throwTaskGetSorteos.
			parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			parent.setSorteosSpinner(sorteos);
		}
	}

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Spinner selectSorteo = (Spinner) CheckTriplex.this
					.findViewById(R.id.selectSorteo);
			String selected = selectSorteo.getSelectedItem().toString();
			String value = SorteosMap.get(selected);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private void setSpinnerContentAndListener() {
		Spinner spinner = this.findViewById(R.id.selectSorteo);

		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SorteosKey);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// comp reads SorteosMap, which is why setSorteosSpinner assigns the map before calling
		// this method.
		aa.sort(comp);
		spinner.setAdapter(aa);
		spinner.setOnItemSelectedListener(spinnerListener);
	}

	private void loadSorteos() {
		// Local draw list; no network is involved.
		HashMap<String, String> sorteos = CuponUtil.getSorteosDoblesTriplexYSuperonce();
		setSorteosSpinner(sorteos);
	}

	private void throwTaskGetSorteos() {
		// Portrait is locked while the fetch runs, and onPostExecute returns the screen to sensor
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		new GetSorteosTask(CheckTriplex.this).execute();
	}

	public void setSorteosSpinner(HashMap<String, String> sorteos) {
		// An empty map leaves the previous map and spinner untouched; on the first load,
		// SorteosMap stays null.
		if(sorteos.size()==0){
			openSendStatusDialog(SEND_ERROR_CONNECT);
			return;
		} 
		SorteosMap = sorteos;
		SorteosKey = new String[sorteos.size()];

		// toArray fills the presized array with the map's keys, in the map's own order; the
		// spinner sorts them afterwards.
		SorteosKey = sorteos.keySet().toArray(SorteosKey);

		setSpinnerContentAndListener();
	}

	// ////////////////////////////////
	private static final int MAX_LENGTH = 1;

	// Receive activity result method
	@Override
	public void onActivityResult(int request_code, int result_code,
			Intent i) {

		// Two results come here: voice input under REQ_CODE_SPEECH_INPUT and the text-to-speech
		// data check under code 0.
		if (request_code == REQ_CODE_SPEECH_INPUT) {
			if (result_code == RESULT_OK && null != i) {
				try {
					ArrayList<String> text = i.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only the first recognition result is used, uppercased before parsing. If
					// fewer than three numbers are found, get(2) throws, and the catch shows an
					// error dialog.
					String result = text.get(0).toUpperCase();
					ArrayList<String> nums = CuponUtil.getNumeroTriplexFromTextVoice(result);
					((EditText)findViewById(R.id.num1)).setText(CuponUtil.normaliza(nums.get(0)));
					((EditText) findViewById(R.id.num2)).setText(CuponUtil.normaliza(nums.get(1)));
					((EditText) findViewById(R.id.num3)).setText(CuponUtil.normaliza(nums.get(2)));
				} catch (Exception e) {
					openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
				}
			}
		} else if (request_code == 0 && result_code == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			try {
				// Request code 0 is the TTS data check from loadTTS. The engine is created only
				// then, so myTTS stays null when voice data is missing.
				myTTS = new TextToSpeech(this, this);
			} catch (Exception e) {
				openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
			}
		}

	}
	
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when any network is active; the server itself is not contacted.
		return cm.getActiveNetworkInfo() != null;
	}

	// ## INTERSTITIAL ADMOB
	private InterstitialAd interstitial;
	
	protected void createInterstialAdmobAd() {
		try {
			// Loads asynchronously. A missing ad unit string is caught here, and a load failure is
			// only logged from the callback.
			InterstitialAd.load(this,
				getResources().getString(R.string.intersticial_ad_unit_id),
					CuponUtil.getAdRequestInstance(this),
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError adError) {
							Log.e(TAG, "#ads #admob inter FAIL. CODE "+ adError.toString());
						}
					@Override
						public void onAdLoaded(InterstitialAd ad) {
							interstitial = ad;
							Log.w(TAG, "#ads #admob inter LOAD.");
							showInterstitialAdmobAd();
						}
					});
		} catch (Resources.NotFoundException e1) {
			Log.e(TAG,"Error al crear interstitial", e1);
		}
	};

	/**
	 * Does nothing until an ad has loaded. After showing one, it stores the current time through
	 * Prefs.
	 */
	protected void showInterstitialAdmobAd() {
				try {
					if (interstitial != null){
						interstitial.show(this);
						Prefs.setLastInterstitialAd(CheckTriplex.this,System.currentTimeMillis());
					}
				} catch (Exception e) {
					Log.e(TAG,"Error en showInterstitialAdmobAd", e);
				}
	}

	// ## TEXT TO SPEACH
	
	private TextToSpeech myTTS;

	private void loadTTS() {
		try {
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// Asks the engine whether voice data is installed, under request code 0.
			startActivityForResult(checkTTSIntent, 0);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	@Override
	public void onInit(int initStatus) {
		if (initStatus == TextToSpeech.SUCCESS) {
			// Spanish is set only when the result is exactly LANG_AVAILABLE. Results such as
			// LANG_COUNTRY_AVAILABLE leave the engine's default language in place.
			if (myTTS.isLanguageAvailable(new Locale("es")) == TextToSpeech.LANG_AVAILABLE)
				myTTS.setLanguage(new Locale("es"));
		} else if (initStatus == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...",
					Toast.LENGTH_LONG).show();
		}
	}

	private void speakWords(String speech) {
		try {
			// QUEUE_FLUSH drops any speech still in progress. If the data check failed, myTTS is
			// null, and the exception is caught and logged.
			myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

	}
	
	// ## SPEECH TO TEXT
	private static final int REQ_CODE_SPEECH_INPUT = 100;
	private ImageButton mSpeakBtn;

	// ## SPEECH TO TEXT
	protected void loadSpeechToText() {
		mSpeakBtn = findViewById(R.id.btnSpeak);
		mSpeakBtn.requestFocus();
		mSpeakBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVoiceInput();
			}
		});
	}

	private void startVoiceInput() {
		try {
			// Asks for free-form Spanish recognition. The answer comes to onActivityResult under
			// REQ_CODE_SPEECH_INPUT, and a device with no recognizer throws, which is logged.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Diga el Número");
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {

		// Dismissing the shared progress dialog keeps it from outliving the window it was created
		// for.
		if (dialog != null)
			dialog.dismiss();

		if (myTTS != null) {
			myTTS.stop();
			// shutdown releases the engine once the activity goes away.
			myTTS.shutdown();
		}

		super.onDestroy();
	}

}
