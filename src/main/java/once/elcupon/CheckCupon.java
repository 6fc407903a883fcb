/*
 * Lets the user check a lottery coupon (a five-digit number plus a three-digit series) against a
 * draw picked from a spinner, with the number typed, spoken or read from a barcode. onCreate fills
 * the spinner from CuponUtil.getSorteos, where SorteosMap maps each shown key to the draw value
 * that is sent. It also restores the last saved combination. The send path pads the fields, saves
 * them and starts CheckCuponTask with the draw value, number, series, two flags and CSRFParam.
 * Results come back as text through openSendStatusDialog, which sorts them by wording. The two
 * static progress dialogs are rebuilt on each onCreate and shared with the nested AsyncTasks,
 * which reach the activity only through a WeakReference.
 */
package once.elcupon;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import once.elcupon.data.CSRFParamParser;
import once.elcupon.data.SorteosParser;
import once.elcupon.util.CuponUtil;

public class CheckCupon extends Activity implements TextToSpeech.OnInitListener, OnClickListener {

	private static final String TAG = "CheckCupon";

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * Maps each spinner label to its draw value; it stays null until setSorteosSpinner receives a
	 * non-empty map.
	 */
	private HashMap<String, String> SorteosMap;
	/**
	 * Labels backing the spinner adapter, taken from SorteosMap's key set.
	 */
	private String[] SorteosKey;

	/**
	 * Static so the static nested tasks can show and dismiss them; initDialog replaces both on
	 * every onCreate, so they always belong to the newest activity instance.
	 */
	private static ProgressDialog dialog;
	private static ProgressDialog dialogGetSorteos;
	/**
	 * Passed as the last task argument; it holds whatever setCSRFParam last stored and is null
	 * until then.
	 */
	private String CSRFParam;

	private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexión. Intentelo de nuevo más tarde";

	private static final String PREF_NUMERO = "NUMERO";
	private static final String PREF_SERIE = "SERIE";
	private static final String PREF_LAPAGA = "LAPAGA";

	/**
	 * Created only in onActivityResult once the TTS data check passes.
	 */
	private TextToSpeech myTTS;
	private InterstitialAd interstitial;

	private ImageButton mSpeakBtn;

	/**
	 * Restores the saved fields before the TextWatchers are attached, so restoring a full
	 * five-digit number does not move focus. loadSpeechToText runs near the end and gives focus to
	 * the speak button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkcupon);
		enableHomeButtonOnActionBar();
		initDialog();
		loadAdmobBanner();

		loadSorteos();

		final View sendButton = findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);

		final View clearButton = findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);

		String numero = getPreferences(MODE_PRIVATE).getString(PREF_NUMERO, "");
		String serie = getPreferences(MODE_PRIVATE).getString(PREF_SERIE, "");
		boolean checkPaga = getPreferences(MODE_PRIVATE).getBoolean(PREF_LAPAGA, false);

		final EditText inputNumero = findViewById(R.id.inputNumero);
		inputNumero.setText(numero);

		final EditText inputSerie = findViewById(R.id.inputSerie);
		inputSerie.setText(serie);

		final CheckBox inputLaPaga = findViewById(R.id.checkLaPaga);
		inputLaPaga.setChecked(checkPaga);

		inputNumero.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires when the number reaches exactly five characters, including when
				// validarLongitud writes a padded value, and moves focus to the series field.
				if (s.length() == 5) {
					inputSerie.requestFocus(View.FOCUS_DOWN);
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		inputSerie.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same auto-advance for the series: at three characters focus goes to the send
				// button.
				if (s.length() == 3) {
					sendButton.requestFocus(View.FOCUS_DOWN);
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		loadSpeechToText();
		loadTTS();
		createInterstialAdmobAd();
	}

	private void enableHomeButtonOnActionBar() {
		try {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Comprobando...");
		dialog.setCancelable(false);
		dialogGetSorteos = new ProgressDialog(this);
		dialogGetSorteos.setMessage("Obteniendo Sorteos...");
		dialogGetSorteos.setCancelable(false);
	}

	/**
	 * Every click pads the fields before the switch, so the scan button also zero-fills what was
	 * typed. If no draws were loaded, the spinner has no selected item and the toString call
	 * throws. That exception, and any other, ends in the SEND_ERROR_CONNECT dialog.
	 */
	@Override
	public void onClick(View v) {

		try {
			Spinner spinnerSorteo = findViewById(R.id.selectSorteo);

			EditText inputNumero = findViewById(R.id.inputNumero);
			EditText inputSerie = findViewById(R.id.inputSerie);
			CheckBox inputLaPaga = findViewById(R.id.checkLaPaga);

			CheckBox checkCuponazoXXL = findViewById(R.id.cuponazoXXL);

			String numero = inputNumero.getText().toString();
			String serie = inputSerie.getText().toString();
			boolean laPaga = inputLaPaga.isChecked();
			// The checkbox states are read whatever their visibility; showAndHideExtraControles
			// only hides them.
			String laPagaFlag = (laPaga) ? "1" : "0";

			String extraType = "0";
			if (checkCuponazoXXL.isChecked()) {
				// The Cuponazo XXL box sends extra type "2"; otherwise "0" is sent.
				extraType = "2";
			}

			String selectedSorteoKey = spinnerSorteo.getSelectedItem().toString();
			String selectedSorteoVal = SorteosMap.get(selectedSorteoKey);

			// validarLongitud writes the zero-padded values into the fields; they are read back.
			validarLongitud(numero, serie);
			numero = inputNumero.getText().toString();
			serie = inputSerie.getText().toString();

			switch (v.getId()) {
			case R.id.clear_button:
				openIntegratorScan();
				break;
			case R.id.send_button:
				// The padded values are stored, so a typed "7" is restored as "00007" next time.
				saveCombinacion(numero, serie, inputLaPaga.isChecked());
				if (isNetworkConnected()) {
					new CheckCuponTask(this, dialog, selectedSorteoVal).execute(new String[] { selectedSorteoVal,
							numero, serie, laPagaFlag, extraType, CSRFParam });
				} else {
					openSendStatusDialog(getString(R.string.errorConexion));
				}
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			openSendStatusDialog(SEND_ERROR_CONNECT);
		}
	}

	private void loadAdmobBanner() {
		AdView mAdView = findViewById(R.id.adView3);
		AdRequest adRequest = CuponUtil.getAdRequestInstance(this);
		mAdView.loadAd(adRequest);
	}

	/*
	 * ################### MENU ###################
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates menu_check; each item is routed in onOptionsItemSelected.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_check, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both home and menu_inicio behave like Back. menu_exit only moves the task to the
		// background. Unknown ids still report the event as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			goHome();
			return true;
		case R.id.menu_clear:
			clearUI();
			return true;
		case R.id.menu_escaner:
			openIntegratorScan();
			return true;
		case R.id.menu_triplex:
			startActivity(new Intent(this, CheckTriplex.class));
			return true;
		case R.id.menu_speak:
			startVoiceInput();
			return true;
		case R.id.menu_info:
			startActivity(new Intent(this, Info.class));
			return true;
		case R.id.menu_exit:
			moveTaskToBack(true);
			return true;
		case R.id.menu_eurojackpot:
			startActivity(new Intent(this, CheckEurojackpot.class));
			return true;
		case R.id.menu_inicio:
			goHome();
			return true;
		case R.id.menu_superOnce:
			startActivity(new Intent(this, CheckSuperOnce.class));
			return true;
		case R.id.menu_midia:
			startActivity(new Intent(this, CheckMiDia.class));
			return true;
		case R.id.menu_vota:
			openVote();
			return true;
		default:
			return true;
		}
	}

	/*
	 * ################### DIALOGS ###################
	 */
	public void openSendStatusDialog(String message) {
		// Single-argument form: no date, so the dialog gets no speak button.
		openSendStatusDialog(message, null);
	}

	/**
	 * Chooses the title by matching phrases in the result text, checked in order. The winning test
	 * uses a lowercased copy for its first phrase and is case-sensitive for the second. A winning
	 * result adds a rating button and plays the default notification sound. A non-null fecha adds
	 * a button that reads the result aloud.
	 */
	public void openSendStatusDialog(String message, String fecha) {
		boolean premiado = false;

		Context ctx = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(getResources().getString(R.string.tituloInfoPremios));

		// Checked before the losing phrases, so a text that matches both sets is shown as a win.
		if (message.toLowerCase().contains("ha obtenido un premio") || message.contains("está premiado con")) {
			builder.setTitle(getResources().getString(R.string.tituloPremiado));
			builder.setMessage(Html.fromHtml("<Big><b>" + message + "</b><p/>"
					+ getResources().getString(R.string.tituloInformativo) + "</Big>"));
			premiado = true;

		} else if (message.contains("no ha resultado premiado") || message.contains("no está premiado")) {
			builder.setTitle(getResources().getString(R.string.tituloNoPremiado));
			builder.setMessage(Html.fromHtml("<Big><b>" + message + "</b><p/>"
					+ getResources().getString(R.string.tituloInformativo) + "</Big>"));
		} else {
			// Any other text, such as an error message, gets the neutral title and no
			// informational footer.
			builder.setTitle(getResources().getString(R.string.tituloOtro));
			builder.setMessage(Html.fromHtml("<Big><b>" + message + "</b><p/></Big>"));
		}

		if (premiado) {
			builder.setNeutralButton(Html.fromHtml("<Big><b>PUNTÚE</b></Big>"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							openVote();
						}
					});
		}

		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		if (fecha != null) {
			builder.setNegativeButton(Html.fromHtml("<Big><b>ESCUCHÉ</b></Big>"),
					new SpeakOnClickListener(message, fecha));
		}

		if (premiado) {
			// Sound failures are only logged so the dialog still shows.
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				r.play();
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}

		builder.show();

	}

	/*
	 * ################### VALIDACION ###################
	 */

	public boolean validarLongitud(String numero, String serie) {

		// Left-pads with zeros: numero "42" becomes "00042" and serie "5" becomes "005". Longer
		// values are written back unchanged, and the result is always true.
		while (numero.length() < 5) {
			numero = "0".concat(numero);
		}

		while (serie.length() < 3) {
			serie = "0".concat(serie);
		}
		((EditText) findViewById(R.id.inputNumero)).setText(numero);
		((EditText) findViewById(R.id.inputSerie)).setText(serie);

		return true;
	}

	/*
	 * ################### SPINNER SORTEO ###################
	 */
	private void setSpinnerContentAndListener() {
		// Both SorteosMap and SorteosKey must be set before this runs, because the comparator
		// looks every label up in the map.
		final Spinner spinnerSorteo = findViewById(R.id.selectSorteo);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				SorteosKey);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter.sort(comp);

		spinnerSorteo.setAdapter(adapter);
		spinnerSorteo.setOnItemSelectedListener(spinnerListener);
	}

	// Sorts the draws in descending order of their value without the 3-character prefix
	private Comparator<String> comp = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			// Each label must be a key of SorteosMap and its value must have at least three
			// characters, or substring throws. Plain string comparison is used, so suffix "9"
			// sorts before "12".
			String lhs_sort = SorteosMap.get(lhs);
			String rhs_sort = SorteosMap.get(rhs);
			lhs_sort = lhs_sort.substring(3);
			rhs_sort = rhs_sort.substring(3);
			return rhs_sort.compareTo(lhs_sort);
		}
	};

	private OnItemSelectedListener spinnerListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Re-reads the selection from the spinner and shows or hides the La Paga and Cuponazo
			// XXL boxes for the chosen draw's day.
			Spinner spinnerSorteo = findViewById(R.id.selectSorteo);
			String selectedSorteoKey = spinnerSorteo.getSelectedItem().toString();
			String selectedSorteoVal = SorteosMap.get(selectedSorteoKey);
			showAndHideExtraControles(selectedSorteoVal);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};


	private void showAndHideExtraControles(String selectedSorteoVal) {
		// Monday to Thursday show only La Paga, Friday shows only Cuponazo XXL, and any other day
		// hides both. INVISIBLE keeps the boxes' layout space.
		int dayOfWeek = CuponUtil.getDayOfWeek(selectedSorteoVal);
		CheckBox checkLaPaga = findViewById(R.id.checkLaPaga);
		CheckBox checkCuponazoXXL = findViewById(R.id.cuponazoXXL);
		if (dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY) {
			checkLaPaga.setVisibility(View.VISIBLE);
			checkCuponazoXXL.setVisibility(View.INVISIBLE);
		} else if (dayOfWeek == Calendar.FRIDAY) {
			checkLaPaga.setVisibility(View.INVISIBLE);
			checkCuponazoXXL.setVisibility(View.VISIBLE);
		} else {
			checkLaPaga.setVisibility(View.INVISIBLE);
			checkCuponazoXXL.setVisibility(View.INVISIBLE);
		}

	}

	private void loadSorteos() {
		// The draw list comes from CuponUtil here without a network task; setSorteosSpinner
		// handles the empty case.
		HashMap<String, String> sorteos = CuponUtil.getSorteos(null, Prefs.getSorteoExtra(this));
		setSorteosSpinner(sorteos);

		Spinner spinner = findViewById(R.id.selectSorteo);

		// Runs after setSorteosSpinner, so the selection indexes the sorted adapter.
		if (CuponUtil.isNewYear()) {
			spinner.setSelection(0);
		} else if (CuponUtil.isJanuary()) {
			int day = CuponUtil.getDay();
			// In January (but not on the day isNewYear reports) the 1 January draw stays selected:
			// the list is newest first, one day a row, so on day 5 it is index 4.
			spinner.setSelection(day - 1);
		}
	}

	/**
	 * Portrait is locked while the progress dialog is up; GetSorteosTask sets the sensor
	 * orientation back when it finishes.
	 */
	private void throwTaskGetSorteos() {
		// Evitar rotación de pantalla problemas con dialog
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GetSorteosTask task = new GetSorteosTask(this);
		task.execute();
	}

	private void throwTaskGetCSRFParam() {
		// Evitar rotación de pantalla problemas con dialog
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GetCSRFParamTask task = new GetCSRFParamTask(this);
		task.execute();
	}

	private void setSorteosSpinner(HashMap<String, String> sorteos) {
		// An empty map shows the connection error and applies the control rule to "ORD".
		// SorteosMap keeps its previous value.
		if (sorteos.size() == 0) {
			openSendStatusDialog(SEND_ERROR_CONNECT);
			showAndHideExtraControles("ORD");
			return;
		}

		SorteosMap = sorteos;
		SorteosKey = new String[SorteosMap.size()];
		// Key-set order is that of the HashMap; setSpinnerContentAndListener then sorts the
		// adapter.
		SorteosKey = SorteosMap.keySet().toArray(SorteosKey);

		setSpinnerContentAndListener();

		// Applies the day rule right away, before any selection event arrives.
		showAndHideExtraControles(SorteosMap.get(SorteosKey[0]));
	}

	public void setCSRFParam(String csrfParam) {
		CSRFParam = csrfParam;
	}

	/*
	 * ################### SCAN ###################
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Three kinds of result arrive here: speech recognition, barcode scan, and the request
		// code 0 started by loadTTS.
		if (requestCode == REQ_CODE_SPEECH_INPUT) {
			// SpeechToText
			if (resultCode == RESULT_OK && null != data) {

				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first, most likely transcription is used. It is uppercased before
				// CuponUtil pulls the digit groups from it. The first group fills the number and
				// the second fills the series.
				String text = result.get(0);
				text = text.toUpperCase();

				ArrayList<String> sets = CuponUtil.getNumeroYSerieFromTextVoice(text);
				if (sets.size() > 0) {
					EditText inputNumero = findViewById(R.id.inputNumero);
					inputNumero.setText(CuponUtil.normaliza(sets.get(0)));
				}
				if (sets.size() > 1) {
					EditText inputSerie = findViewById(R.id.inputSerie);
					inputSerie.setText(CuponUtil.normaliza(sets.get(1)));
				}

			}
		} else if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// Scan
			if (resultCode == RESULT_OK) {
				try {
					String contents = data.getStringExtra("SCAN_RESULT");
					// Only codes of exactly 24 digits are accepted. Characters 8–9 are the amount,
					// 10–15 the draw, 16–20 the number and 21–23 the series.
					Pattern pattern = Pattern.compile("[\\d]{24}");
					if (pattern.matcher(contents).matches()) {
						String importe = contents.substring(8, 10);
						String sorteoEscaner = contents.substring(10, 16);
						String numero = contents.substring(16, 21);
						String serie = contents.substring(21, 24);

						EditText inputNumero = findViewById(R.id.inputNumero);
						inputNumero.setText(numero);
						EditText inputSerie = findViewById(R.id.inputSerie);
						inputSerie.setText(serie);

						String selectedSorteoVal = CuponUtil.getSorteoFormatFromFechaEscaner(sorteoEscaner);
						// An amount of "09" appends "EXT" to the draw value built from the scanned
						// draw field.
						if (importe != null && importe.equals("09")) {
							selectedSorteoVal = selectedSorteoVal.concat("EXT");
						}

						boolean EstaCelebrado = CuponUtil.checkSorteoCelebrado(sorteoEscaner);
						if (EstaCelebrado) {
							if (isNetworkConnected()) {
								// Scanned coupons are sent with both flags "0", so La Paga and
								// Cuponazo XXL are never requested from a scan.
								new CheckCuponTask(this, dialog, selectedSorteoVal).execute(new String[] {
										selectedSorteoVal, numero, serie, "0", "0", CSRFParam });
							} else {
								openSendStatusDialog(getString(R.string.errorConexion));
							}
						} else {
							openSendStatusDialog(getResources().getString(R.string.sorteoNoCelebrado));
						}

					} else {
						throw new Exception("CUPON ERROR");
					}

				} catch (Exception e) {
					// Any failure in this block, including a null intent or a code that does not
					// match, ends in the incorrect-barcode dialog.
					openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
				}
			} else {
				openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
			}
		} else {

			if (requestCode == 0) {
				// Request code 0 is the TTS data check started in loadTTS. If the check does not
				// pass, myTTS stays null and speakWords only logs the resulting exception.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					// TTS to be initialized
					myTTS = new TextToSpeech(this, this);
				}
			}

		}

		return;
	}

	/*
	 * ################### INTERSTITIAL ###################
	 */
	protected void createInterstialAdmobAd() {
		// The interstitial is requested on every onCreate. The load callback shows it as soon as
		// it arrives, and onAdLoaded stores it first so showInterstitialAdmobAd finds it non-null.
		try {
			String id = getResources().getString(R.string.intersticial_ad_unit_id);
			InterstitialAd.load(this, id, CuponUtil.getAdRequestInstance(this), new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd ia) {
					CheckCupon.this.interstitial = ia;
					Log.w(TAG, "#ads #admob inter LOAD.");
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

	protected void showInterstitialAdmobAd() {
		try {
			if (interstitial != null) {
				interstitial.show(this);
				// The time shown is saved through Prefs only after show() returns without
				// throwing.
				Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
			}
		} catch (Exception e) {
			Log.e(TAG, "Error en showInterstitialAdmobAd", e);
		}
	}

	/*
	 * ################### TEXT TO SPEECH ###################
	 */
	private void loadTTS() {
		// check for TTS data
		try {
			// The result comes back in onActivityResult under request code 0. A missing handler
			// throws and is only logged.
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkTTSIntent, 0);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {
			// Spanish is set only when the engine returns exactly LANG_AVAILABLE; otherwise the
			// engine's default language stays.
			if (myTTS.isLanguageAvailable(new Locale("es")) == TextToSpeech.LANG_AVAILABLE) {
				myTTS.setLanguage(new Locale("es"));
			}
		}
	}

	private void speakWords(String speech) {
		try {
			// QUEUE_FLUSH drops anything still being spoken, so pressing the button again restarts
			// the reading.
			myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	/**
	 * Keeps the result text and a normalized date. The text to speak is built only when the button
	 * is pressed.
	 */
	class SpeakOnClickListener implements DialogInterface.OnClickListener {

		String textToSpeak;
		String fecha;

		public SpeakOnClickListener(String message, String f) {
			super();
			textToSpeak = message;
			fecha = CuponUtil.normaliza(f);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String message = CuponUtil.replaceTextToSpeak(textToSpeak, fecha);
			speakWords(message);
		}

	}

	private boolean isNetworkConnected() {
		// Only the presence of an active network is checked; its connected state is not.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		return true;
	}

	/*
	 * ################### PREFERENCES ###################
	 */
	private void saveCombinacion(String numero, String serie, boolean lapaga) {
		// commit() writes synchronously; onCreate reads these keys back from the same
		// activity-private preferences.
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString(PREF_NUMERO, numero);
		editor.putString(PREF_SERIE, serie);
		editor.putBoolean(PREF_LAPAGA, lapaga);
		editor.commit();
	}

	/*
	 * ################### ROUTING ###################
	 */
	private void openIntegratorScan() {
		// Restricts scanning to 1D barcodes on camera 0. The result arrives in onActivityResult
		// under IntentIntegrator.REQUEST_CODE.
		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
		scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
		scanIntegrator.setPrompt("COLOQUE  LA  LÍNEA  A  LO  LARGO  DEL  CÓDIGO  DE  BARRAS.\nPUEDE ENCENDER / APAGAR  EL  FLASH  CON  LAS  TECLAS  DE  VOLUMEN");
		scanIntegrator.setCameraId(0);
		scanIntegrator.setBarcodeImageEnabled(true);
		scanIntegrator.setOrientationLocked(false);
		scanIntegrator.initiateScan();
	}

	private void openVote() {
		String url = getResources().getString(R.string.appMarketLink);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	private void goHome() {
		// Calls the superclass Back handling, so the activity finishes as with the Back key.
		super.onBackPressed();
	}

	private void clearUI() {
		// Resets the fields and La Paga only; the Cuponazo XXL box and the saved preferences keep
		// their values.
		EditText inputNumero = findViewById(R.id.inputNumero);
		inputNumero.setText("");
		EditText inputSerie = findViewById(R.id.inputSerie);
		inputSerie.setText("");
		CheckBox inputLaPaga = findViewById(R.id.checkLaPaga);
		inputLaPaga.setChecked(false);
	}

	/*
	 * ################### SPEECH TO TEXT ###################
	 */
	protected void loadSpeechToText() {
		// Takes initial focus, so the number field is not focused when the screen opens.
		mSpeakBtn = findViewById(R.id.btnSpeak);
		mSpeakBtn.requestFocus();
		mSpeakBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceInput();
			}

		});
	}

	private void startVoiceInput() {
		try {
			// Asks for free-form Spanish recognition. The result comes back under
			// REQ_CODE_SPEECH_INPUT, and a device without a recognizer lands in the catch.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga el Número y Serie");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "es");
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/*
	 * ################### LIFECYCLE ###################
	 */
	@Override
	protected void onDestroy() {
		// The TTS engine is stopped and shut down to release it with the activity.
		if (dialog != null)
			dialog.dismiss();
		if (myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
		}
		super.onDestroy();
	}

	/*
	 * ################### TASK ###################
	 */
	static class GetSorteosTask extends AsyncTask<Void, Void, HashMap<String, String>> {
		/**
		 * Weak reference so a running task does not keep a destroyed activity alive. onPostExecute
		 * does nothing if the activity is gone or finishing.
		 */
		WeakReference<CheckCupon> context;

		public GetSorteosTask(CheckCupon context) {
			this.context = new WeakReference<CheckCupon>(context);
		}

		@Override
		protected void onPreExecute() {
			dialogGetSorteos.setProgress(0);
			dialogGetSorteos.setMax(100);
			dialogGetSorteos.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			// If the task was cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// the null returned here never reaches setSorteosSpinner.
			if (!isCancelled()) {
				HashMap<String, String> result = new HashMap<String, String>();
				SorteosParser parser = new SorteosParser();
				try {
					result = parser.parse();
				} catch (Exception e) {
					try {
						// One retry with a fresh parser. If it also fails, the empty map is
						// returned and setSorteosSpinner shows the connection error.
						result = new SorteosParser().parse();
					} catch (Exception e2) {
					}
				}
				return result;
			}
			return null;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			CheckCupon activity = context.get();
			if (activity != null && !activity.isFinishing()) {
				dialogGetSorteos.dismiss();
				Log.d(TAG, "onPostExecute refresh");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				activity.setSorteosSpinner(result);
			}
		}
	}

	static class GetCSRFParamTask extends AsyncTask<Void, Void, String> {
		/**
		 * Fetches the CSRF value in the background and stores it through setCSRFParam, reusing the
		 * draws progress dialog.
		 */
		WeakReference<CheckCupon> context;

		public GetCSRFParamTask(CheckCupon context) {
			this.context = new WeakReference<CheckCupon>(context);
		}

		@Override
		protected void onPreExecute() {
			dialogGetSorteos.setProgress(0);
			dialogGetSorteos.setMax(100);
			dialogGetSorteos.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			if (!isCancelled()) {
				String result = null;
				CSRFParamParser parser = new CSRFParamParser();
				try {
					result = parser.parse();
				} catch (Exception e) {
					try {
						// Retries once with the same parser. If both attempts fail, null is
						// returned and CSRFParam becomes null.
						result = parser.parse();
					} catch (Exception e2) {
					}
				}
				return result;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			CheckCupon activity = context.get();
			if (activity != null && !activity.isFinishing()) {
				dialogGetSorteos.dismiss();
				Log.d(TAG, "onPostExecute refresh");
				// The activity is only reached through the weak reference, so the value is stored
				// only while the activity is alive and not finishing.
				activity.setCSRFParam(result);
			}
		}

	}

}
