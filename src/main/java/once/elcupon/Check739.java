/*
 * Activity for checking a 7/39 ticket: the user enters ten numbers from 1 to 39 and a reintegro
 * from 0 to 9, picks a draw in a spinner, and sends the combination to Check739Task. The draw list
 * is built in loadSorteos through setSorteosSpinner into the spinner, whose labels map to draw
 * values in SorteosMap. Those values are what the task and the send path receive. Numbers can also
 * come from voice recognition, and a result dialog can read the outcome aloud through
 * TextToSpeech. Both progress dialogs are static fields, so the background task can reach them.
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
import android.view.MenuInflater;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import once.elcupon.data.SorteosParser;
import once.elcupon.util.CuponUtil;
import once.elcupon.util.InputFilterMinMax;

public class Check739 extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener {

	/**
	 * Request code for the speech recognizer. onActivityResult tells it apart from the TTS data
	 * check, which is started with request code 0.
	 */
	private static final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * Number of characters after which a number field moves focus on to the next field.
	 */
	private static final int MAX_LENGTH = 2;

	private ImageButton mSpeakBtn;

	private static final String TAG = "CheckCupon";

	/**
	 * Shown when any exception escapes onClick and when the draw map comes back empty, not only on
	 * network failures.
	 */
	private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexión. Intentelo de nuevo más tarde";
	public final static String RESPONSE_CODE = "RESPONSE_CODE";

	// TTS object
	private TextToSpeech myTTS;

	/**
	 * Static and shared by every instance: initDialog replaces it on each onCreate, onClick passes
	 * it to Check739Task, and onDestroy dismisses it.
	 */
	private static ProgressDialog dialog;
	private InterstitialAd interstitial;

	/**
	 * Public and static so that the static GetSorteosTask can show and dismiss it without holding
	 * the activity.
	 */
	public static ProgressDialog dialogGetSorteos;

	// Map y arrays correspondientes al los sorteos
	private String[] SorteosKey;
	/**
	 * Maps each spinner label to its draw value; SorteosKey holds the same keys as an array for
	 * the adapter. Both stay null until setSorteosSpinner gets a non-empty map.
	 */
	private HashMap<String, String> SorteosMap;

	/* COMPARADOR DE SORTEOS */
	private Comparator<String> comp = new Comparator<String>() {

		// Orders spinner labels by the map value from its fourth character on, in descending
		// string order because q2 is compared with q1. For values "S1-B" and "S2-A" the suffixes
		// are "B" and "A"; "A".compareTo("B") is negative, so the "B" entry comes first.
		public int compare(String q1, String q2) {
			String fechaq1 = SorteosMap.get(q1).substring(3);
			String fechaq2 = SorteosMap.get(q2).substring(3);
			return (fechaq2.compareTo(fechaq1));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the dialogs exist before loadSorteos, which can open an error dialog,
		// and the spinner is filled before any send can read it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check739);
		// getActionBar can return null when the theme has no action bar; the catch only logs, so
		// the screen still opens without the up arrow.
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
		}
		initDialog();

		loadBanner();

		loadSorteos();

		findViewById(R.id.send_button).setOnClickListener(this);
		findViewById(R.id.clear_button).setOnClickListener(this);

		final EditText etNum1 = findViewById(R.id.num1);
		final EditText etNum2 = findViewById(R.id.num2);
		final EditText etNum3 = findViewById(R.id.num3);
		final EditText etNum4 = findViewById(R.id.num4);
		final EditText etNum5 = findViewById(R.id.num5);
		final EditText etNum6 = findViewById(R.id.num6);
		final EditText etNum7 = findViewById(R.id.num7);
		final EditText etNum8 = findViewById(R.id.num8);
		final EditText etNum9 = findViewById(R.id.num9);
		final EditText etNum10 = findViewById(R.id.num10);
		final EditText etSol1 = findViewById(R.id.sol1);

		final Button bSend = findViewById(R.id.send_button);

		// Filters para controlar que los números indicados sean del 1 al 39
		etNum1.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		// Each number field is limited to 1..39 and jumps to the next field once it holds
		// MAX_LENGTH characters, so a two-digit entry chains focus from num1 through num10 to
		// sol1.
		etNum1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum2.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum2.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum3.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum3.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum3.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum4.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum4.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum4.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum5.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum5.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum5.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum6.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum6.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum6.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum7.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum7.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum7.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum8.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum8.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum8.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum9.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum9.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum9.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etNum10.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		etNum10.setFilters(new InputFilter[] { new InputFilterMinMax(1, 39) });
		etNum10.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == MAX_LENGTH) {
					etSol1.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		// The reintegro field takes a single digit from 0 to 9 and hands focus to the send button
		// after one character.
		etSol1.setFilters(new InputFilter[] { new InputFilterMinMax(0, 9) });
		etSol1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 1) {
					bSend.requestFocus(View.FOCUS_DOWN);
				}
			}
		});

		// Cargo últimos números utilizados
		String[] results = CuponUtil.stringToArray(Prefs.getLast739(this));

		// The saved values are sorted as strings, so they only come out in numeric order when they
		// have equal length. For example, "12" sorts before "5".
		Arrays.sort(results);
		// ii is the next field to fill and advances only on a non-empty value. An empty entry is
		// written to field ii and is then overwritten by the next value. With ["", "05", "12"],
		// num1 briefly gets "" and then "05", and num2 gets "12". Values beyond the tenth match no
		// case and are dropped.
		int ii = 1;
		for (String result : results) {

			switch (ii) {
			case 1:
				etNum1.setText(result);
				break;
			case 2:
				etNum2.setText(result);
				break;
			case 3:
				etNum3.setText(result);
				break;
			case 4:
				etNum4.setText(result);
				break;
			case 5:
				etNum5.setText(result);
				break;
			case 6:
				etNum6.setText(result);
				break;
			case 7:
				etNum7.setText(result);
				break;
			case 8:
				etNum8.setText(result);
				break;
			case 9:
				etNum9.setText(result);
				break;
			case 10:
				etNum10.setText(result);
				break;
			}
			if (result != null && !result.isEmpty()) {
				ii++;
			}
		}

		loadSpeechToText();
		loadTTS();

	}

	// -------------------------------------------------
	// InitializeDialogs
	// -------------------------------------------------

	private void initDialog() {
		// Non-cancelable, so the user cannot dismiss the progress indicator while a check or draw
		// load is running.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Comprobando...");
		dialog.setCancelable(false);

		dialogGetSorteos = new ProgressDialog(this);
		dialogGetSorteos.setMessage("Obteniendo Sorteos...");
		dialogGetSorteos.setCancelable(false);
	}

	// -------------------------------------------------
	// Métodos Onclick y Dialogos
	// -------------------------------------------------

	public void onClick(View v) {
		// Views are looked up again on every click instead of being kept from onCreate. Any
		// exception in either branch falls to the outer catch and shows the connection message.
		try {
			final EditText etNum1 = findViewById(R.id.num1);
			final EditText etNum2 = findViewById(R.id.num2);
			final EditText etNum3 = findViewById(R.id.num3);
			final EditText etNum4 = findViewById(R.id.num4);
			final EditText etNum5 = findViewById(R.id.num5);
			final EditText etNum6 = findViewById(R.id.num6);
			final EditText etNum7 = findViewById(R.id.num7);
			final EditText etNum8 = findViewById(R.id.num8);
			final EditText etNum9 = findViewById(R.id.num9);
			final EditText etNum10 = findViewById(R.id.num10);
			final EditText etSol1 = findViewById(R.id.sol1);
			final Spinner spinner_sorteos = findViewById(R.id.selectSorteo);

			switch (v.getId()) {

			case R.id.send_button:

				// Every field, including the reintegro, is passed through
				// CuponUtil.transformarNumero2D before validation, so the checks and the request
				// see the same form.
				String num1 = CuponUtil.transformarNumero2D(etNum1.getText().toString());
				String num2 = CuponUtil.transformarNumero2D(etNum2.getText().toString());
				String num3 = CuponUtil.transformarNumero2D(etNum3.getText().toString());
				String num4 = CuponUtil.transformarNumero2D(etNum4.getText().toString());
				String num5 = CuponUtil.transformarNumero2D(etNum5.getText().toString());
				String num6 = CuponUtil.transformarNumero2D(etNum6.getText().toString());
				String num7 = CuponUtil.transformarNumero2D(etNum7.getText().toString());
				String num8 = CuponUtil.transformarNumero2D(etNum8.getText().toString());
				String num9 = CuponUtil.transformarNumero2D(etNum9.getText().toString());
				String num10 = CuponUtil.transformarNumero2D(etNum10.getText().toString());
				String reintegro = CuponUtil.transformarNumero2D(etSol1.getText().toString());

				String[] numeros = new String[] { num1, num2, num3, num4, num5, num6, num7, num8, num9, num10 };

				// Repeated values are checked first, so a combination with both a repeat and too
				// few numbers shows only the repeated-values dialog.
				if (CuponUtil.isDuplicate(numeros)) {
					openNumsRepetidosDialog();
				} else if (CuponUtil.contarRellenos(numeros) < 7 || reintegro.isEmpty()) {
					openCamposObligatoriosDialog();
				} else {
					// The selected spinner label is turned into its draw value through SorteosMap.
					// This depends on setSorteosSpinner having run with a non-empty map; otherwise
					// the spinner has no adapter and the outer catch handles the failure.
					String sorteo = SorteosMap.get(spinner_sorteos.getSelectedItem().toString());

					if (this.isNetworkConnected()) {
						Check739Task ctask = new Check739Task(this, dialog, sorteo);
						// Parameter order for the task is draw value, the ten numbers in field
						// order, then the reintegro, twelve strings in all.
						ctask.execute(new String[] { sorteo, num1, num2, num3, num4, num5, num6, num7, num8, num9, num10, reintegro });
					} else {

						openSendStatusDialog(getString(R.string.errorConexion));
					}

					// Preferemcias utltimo boleto
					// The numbers are saved on every valid submit, including when there is no
					// network. The reintegro is not saved, so only the ten number fields are
					// restored on the next launch.
					Prefs.setLast739(this, numeros);
				}
				break;
			// Clears all eleven fields, then puts focus on num1 and asks for the soft keyboard so
			// a new combination can be typed at once.
			case R.id.clear_button:
				etNum1.setText("");
				etNum2.setText("");
				etNum3.setText("");
				etNum4.setText("");
				etNum5.setText("");
				etNum6.setText("");
				etNum7.setText("");
				etNum8.setText("");
				etNum9.setText("");
				etNum10.setText("");
				etSol1.setText("");
				// A failure to show the keyboard is only logged; the fields have already been
				// cleared at that point.
				try {
					etNum1.setFocusableInTouchMode(true);
					etNum1.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(etNum1, InputMethodManager.SHOW_IMPLICIT);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
				break;
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
			openSendStatusDialog(SEND_ERROR_CONNECT);
		}
	}

	// ##################
	// ### ADS ###
	// ##################
	/**
	 * Carga y muestra el banner de admob
	 */
	private void loadBanner() {

		// Carga de anuncios
		loadAdmobBanner();
	}

	/**
	 * Carga el banner de Admob
	 */
	private void loadAdmobBanner() {

		// Carga del anuncio de admob
		AdView adView = findViewById(R.id.adView3);

		// The request comes from CuponUtil.getAdRequestInstance, the same source used for the
		// interstitial in createInterstialAdmobAd.
		AdRequest adRequest = CuponUtil.getAdRequestInstance(this);
		adView.loadAd(adRequest);

	}

	// ##################
	// ### OPTIONS ###
	// ##################
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_check_739, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each entry starts another screen or the store page, except exit, which moves the task to
		// the background without finishing it. True is returned for every item, including unknown
		// ones.
		switch (item.getItemId()) {
		case R.id.menu_inicio:
			Intent inicio = new Intent(this, CuponActivity.class);
			startActivity(inicio);
			break;
		case R.id.menu_eurojackpot:
			Intent eurojackpot = new Intent(this, CheckEurojackpot.class);
			startActivity(eurojackpot);
			break;
		case R.id.menu_cupon:
			Intent cupon = new Intent(this, CheckCupon.class);
			startActivity(cupon);
			break;
		case R.id.menu_superOnce:
			Intent superOnce = new Intent(this, CheckSuperOnce.class);
			startActivity(superOnce);
			break;
		case R.id.menu_triplex:
			Intent triplex = new Intent(this, CheckTriplex.class);
			startActivity(triplex);
			break;
		case R.id.menu_info:
			Intent info = new Intent(this, Info.class);
			startActivity(info);
			break;
		case R.id.menu_vota:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(this.getResources().getString(R.string.appMarketLink)));
			startActivity(intent);
			break;
		case R.id.menu_exit:
			moveTaskToBack(true);
			break;
		// The up arrow opens the home activity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
		// instance lower in the stack is reused and the screens above it are removed.
		case android.R.id.home:
			Intent i = new Intent(this, CuponActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}
		return true;
	}

	public void openSendStatusDialog(String status) {

		// A null date means the result dialog gets no read-aloud button.
		this.openSendStatusDialog(status, null);

	}

	/**
	 * Builds the result dialog from the status text and starts loading an interstitial, which is
	 * shown as soon as it loads. The title is chosen by matching Spanish phrases in the text:
	 * prize phrases set premiado, no-prize phrases give the no-prize title, and anything else,
	 * such as error messages, gets the generic title without the informative line.
	 */
	public void openSendStatusDialog(String status, String fecha) {

		// Creación de intersticial
		this.createInterstialAdmobAd();

		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getResources().getString(R.string.tituloInfoPremios));

		// A prize adds a rate-the-app button and plays the default notification sound. If the
		// sound fails, the error is only logged and the dialog is still shown.
		Boolean premiado = false;
		if (status.contains("obtenido un premio") || status.contains("está premiado con")) {
			builder.setTitle(getResources().getString(R.string.tituloPremiado));
			builder.setMessage(Html.fromHtml("<Big><b>" + status + "</b><p/>" + getResources().getString(R.string.tituloInformativo) + "</Big>"));
			premiado = true;

		} else if (status.contains("no ha sido premiad") || status.contains("no ha resultado premiad") || status.contains("no está premiad")) {
			premiado = false;
			builder.setTitle(getResources().getString(R.string.tituloNoPremiado2));
			builder.setMessage(Html.fromHtml("<Big><b>" + status + "</b><p/>" + getResources().getString(R.string.tituloInformativo) + "</Big>"));
		} else {
			builder.setTitle(getResources().getString(R.string.tituloOtro));
			builder.setMessage(Html.fromHtml("<Big><b>" + status + "</b><p/></Big>"));
			premiado = false;
		}
		if (premiado) {
			builder.setNeutralButton(Html.fromHtml("<Big><b>PUNTÚE</b></Big>"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(Check739.this.getResources().getString(R.string.appMarketLink)));
					startActivity(intent);
				}
			});
		}
		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// The read-aloud button is added only when a date is given. It speaks through myTTS, so it
		// depends on the TTS check in loadTTS having succeeded.
		if (fecha != null) {
			builder.setNegativeButton(Html.fromHtml("<Big><b>ESCUCHÉ</b></Big>"), new SpeakOnClickListener(status, fecha));
		}

		// Si tiene premio reproducir el sonido de notificación
		if (premiado) {
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				r.play();
			} catch (Exception ex) {
				Log.e(TAG, "Exception", ex);
			}
		}

		builder.show();
	}

	protected void openNumsRepetidosDialog() {
		openERRORDialog("<Big>" + "Sus combinación contiene valores repetidos. Revise sus números e inténtelo de nuevo." + "</Big>");
	}

	protected void openCamposObligatoriosDialog() {
		openERRORDialog("<Big>"
				+ "Debe rellenar al menos 7 valores y el reintegro. Revise su combinación e inténtelo de nuevo."
				+ "</Big>");
	}

	/**
	 * Shared by the validation dialogs; the message is parsed as HTML, so callers wrap it in <Big>
	 * tags.
	 */
	protected void openERRORDialog(String error) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getResources().getString(R.string.atencion));
		builder.setMessage(Html.fromHtml(error));
		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();

		return;
	}

	/**
	 * Método para poner el contenido del spinner y asignarle el listener al
	 * spinner
	 */

	private void setSpinnerContentAndListener() {
		Spinner spinner = findViewById(R.id.selectSorteo);
		// The adapter is sorted with comp after it is built from SorteosKey, so the spinner order
		// follows the map values, not the HashMap key order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SorteosKey);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.sort(comp);

		spinner.setAdapter(adapter);

		// Listener para cuando se selecciona un item del spinner
		spinner.setOnItemSelectedListener(spinnerListener);

	}

	/**
	 * Método que carga los sorteos desde el map almacenado en la app
	 */
	private void loadSorteos() {
		// The 7/39 is drawn on Mondays and Thursdays. Whatever map comes back goes straight to
		// setSorteosSpinner, where an empty one shows the connection error.
		Integer[] dias = new Integer[] { Calendar.MONDAY, Calendar.THURSDAY };
		// The draws come from CuponUtil.getSorteos for the given weekdays, without any network
		// call.
		HashMap<String, String> hm = CuponUtil.getSorteos(dias);
		setSorteosSpinner(hm);
	}

	/**
	 * Método para obtener los ultimos sorteos
	 */
	private void throwTaskGetSorteos() {
		// BLOQUEAR rotacion
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// INICIAR Tarea
		GetSorteosTask getSorteosTask = new GetSorteosTask(this);
		// Runs the network draw load; orientation is locked to portrait first and restored in
		// GetSorteosTask.onPostExecute, so a rotation cannot recreate the activity mid-load.
		getSorteosTask.execute();
	}

	/**
	 * Método que pone en el spinner los últimos sorteos
	 *
	 * @param hm
	 *            con nombres y datos de sorteos
	 */
	public void setSorteosSpinner(final HashMap<String, String> hm) {
		// An empty map keeps the previous SorteosMap and spinner content, and only shows the
		// connection message.
		if (hm.size() == 0) {
			openSendStatusDialog(SEND_ERROR_CONNECT);
		} else {
			SorteosMap = hm;
			SorteosKey = new String[hm.size()];
			// toArray fills the presized array, so SorteosKey holds exactly the map's keys in the
			// HashMap's iteration order; setSpinnerContentAndListener sorts them afterwards.
			SorteosKey = hm.keySet().toArray(SorteosKey);
			setSpinnerContentAndListener();
		}
	}

	// Listener para cuando la rueda del spinner se mueve
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		// Looks up the draw value for the new selection; the send path reads the selection again
		// on its own, so the lookup here does not affect what is sent.
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			Spinner spinner = findViewById(R.id.selectSorteo);
			String selected = spinner.getSelectedItem().toString();
			String sorteo = SorteosMap.get(selected);
		}

		public void onNothingSelected(AdapterView<?> parentView) {

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Callback esl Speech to text
		if (requestCode == REQ_CODE_SPEECH_INPUT) {
			// A cancelled or empty recognition leaves the current field contents untouched; the
			// fields are cleared only after a result arrives.
			if (resultCode == RESULT_OK && null != data) {
				try {
					ArrayList<String> resultvoice = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Limpiar datos
					limpiarNumeros();

					// Only the first, most likely transcription is used. It is upper-cased so that
					// the REINTEGRO keyword search below matches whatever case the recognizer
					// returns.
					String textEntered = resultvoice.get(0);
					textEntered = textEntered.toUpperCase();
					// Entrada por voz
					ArrayList<String> numeros = CuponUtil.getNumeros739FromTextVoice(textEntered);

					// Fills num1 to num10 from indexes 0 to 9 of the parsed list, each passed
					// through CuponUtil.normaliza. Any exception in this block, including from
					// list access, ends in the error dialog in the catch.
					if (numeros.size() > 4) {
						EditText etNum1 = findViewById(R.id.num1);
						etNum1.setText(CuponUtil.normaliza(numeros.get(0)));
						EditText etNum2 = findViewById(R.id.num2);
						etNum2.setText(CuponUtil.normaliza(numeros.get(1)));
						EditText etNum3 = findViewById(R.id.num3);
						etNum3.setText(CuponUtil.normaliza(numeros.get(2)));
						EditText etNum4 = findViewById(R.id.num4);
						etNum4.setText(CuponUtil.normaliza(numeros.get(3)));
						EditText etNum5 = findViewById(R.id.num5);
						etNum5.setText(CuponUtil.normaliza(numeros.get(4)));
						EditText etNum6 = findViewById(R.id.num6);
						etNum6.setText(CuponUtil.normaliza(numeros.get(5)));
						EditText etNum7 = findViewById(R.id.num7);
						etNum7.setText(CuponUtil.normaliza(numeros.get(6)));
						EditText etNum8 = findViewById(R.id.num8);
						etNum8.setText(CuponUtil.normaliza(numeros.get(7)));
						EditText etNum9 = findViewById(R.id.num9);
						etNum9.setText(CuponUtil.normaliza(numeros.get(8)));
						EditText etNum10 = findViewById(R.id.num10);
						etNum10.setText(CuponUtil.normaliza(numeros.get(9)));
					}

					// Parseo reintegros
					if (textEntered != null && textEntered.indexOf("REINTEGRO") != -1) {
						// The reintegro parser gets the text from five characters into the word
						// REINTEGRO onward; sol1 is set only when it returns a non-null value.
						String reintegro = textEntered.substring(textEntered.indexOf("REINTEGRO") + 5);
						// Entrada por voz
						String rein = CuponUtil.getReintegro739FromTextVoice(reintegro);
						if (rein != null) {
							EditText etSol1 = findViewById(R.id.sol1);
							etSol1.setText(CuponUtil.normaliza(rein));
						}
					}

				} catch (Exception e) {
					// Any failure while parsing the voice input shows the same string resource
					// message in the result dialog.
					openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
				}
			}

		} else if (requestCode == 0) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// The TTS engine is created only after the data check passes, with this activity
				// as listener, so onInit runs later to pick the language.
				try {
					// Iniciamos nuestro objeto TTS
					myTTS = new TextToSpeech(this, this);
				} catch (Exception e) {
					openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
				}
			}
		}
	}

	protected void createInterstialAdmobAd() {
		try {
			// Each result dialog starts a new load; the ad is shown from the load callback, so it
			// can appear over the dialog that was just opened.
			InterstitialAd.load(this, getResources().getString(R.string.intersticial_ad_unit_id), CuponUtil.getAdRequestInstance(this),
					new InterstitialAdLoadCallback() {
						// The loaded ad replaces any earlier one in interstitial before it is
						// shown.
						public void onAdLoaded(InterstitialAd interstitialAd) {
							interstitial = interstitialAd;
							Log.w(TAG, "#ads #admob inter LOAD.");
							// Intento de mostrar intersticial
							showInterstitialAdmobAd();
						}

						public void onAdFailedToLoad(LoadAdError loadAdError) {
							Log.e(TAG, "#ads #admob inter FAIL. CODE " + loadAdError.toString());
						}
					});
		} catch (Resources.NotFoundException nfe) {
			Log.e(TAG, "Error al crear interstitial", nfe);
		}

	}

	protected void showInterstitialAdmobAd() {

		try {
			// Stores the show time in Prefs after the show call returns. Errors while showing are
			// logged and otherwise ignored.
			if (interstitial != null) {
				interstitial.show(this);
				Prefs.setLastInterstitialAd(this, System.currentTimeMillis());

			}
		} catch (Exception ex) {
			Log.e(TAG, "Error en showInterstitialAdmobAd", ex);
			// Error al cargar intersticial
		}
	}

	/**
	 * Inner, non-static listener so it can call speakWords on the activity; it keeps the status
	 * and the normalised date for the spoken text.
	 */
	class SpeakOnClickListener implements DialogInterface.OnClickListener {
		String textToSpeak;
		String fecha;

		public SpeakOnClickListener(String text, String fecha) {
			textToSpeak = text;
			this.fecha = CuponUtil.normaliza(fecha);
		}

		public void onClick(DialogInterface dialog, int which) {

			// CuponUtil.replaceTextToSpeak builds the spoken sentence from the status and date
			// when the button is pressed, not when the dialog is created.
			String textToBeSpoken = CuponUtil.replaceTextToSpeak(textToSpeak, fecha);

			speakWords(textToBeSpoken);

		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Métodos para lector

	private void loadTTS() {
		try {
			// Sends the engine's data check with request code 0; the answer comes back in
			// onActivityResult, which creates myTTS.
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// check for TTS data
			startActivityForResult(checkTTSIntent, 0);
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
		}
	}

	/**
	 * Switches to Spanish only when isLanguageAvailable reports exactly LANG_AVAILABLE; otherwise
	 * the engine keeps its default language.
	 */
	public void onInit(int initStatus) {

		// check for successful instantiation
		if (initStatus == TextToSpeech.SUCCESS) {
			if (myTTS.isLanguageAvailable(new Locale("es")) == TextToSpeech.LANG_AVAILABLE) {
				myTTS.setLanguage(new Locale("es"));
			}
		} else if (initStatus == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
		}
	}

	private void speakWords(String speech) {

		// speak straight away
		try {
			// QUEUE_FLUSH drops anything still being spoken. If myTTS was never created, the
			// exception is caught and logged, and nothing is spoken.
			myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
		}
	}

	// Comprueba la conectividad
	private boolean isNetworkConnected() {
		// This counts any active network as connected; getActiveNetworkInfo is checked only for
		// null, not for its connected state.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null;
	}

	/**
	 * Used before applying voice input so that values from an earlier combination do not stay in
	 * fields the new input does not fill.
	 */
	private void limpiarNumeros() {
		final EditText etNum1 = findViewById(R.id.num1);
		final EditText etNum2 = findViewById(R.id.num2);
		final EditText etNum3 = findViewById(R.id.num3);
		final EditText etNum4 = findViewById(R.id.num4);
		final EditText etNum5 = findViewById(R.id.num5);
		final EditText etNum6 = findViewById(R.id.num6);
		final EditText etNum7 = findViewById(R.id.num7);
		final EditText etNum8 = findViewById(R.id.num8);
		final EditText etNum9 = findViewById(R.id.num9);
		final EditText etNum10 = findViewById(R.id.num10);
		final EditText etSol1 = findViewById(R.id.sol1);
		etNum1.setText("");
		etNum2.setText("");
		etNum3.setText("");
		etNum4.setText("");
		etNum5.setText("");
		etNum6.setText("");
		etNum7.setText("");
		etNum8.setText("");
		etNum9.setText("");
		etNum10.setText("");
		etSol1.setText("");
	}

	// //////////////////////////////////////////////////////////////////////////
	// Métodos para speech to text
	protected void loadSpeechToText() {
		// Botón de entrada por voz del layout
		mSpeakBtn = findViewById(R.id.btnSpeak);
		// Focus goes to the voice button so that no number field takes focus, and with it the
		// keyboard, when the screen opens.
		mSpeakBtn.requestFocus();

		mSpeakBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVoiceInput();
			}
		});

	}

	/**
	 * Asks for Spanish-only recognition with a free-form model; the result goes to
	 * onActivityResult under REQ_CODE_SPEECH_INPUT.
	 */
	private void startVoiceInput() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// Se informa el modelo de lenguaje
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// Idioma de reconocimiento
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es");
			// Idioma único de reconocimiento
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga los Números y el Reintegro");
			// If no recognizer activity can take the intent, the exception is caught and only its
			// message is logged.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	@Override
	protected void onDestroy() {
		// The static dialog is dismissed here so it is not left attached to a destroyed window;
		// the TTS engine is stopped and shut down to release it.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Static with a WeakReference so that the running task does not keep a destroyed activity
	 * alive; it reaches the progress dialog through the static field instead.
	 */
	static class GetSorteosTask extends AsyncTask<Void, Void, HashMap<String, String>> {

		WeakReference<Check739> context;

		public GetSorteosTask(Check739 context) {
			this.context = new WeakReference<Check739>(context);
		}

		@Override
		protected void onPreExecute() {

			// Shows the static draw dialog on the UI thread before the background work starts; it
			// is dismissed in onPostExecute only when the activity is still alive.
			dialogGetSorteos.setProgress(0);
			dialogGetSorteos.setMax(100);
			dialogGetSorteos.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			// The first parser reads the given URL. If that throws, a parser built with the
			// default constructor is tried. If both fail, the empty map is returned and
			// setSorteosSpinner shows the connection message.
			if (!isCancelled()) {
				HashMap<String, String> sorteos = new HashMap<String, String>();
				SorteosParser sp = new SorteosParser("http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaloto.cfm");
				try {
					sorteos = sp.parse();
				} catch (Exception e) {
					try {
						sp = new SorteosParser();
						sorteos = sp.parse();
					} catch (Exception e2) {
						// No carga sorteos
					}
				}
				return sorteos;
			} else {
				// Null is returned only for a cancelled task; for a cancelled AsyncTask,
				// onPostExecute is not called, so this value never reaches setSorteosSpinner.
				return null;
			}

		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// If the activity was collected or is finishing, the result is dropped and the
			// progress dialog is not dismissed by this task.
			Check739 activity = this.context.get();
			if (activity != null && activity.isFinishing() == false) {
				dialogGetSorteos.dismiss();
				Log.d(TAG, "onPostExecute refresh");
				// Undoes the portrait lock from throwTaskGetSorteos before the spinner is
				// refreshed.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				activity.setSorteosSpinner(result);
			}
		}
	}

}
