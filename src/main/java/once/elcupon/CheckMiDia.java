/*
 * Checks a combination of a date and a number from 1 to 11 against a draw chosen in a spinner.
 * onCreate builds the shared progress dialogs, loads a banner, fills the draw spinner from
 * CuponUtil.getSorteos, restores the last saved date and number from activity preferences, bounds
 * the date picker, starts the text-to-speech data check and requests an interstitial ad. Pressing
 * send validates the number, checks for a network, saves the combination and hands draw, day,
 * month, year, number and the stored CSRF value to CheckMiDiaTask. Result dialogs built by
 * openSendStatusDialog can read the message aloud through the TTS engine.
 */
package once.elcupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import once.elcupon.data.CSRFParamParser;
import once.elcupon.data.SorteosParser;
import once.elcupon.util.CuponUtil;

public class CheckMiDia extends Activity implements TextToSpeech.OnInitListener,
		View.OnClickListener {

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	private DatePicker datePicker;

	private static final String PREF_LAPAGA = "LAPAGA";
	private static final String PREF_SERIE = "SERIE";
	private static final String PREF_NUMERO = "NUMERO";

	/**
	 * Holds whatever setCSRFParam last stored; it is passed unchanged as the last argument to
	 * CheckMiDiaTask, so it is null until a GetCSRFParamTask has finished.
	 */
	private String CSRFParam;

	private static final String PREF_DIA = "MIDIA_DIA";
	private static final String PREF_MES = "MIDIA_MES";
	private static final String PREF_ANIO = "MIDIA_ANIO";
	private static final String PREF_NUMSUERTE = "MIDIA_NUMSUERTE";

	private int dia;
	private int mes;
	private int anio;
	private String numSuerte;

	private static final String TAG = "CheckMiDia";

	private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexi\ufffdn. Intentelo de nuevo m\ufffds tarde";

	// Para TTS
	private TextToSpeech myTTS;
	private static final int REQ_CODE_SPEECH_INPUT = 100;

	private InterstitialAd interstitial;

	/**
	 * Static so the static task classes can reach them; initDialog replaces both with dialogs
	 * bound to the newest activity on every onCreate.
	 */
	private static ProgressDialog dialog;
	private static ProgressDialog dialogGetSorteos;

	/**
	 * Maps each spinner label to its draw value; it stays null until setSorteosSpinner receives a
	 * non-empty map, and SorteosKey holds the same keys as an array for the adapter.
	 */
	private HashMap<String, String> SorteosMap;
	private String[] SorteosKey;

	/**
	 * Orders spinner labels by their mapped values from index 3 onward, reversed so the larger
	 * string comes first; for values "AB-30" and "AB-10" the compared parts are "30" and "10", so
	 * the label for "AB-30" is listed first. Every value must have at least three characters or
	 * substring throws.
	 */
	private Comparator<String> comp = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			String lhsFecha = SorteosMap.get(lhs).substring(3);
			String rhsFecha = SorteosMap.get(rhs).substring(3);
			return rhsFecha.compareTo(lhsFecha);
		}
	};

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
								   long id) {
			// Reads the selection from the spinner view itself rather than from the position
			// argument.
			Spinner sp = findViewById(R.id.selectSorteo);
			String key = sp.getSelectedItem().toString();

			String numSor = SorteosMap.get(key);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checkmidia);

		enableHomeButtonOnActionBar();

		initDialog();

		loadBanner();

		loadSorteos();

		findViewById(R.id.send_button).setOnClickListener(this);
		findViewById(R.id.clear_button).setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();

		int today = calendar.get(Calendar.DAY_OF_MONTH);
		int thisMonth = calendar.get(Calendar.MONTH) + 1;
		int thisYear = calendar.get(Calendar.YEAR);

		// Each saved value falls back to today's date or an empty number, so a first run opens on
		// the current day.
		dia = getPreferences(MODE_PRIVATE).getInt(PREF_DIA, today);
		mes = getPreferences(MODE_PRIVATE).getInt(PREF_MES, thisMonth);
		anio = getPreferences(MODE_PRIVATE).getInt(PREF_ANIO, thisYear);
		numSuerte = getPreferences(MODE_PRIVATE).getString(PREF_NUMSUERTE, "");
		((EditText) findViewById(R.id.inputNumSuerte)).setText(numSuerte);

		datePicker = findViewById(R.id.datePickerMiDia);

		Date convertedDate = new Date(System.currentTimeMillis());
		// Date.getYear counts from 1900, so subtracting 100 moves the same instant back one
		// century; that becomes the earliest date the picker allows.
		convertedDate.setYear(convertedDate.getYear() - 100);

		datePicker.setMinDate(convertedDate.getTime());
		// The latest selectable date is 21 days after now.
		long maxTime = System.currentTimeMillis() + (21 * DateUtils.DAY_IN_MILLIS);
		datePicker.setMaxDate(maxTime);
		// The saved month is 1-based while DatePicker months are 0-based, so it is decremented
		// first; a saved 5 opens the picker on index 4. No change listener is attached, so the
		// picker is read only when a button is pressed.
		datePicker.init(anio, --mes, dia, null);

		loadTTS();

		createInterstialAdmobAd();
	}

	private void enableHomeButtonOnActionBar() {
		// agregar icono home
		try {
			// getActionBar returns null when the theme has no action bar; the resulting exception
			// is only logged.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private void initDialog() {
		// Both dialogs are non-cancelable, so they stay up until code dismisses them.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Comprobando...");
		dialog.setCancelable(false);

		dialogGetSorteos = new ProgressDialog(this);
		dialogGetSorteos.setMessage("Obteniendo Sorteos...");
		dialogGetSorteos.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Any exception thrown while reading the form or starting the task is logged and reported
		// with the generic connection error dialog.
		try {
			Log.d(TAG, "#checkMiDia #datePicker " + datePicker.getDayOfMonth()
					+ " " + datePicker.getMonth() + " " + datePicker.getYear());

			switch (v.getId()) {
				case R.id.clear_button:
					clearUI();
					break;
				case R.id.send_button:
					Spinner spinerSorteo = findViewById(R.id.selectSorteo);
					EditText inputNumSuerte = findViewById(R.id.inputNumSuerte);
					String dia = String.valueOf(datePicker.getDayOfMonth());
					// The picker's 0-based month is turned back into a 1-based number, so March is
					// sent as "3".
					String mes = String.valueOf(datePicker.getMonth() + 1);
					String anio = String.valueOf(datePicker.getYear());
					String numSuerte = inputNumSuerte.getText().toString();
					// The spinner shows labels; the value mapped to the selected label is what is
					// sent as the draw.
					String select = SorteosMap.get(spinerSorteo
							.getSelectedItem().toString());

					// Only the number is checked for range; the date always comes from the bounded
					// picker.
					if (!validarCampos(numSuerte, dia, mes)) {
						openCamposObligatoriosDialog();
					} else {
						if (!isNetworkConnected()) {
							openSendStatusDialog(getString(R.string.errorConexion));
							return;
						}

						inputNumSuerte.setText(numSuerte);
						// The combination is saved before the request starts, so it is restored on
						// the next launch whatever the result.
						saveCombinacion(dia, mes, anio, numSuerte);

						Log.d(TAG,
								"#checkMiDia #datePicker "
										+ datePicker.getDayOfMonth() + " "
										+ datePicker.getMonth() + " "
										+ datePicker.getYear());

						CheckMiDiaTask checkMiDiaTask = new CheckMiDiaTask(
								this, dialog, select);
						checkMiDiaTask.execute(select, dia, mes,
								anio, numSuerte, CSRFParam);

					}
					break;
				default:
					break;
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			openSendStatusDialog(SEND_ERROR_CONNECT);
		}
	}

	private void loadBanner() {
		// show Admob
		loadAdmobBanner();
	}

	private void loadAdmobBanner() {
		AdView mAdView = findViewById(R.id.adViewMiDia);

		// Request for Ads
		AdRequest adRequest = CuponUtil.getAdRequestInstance(this);

		// Load ads into Banner Ads
		mAdView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_check_midia, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and menu_inicio both go back; menu_exit only moves the task to the background
		// without finishing it. Every item, handled or not, returns true.
		switch (item.getItemId()) {
			case android.R.id.home:
				goHome();
				break;
			case R.id.menu_superOnce:
				startActivity(new Intent(this, CheckSuperOnce.class));
				break;
			case R.id.menu_triplex:
				startActivity(new Intent(this, CheckTriplex.class));
				break;
			case R.id.menu_info:
				startActivity(new Intent(this, Info.class));
				break;
			case R.id.menu_clear:
				clearUI();
				break;
			case R.id.menu_eurojackpot:
				startActivity(new Intent(this, CheckEurojackpot.class));
				break;
			case R.id.menu_exit:
				moveTaskToBack(true);
				break;
			case R.id.menu_vota:
				openVote();
				break;
			case R.id.menu_inicio:
				goHome();
				break;
			case R.id.menu_cupon:
				startActivity(new Intent(this, CheckCupon.class));
				break;
		}

		return true;
	}

	public void openSendStatusDialog(final String message) {
		openSendStatusDialog(message, null);
	}

	public void openSendStatusDialog(final String message,
									 final String fecha) {

		ContextThemeWrapper ctw = new ContextThemeWrapper(CheckMiDia.this,
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getResources().getString(R.string.tituloInfoPremios));

		boolean premiado = false;
		// The message is classified only by the phrases it contains: prize phrases give the prize
		// title, a rate button and a notification sound, the no-prize phrases give their own
		// title, and anything else, such as an error, gets the generic title.
		if (message.contains("ha obtenido un premio")
				|| message.contains("tiene un premio")) {
			builder.setTitle(getResources().getString(R.string.tituloPremiado));

			// The message is inserted into the HTML as is, so any markup it contains is rendered.
			builder.setMessage(Html.fromHtml("<Big><b>" + message + "</b><p/>"
					+ getResources().getString(R.string.tituloInformativo)
					+ "</Big>"));

			premiado = true;

		} else if (message.contains("no ha resultado premiado")
				|| message.contains("no est\ufffd premiado")) {
			builder.setTitle(getResources().getString(
					R.string.tituloNoPremiado2));
			builder.setMessage(Html.fromHtml("<Big><b>" + message
					+ "</b><p/>"
					+ getResources().getString(R.string.tituloInformativo)
					+ "</Big>"));

		} else {
			builder.setTitle(getResources().getString(R.string.tituloOtro));
			builder.setMessage(Html.fromHtml("<Big><b>" + message + "</b><p/></Big><p/>"
					+ getResources().getString(R.string.tituloInformativo)));
		}

		if (premiado) {
			builder.setNeutralButton(Html.fromHtml("<Big><b>PUNTÚE</b></Big>"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openVote();
						}
					});
		}

		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// The listen button appears only when text to speak is given. The listener receives the
		// message as its text and fecha as the value it normalizes.
		if (fecha != null) {
			builder.setNegativeButton(Html.fromHtml("<Big><b>ESCUCHÉ</b></Big>"),
					new SpeakOnClickListener(message, fecha));
		}

		try {
			// A failure to fetch or play the notification sound is logged and does not stop the
			// dialog from showing.
			if (premiado) {
				Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(
						getApplicationContext(), notification);
				r.play();

			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

		builder.show();

	}

	class SpeakOnClickListener implements DialogInterface.OnClickListener {

		String textToSpeak;
		String fecha;

		public SpeakOnClickListener(String textToSpeak, String fecha) {
			this.textToSpeak = textToSpeak;
			// The date is normalized once when the dialog is built; at click time it is passed
			// with the message to replaceTextToSpeak to build the spoken text.
			this.fecha = CuponUtil.normaliza(fecha);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			speakWords(CuponUtil.replaceTextToSpeak(textToSpeak, fecha));

		}

	};

	/**
	 * Zero-pads each argument to two digits and accepts only a number that parses to 1 through 11.
	 * For "7" the padded "07" gives 7 and passes; "" becomes "00" and fails; "12" fails; a
	 * non-numeric entry throws NumberFormatException, which is logged and gives false.
	 */
	public boolean validarCampos(String suerte, String dia, String mes) {

		boolean ret = false;

		try {
			while (dia.length() < 2) {
				dia = "0".concat(dia);
			}
			while (suerte.length() < 2) {
				suerte = "0".concat(suerte);
			}
			while (mes.length() < 2) {
				mes = "0".concat(mes);
			}

			if (Integer.parseInt(suerte) >= 1 && Integer.parseInt(suerte) <= 11) {
				ret = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return ret;

	}

	private void setSpinnerContentAndListener() {
		Spinner selectSorteo = findViewById(R.id.selectSorteo);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SorteosKey);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Sorting the adapter reorders its list with comp, which reads SorteosMap, so SorteosMap
		// must already be set as setSorteosSpinner does.
		adapter.sort(comp);

		selectSorteo.setAdapter(adapter);
		selectSorteo.setOnItemSelectedListener(spinnerListener);
	}

	private void loadSorteos() {
		HashMap<String, String> sorteos = CuponUtil.getSorteos(null);
		setSorteosSpinner(sorteos);
	}

	private void throwTaskGetSorteos() {
		// Portrait is locked while the task runs so a rotation does not recreate the activity
		// mid-request; GetSorteosTask.onPostExecute switches back to sensor orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GetSorteosTask gst = new GetSorteosTask(this);
		gst.execute();
	}

	private void throwTaskGetCSRFParam() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GetCSRFParamTask csrftask = new GetCSRFParamTask(this);
		csrftask.execute();
	}

	private void setSorteosSpinner(HashMap<String, String> Sorteos) {

		// An empty map shows the connection error and leaves the previous map and spinner
		// untouched.
		if (Sorteos.size() == 0) {
			openSendStatusDialog(SEND_ERROR_CONNECT);
			return;
		}

		SorteosMap = Sorteos;

		SorteosKey = new String[Sorteos.size()];
		// toArray fills the presized array, so SorteosKey holds exactly the map's keys in the
		// map's own order until the adapter sorts them.
		SorteosKey = Sorteos.keySet().toArray(SorteosKey);

		setSpinnerContentAndListener();
	}

	public void setCSRFParam(String param) {
		CSRFParam = param;
	}

	static class GetSorteosTask extends AsyncTask<Void, Void, HashMap<String, String>> {

		/**
		 * A weak reference so a pending task does not keep a destroyed activity alive.
		 */
		WeakReference<CheckMiDia> context;

		public GetSorteosTask(CheckMiDia context) {
			super();
			this.context = new WeakReference<CheckMiDia>(context);
		}

		@Override
		protected void onPreExecute() {
			dialogGetSorteos.setProgress(0);
			dialogGetSorteos.setMax(100);
			dialogGetSorteos.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> SorteosMap = null;
			if (!isCancelled()) {
				SorteosMap = new HashMap<String, String>();

				SorteosParser sp = new SorteosParser();

				try {
					// A failed parse is retried once with a fresh parser; if both fail the empty
					// map made above is returned, which setSorteosSpinner treats as a connection
					// error.
					SorteosMap = sp.parse();
				} catch (Exception e) {
					// segundo intento
					try {
						sp = new SorteosParser();
						SorteosMap = sp.parse();
					} catch (Exception e2) {
						Log.e(TAG, "Exception", e2);
					}
				}
			}
			return SorteosMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> Sorteos) {

			CheckMiDia activity = context.get();
			// When the activity is gone or finishing the result is dropped before the dialog is
			// dismissed or the orientation restored.
			if (activity == null || activity.isFinishing()) {
				return;
			}

			dialogGetSorteos.dismiss();

			Log.d(TAG, "onPostExecute refresh");

			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			activity.setSorteosSpinner(Sorteos);

		}
	}

	static class GetCSRFParamTask extends AsyncTask<Void, Void, String> {

		WeakReference<CheckMiDia> context;

		public GetCSRFParamTask(CheckMiDia context) {
			super();
			this.context = new WeakReference<CheckMiDia>(context);
		}

		@Override
		protected void onPreExecute() {
			dialogGetSorteos.setProgress(0);
			dialogGetSorteos.setMax(100);
			dialogGetSorteos.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String Param = null;
			if (!isCancelled()) {
				CSRFParamParser sp = new CSRFParamParser();
				try {
					// On failure the same parser instance is tried once more; a second failure is
					// swallowed and null is returned.
					Param = sp.parse();
				} catch (Exception e) {
					// segundo intento
					try {
						Param = sp.parse();
					} catch (Exception e2) {
					}
				}
			}
			return Param;
		}

		@Override
		protected void onPostExecute(String Param) {

			CheckMiDia activity = context.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			dialogGetSorteos.dismiss();

			Log.d(TAG, "onPostExecute refresh");

			// The value, null included, replaces the stored CSRF parameter used by the next send.
			activity.setCSRFParam(Param);

		}
	}

	// Admob INTERSTITIAL
	protected void createInterstialAdmobAd() {
		try {
			// The interstitial is shown as soon as it loads, and a failed load is only logged.
			InterstitialAd.load(this, getResources().getString(R.string.intersticial_ad_unit_id), CuponUtil.getAdRequestInstance(this), new InterstitialAdLoadCallback() {

				@Override
				public void onAdLoaded(InterstitialAd interstitial) {
					CheckMiDia.this.interstitial = interstitial;
					Log.w(TAG, "#ads #admob inter LOAD.");
					showInterstitialAdmobAd();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					// Handle the error
					Log.e(TAG, "#ads #admob inter FAIL. CODE " + adError.toString());
				}
			});

		} catch (Resources. NotFoundException nue) {
			Log.e(TAG, "Error al crear interstitial", nue);
		}
	}

	protected void showInterstitialAdmobAd() {
		try {
			if (interstitial != null) {
				interstitial.show(this);
				// The time is recorded only when an ad was actually shown.
				Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
			}
		} catch (Exception e) {
			Log.e(TAG, "Error en showInterstitialAdmobAd", e);
		}
	}

	// Para text to speech
	private void loadTTS() {
		try {
			Intent checkTTSIntent = new Intent();
			checkTTSIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// The result comes back to onActivityResult with request code 0.
			startActivityForResult(checkTTSIntent, 0);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The engine is created only when the voice data check passes, so myTTS stays null
		// otherwise.
		if (requestCode == 0 && resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			myTTS = new TextToSpeech(this, this);
		}
	}

	// Para text to speech
	@Override
	public void onInit(int initStatus) {
		if (initStatus == TextToSpeech.SUCCESS) {
			// Spanish is set only when the plain language is reported as exactly LANG_AVAILABLE;
			// otherwise the engine keeps its default language.
			if (myTTS.isLanguageAvailable(new Locale("es")) == TextToSpeech.LANG_AVAILABLE) {

				myTTS.setLanguage(new Locale("es"));
			}
		}
	}

	private void speakWords(String speech) {
		try {
			// QUEUE_FLUSH drops anything still being spoken. If the engine was never created, the
			// exception is logged and nothing is spoken.
			myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Returns true whenever the system reports an active network; the network's connected
		// state is not queried.
		if (activeNetworkInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	private void saveCombinacion(String dia, String mes, String anio,
								 String numSuerte) {

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// The month is stored 1-based as sent, which is why onCreate decrements it when restoring;
		// commit writes synchronously.
		editor.putInt(PREF_DIA, Integer.parseInt(dia));
		editor.putInt(PREF_MES, Integer.parseInt(mes));
		editor.putInt(PREF_ANIO, Integer.parseInt(anio));
		editor.putString(PREF_NUMSUERTE, numSuerte);

		editor.commit();
	}

	private void openVote() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
		startActivity(i);
	}

	private void goHome() {
		// Going home is the same as the back button, finishing this activity.
		super.onBackPressed();
	}

	private void clearUI() {

		EditText inputNumSuerte = findViewById(R.id.inputNumSuerte);
		// Only the number is cleared; the picker keeps its date.
		inputNumSuerte.setText("");
	}

	@Override
	protected void onDestroy() {
		// The check dialog is dismissed so it is not left attached to the destroyed window, and
		// the TTS engine is stopped and released.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
		}
		super.onDestroy();
	}

	protected void openCamposObligatoriosDialog() {
		// Fixed HTML text shown through openERRORDialog when validarCampos rejects the number.
		String textToShow = "<Big>Debe rellenar la fecha y el n\ufffdmero de la suerte (1-11). Revise su combinaci\ufffdn e int\ufffdntelo de nuevo.</Big>";
		openERRORDialog(textToShow);
	}

	protected void openERRORDialog(String textToShow) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(CheckMiDia.this,
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getResources().getString(R.string.atencion));

		builder.setMessage(Html.fromHtml(textToShow));

		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

}
