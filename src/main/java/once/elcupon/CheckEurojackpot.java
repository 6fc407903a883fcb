/*
 * Runs the screen where the user enters lottery numbers and checks them against a chosen draw.
 * There are two combinations of five number fields, each built with a 1 to 99 filter, and five sun
 * fields built with a 1 to 20 filter. onCreate builds the draw list, wires focus hopping between
 * fields, restores the last saved entry, and starts voice input and the text-to-speech check.
 * onClick validates the entry, looks up the selected draw's code in sorteosMap and hands
 * everything to CheckEurojackpotTask. openSendStatusDialog shows a result message, and when it is
 * given a draw date it offers to read the message aloud through the TextToSpeech engine created in
 * onActivityResult. sorteosMap and sorteosKey are shared by the spinner adapter, its comparator
 * and the send path, and stay null until setSorteosSpinner receives a non-empty map.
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import once.elcupon.data.SorteosParser;
import once.elcupon.util.CuponUtil;
import once.elcupon.util.InputFilterMinMax;

public class CheckEurojackpot extends Activity implements TextToSpeech.OnInitListener,
        View.OnClickListener {

    /**
     * Static so the static GetSorteosTask and the check task can reach the progress dialogs
     * without holding the activity. Each onCreate replaces both through initDialog, so they always
     * belong to the latest instance.
     */
    private static ProgressDialog dialog = null;

    /**
     * Shown by GetSorteosTask.onPreExecute and dismissed in its onPostExecute only while the
     * activity is still alive.
     */
    private static ProgressDialog dialogGetSorteos = null;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Stays null until the load callback in createInterstialAdmobAd delivers an ad, and
     * showInterstitialAdmobAd does nothing while it is null.
     */
    private InterstitialAd interstitial;

    /**
     * Character count that makes a field's text watcher move focus on. For example, typing "4"
     * keeps focus, and typing "42" jumps to the next field.
     */
    private static final int MAX_LENGTH = 2;
    /**
     * Shown when the draw list comes back empty and when any exception escapes onClick.
     */
    private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexión. Intentelo de nuevo más tarde";

    private static final String TAG = "CheckCupon";
    // [START - Texto a voz]
    private TextToSpeech myTTS;

    // [END - Texto a voz]

    // [START - Voz a Texto]
    private ImageButton mSpeakBtn;
    /**
     * Request code for the speech recognizer result. It must differ from 0, which loadTTS uses for
     * the TTS data check, because onActivityResult tells the two apart only by this code.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;

    // [END - Voz a Texto]

    private HashMap<String, String> sorteosMap;

    /**
     * Keys of the map just above: the display strings of the draws, which feed the spinner
     * adapter. The map turns a displayed string into the draw code sent to the check task. Both
     * are replaced together in setSorteosSpinner.
     */
    private String[] sorteosKey;

    /**
     * Order matters here. The dialogs exist before anything can show them, and the draw list is
     * filled before the send button can read the spinner. Restored values are set after the text
     * watchers are attached. Voice input is wired last, so its requestFocus call wins over the
     * focus jumps those restored values trigger.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkeurojackpot);

        // getActionBar returns null when the theme has no action bar. The catch keeps that case
        // from ending onCreate early.
        try {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        // Progress Dialog
        initDialog();

        loadBanner();

        // Fills the spinner synchronously from dates computed locally. The network-based
        // GetSorteosTask is not started here.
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
        final EditText etSol2 = findViewById(R.id.sol2);
        final EditText etSol3 = findViewById(R.id.sol3);
        final EditText etSol4 = findViewById(R.id.sol4);
        final EditText etSol5 = findViewById(R.id.sol5);

        final Button btnSend = findViewById(R.id.send_button);

        // Combinacion principal
        etNum1.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        // Each number field's watcher hands focus to the next field once two characters are
        // present. The fifth field of each combination jumps to the first sun field instead of
        // continuing.
        etNum1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum2.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum2.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum3.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum3.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum3.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum4.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum4.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum5.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum5.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum5.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etSol1.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

        // Combinacion duplicada
        etNum6.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum6.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum7.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum7.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum7.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum8.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum8.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum8.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum9.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum9.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum9.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etNum10.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etNum10.setFilters(new InputFilter[] { new InputFilterMinMax(1, 99) });
        etNum10.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The last field of the second combination also leads to the first sun field.
                if (s.length() == MAX_LENGTH) etSol1.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

        // SOLE 1
        etSol1.setFilters(new InputFilter[] { new InputFilterMinMax(1, 20) });
        etSol1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etSol2.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

        // SOLE 2
        etSol2.setFilters(new InputFilter[] { new InputFilterMinMax(1, 20) });
        etSol2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // After two digits in the second sun field, focus goes to the send button.
                if (s.length() == MAX_LENGTH) btnSend.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

        // Combinacion duplicada
        etSol3.setFilters(new InputFilter[] { new InputFilterMinMax(1, 20) });
        etSol3.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etSol4.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        etSol4.setFilters(new InputFilter[] { new InputFilterMinMax(1, 20) });
        etSol4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() == MAX_LENGTH) etSol5.requestFocus(View.FOCUS_DOWN);
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        // The fifth sun field has no watcher, since it is the last field of its group.
        etSol5.setFilters(new InputFilter[] { new InputFilterMinMax(1, 20) });

        // The ten saved numbers of both combinations come back as one array. Sorting it mixes the
        // two combinations and orders them as strings. That matches numeric order only when all
        // values have the same width; for example, "05", "23", "07" become "05", "07", "23".
        String[] numeros = CuponUtil.stringToArray(Prefs
                .getLastEurojackpotNums(this));

        Arrays.sort(numeros);

        // i advances only on a non-empty value, so an empty entry writes "" into the current field
        // and is then overwritten by the next real value. For example, { "", "", "12", "30" }
        // after sorting sets field 1 to "", "", then "12", and field 2 to "30". Any leftover
        // fields keep whatever they already held.
        int i = 1;
        for (String num : numeros) {
            switch (i) {
                case 1:
                    etNum1.setText(num);
                    break;
                case 2:
                    etNum2.setText(num);
                    break;
                case 3:
                    etNum3.setText(num);
                    break;
                case 4:
                    etNum4.setText(num);
                    break;
                case 5:
                    etNum5.setText(num);
                    break;
                case 6:
                    etNum6.setText(num);
                    break;
                case 7:
                    etNum7.setText(num);
                    break;
                case 8:
                    etNum8.setText(num);
                    break;
                case 9:
                    etNum9.setText(num);
                    break;
                case 10:
                    etNum10.setText(num);
                    break;
            }
            // A null entry would already have failed in Arrays.sort above. The null test here only
            // guards the empty-string case.
            if (num != null && !num.isEmpty()) i++;
        }

        String[] soles = CuponUtil.stringToArray(Prefs
                .getLastEurojackpotSoles(this));
        // Suns follow the same rule as the numbers, with j filling sun fields 1 to 5 in ascending
        // string order.
        Arrays.sort(soles);

        int j = 1;
        for (String sol : soles) {
            switch (j) {
                case 1:
                    etSol1.setText(sol);
                    break;
                case 2:
                    etSol2.setText(sol);
                    break;
                case 3:
                    etSol3.setText(sol);
                    break;
                case 4:
                    etSol4.setText(sol);
                    break;
                case 5:
                    etSol5.setText(sol);
                    break;
            }
            if (sol != null && !sol.isEmpty()) j++;
        }

        // [START - Leer la combinacion por Voz]
        loadSpeechToText();
        // [END - Leer la combinacion por Voz]

        // [START - Leer la Informacion del Cupon por Voz]
        loadTTS();
        // [END - Leer la Informacion del Cupon por Voz]
    }

    private void initDialog() {
        // Both dialogs are non-cancelable, so the back key cannot dismiss them while their work is
        // running.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Comprobando...");
        dialog.setCancelable(false);

        dialogGetSorteos = new ProgressDialog(this);
        dialogGetSorteos.setMessage("Obteniendo Sorteos...");
        dialogGetSorteos.setCancelable(false);
    }

    /**
     * Handles both the send and clear buttons. Every view lookup and step sits inside one try, so
     * any failure ends in the connection-error dialog rather than a crash.
     */
    @Override
    public void onClick(View v) {
        EditText etNum1 = null;
        EditText etNum2 = null;
        EditText etNum3 = null;
        EditText etNum4 = null;
        EditText etNum5 = null;
        EditText etNum6 = null;
        EditText etNum7 = null;
        EditText etNum8 = null;
        EditText etNum9 = null;
        EditText etNum10 = null;

        EditText etSol1 = null;
        EditText etSol2 = null;
        EditText etSol3 = null;
        EditText etSol4 = null;
        EditText etSol5 = null;

        try {
            etNum1 = findViewById(R.id.num1);
            etNum2 = findViewById(R.id.num2);
            etNum3 = findViewById(R.id.num3);
            etNum4 = findViewById(R.id.num4);
            etNum5 = findViewById(R.id.num5);
            etNum6 = findViewById(R.id.num6);
            etNum7 = findViewById(R.id.num7);
            etNum8 = findViewById(R.id.num8);
            etNum9 = findViewById(R.id.num9);
            etNum10 = findViewById(R.id.num10);

            etSol1 = findViewById(R.id.sol1);
            etSol2 = findViewById(R.id.sol2);
            etSol3 = findViewById(R.id.sol3);
            etSol4 = findViewById(R.id.sol4);
            etSol5 = findViewById(R.id.sol5);

            final Spinner spinner = findViewById(R.id.selectSorteo);

            switch (v.getId()) {
                case R.id.send_button:

                    // Each field's text is passed through transformarNumero2D before any check.
                    // The same converted strings are validated, sent and saved.
                    String num1 = CuponUtil.transformarNumero2D(etNum1
                            .getText().toString());
                    String num2 = CuponUtil.transformarNumero2D(etNum2
                            .getText().toString());
                    String num3 = CuponUtil.transformarNumero2D(etNum3
                            .getText().toString());
                    String num4 = CuponUtil.transformarNumero2D(etNum4
                            .getText().toString());
                    String num5 = CuponUtil.transformarNumero2D(etNum5
                            .getText().toString());
                    String num6 = CuponUtil.transformarNumero2D(etNum6
                            .getText().toString());
                    String num7 = CuponUtil.transformarNumero2D(etNum7
                            .getText().toString());
                    String num8 = CuponUtil.transformarNumero2D(etNum8
                            .getText().toString());
                    String num9 = CuponUtil.transformarNumero2D(etNum9
                            .getText().toString());
                    String num10 = CuponUtil.transformarNumero2D(etNum10
                            .getText().toString());

                    String sol1 = CuponUtil.transformarNumero2D(etSol1
                            .getText().toString());
                    String sol2 = CuponUtil.transformarNumero2D(etSol2
                            .getText().toString());
                    String sol3 = CuponUtil.transformarNumero2D(etSol3
                            .getText().toString());
                    String sol4 = CuponUtil.transformarNumero2D(etSol4
                            .getText().toString());
                    String sol5 = CuponUtil.transformarNumero2D(etSol5
                            .getText().toString());

                    // Both combinations go into a single array for the duplicate check. The suns
                    // are checked on their own afterwards.
                    String[] numArr = new String[] { num1, num2, num3, num4,
                            num5, num6, num7, num8, num9, num10 };
                    if (CuponUtil.isDuplicate(numArr)) {
                        openNumsRepetidosDialog();
                        return;
                    }

                    String[] solArr = new String[] { sol1, sol2, sol3, sol4,
                            sol5 };
                    if (CuponUtil.isDuplicate(solArr)) {
                        openNumsRepetidosDialog();
                        return;
                    }

                    // The filled-count check runs only after both duplicate checks pass. At least
                    // five numbers and two suns must be filled, matching the text of the
                    // mandatory-fields dialog.
                    if (CuponUtil.contarRellenos(numArr) < 5
                            || CuponUtil.contarRellenos(solArr) < 2) {
                        openCamposObligatoriosDialog();
                        return;
                    }

                    // The spinner shows the display text, and the map turns it into the draw code.
                    // If no draw list was ever loaded, the map is null, and the resulting
                    // exception is caught below and shown as the connection error.
                    String sorteo = sorteosMap.get(spinner
                            .getSelectedItem().toString());

                    // Only tests that an active network exists, not that the server can be
                    // reached. Network failures past this point are left to the task.
                    if (isNetworkConnected()) {
                        new CheckEurojackpotTask(this, dialog, sorteo)
                                .execute(sorteo, num1, num2, num3, num4,
                                        num5, num6, num7, num8, num9, num10,
                                        sol1, sol2, sol3, sol4, sol5);
                    } else {
                        openSendStatusDialog(getString(R.string.errorConexion));
                    }
                    // The entry is saved once validation passes, whether or not a network was
                    // found. The next onCreate therefore restores it even after an offline
                    // attempt.
                    Prefs.setLastEurojackpotNums(this, new String[] { num1,
                            num2, num3, num4, num5, num6, num7, num8, num9,
                            num10 });
                    Prefs.setLastEurojackpotSoles(this, new String[] { sol1,
                            sol2, sol3, sol4, sol5 });

                    break;
                case R.id.clear_button:
                    // Clear empties every field, then focuses the first number field and asks for
                    // the soft keyboard.
                    limpiarNumeros();
                    try {
                        etNum1.setFocusableInTouchMode(true);
                        etNum1.requestFocus();

                        InputMethodManager imm = (InputMethodManager) this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etNum1,
                                InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception", e);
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

    /**
     * A single-step wrapper, so the screen's banner source can change here without touching
     * onCreate.
     */
    private void loadBanner() {
        loadAdmobBanner();
    }

    private void loadAdmobBanner() {
        AdView adView = this.findViewById(R.id.adView3);
        // The ad request object comes from CuponUtil, so this screen shares its request setup with
        // the helper.
        adView.loadAd(CuponUtil.getAdRequestInstance(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_check_eurojackpot, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch returns true, even for unknown items, so no selection is passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent intent = new Intent(this, CuponActivity.class);
                // CLEAR_TOP returns to an existing CuponActivity in the task instead of stacking a
                // new one. The menu_inicio branch below starts it without this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            case R.id.menu_cupon:
                Intent intentCupon = new Intent(this, CheckCupon.class);
                startActivity(intentCupon);
                break;
            case R.id.menu_triplex:
                Intent intentTris = new Intent(this, CheckTriplex.class);
                startActivity(intentTris);
                break;
            case R.id.menu_superOnce:
                Intent intentSuperOnce = new Intent(this, CheckSuperOnce.class);
                startActivity(intentSuperOnce);
                break;
            case R.id.menu_midia:
                Intent intentMiDia = new Intent(this, CheckMiDia.class);
                startActivity(intentMiDia);
                break;
            case R.id.menu_info:
                Intent intentInfo = new Intent(this, Info.class);
                startActivity(intentInfo);
                break;
            case R.id.menu_inicio:
                Intent intentInicio = new Intent(this, CuponActivity.class);
                startActivity(intentInicio);
                break;
            case R.id.menu_vota:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(getResources().getString(
                        R.string.appMarketLink)));
                startActivity(marketIntent);
                break;
            case R.id.menu_exit:
                // Sends the whole task to the background rather than finishing this activity, so
                // it stays in memory as it is.
                this.moveTaskToBack(true);
                break;
        }

        return true;
    }

    /**
     * With no draw date, the dialog never gets the read-aloud button.
     */
    public void openSendStatusDialog(String msg) {
        openSendStatusDialog(msg, null);
    }

    /**
     * The result text comes from the caller, and the title is picked by matching fixed Spanish
     * phrases. The first pair marks a prize, the second marks no prize, and anything else gets the
     * generic title without the informative line. For example, a message containing "está premiado
     * con" sets premio, which adds the rating button and plays the notification sound.
     */
    public void openSendStatusDialog(String msg, String fechaSorteo) {
        // The interstitial load starts before the dialog is built but finishes asynchronously. Its
        // callback shows the ad as soon as it arrives, so it can appear over this dialog.
        createInterstialAdmobAd();

        boolean premio = false;

        ContextThemeWrapper cw = new ContextThemeWrapper(this,
                R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setTitle(getResources().getString(R.string.tituloInfoPremios));

        // Matching is case-sensitive on the exact substrings, so a message worded differently
        // falls into the generic branch.
        if (msg.contains("obtenido un premio")
                || msg.contains("está premiado con")) {
            builder.setTitle(getResources().getString(R.string.tituloPremiado));
            builder.setMessage(Html.fromHtml("<Big><b>" + msg
                    + "</b><p/>"
                    + getResources().getString(R.string.tituloInformativo)
                    + "</Big>"));
            premio = true;
        } else if (msg.contains("no ha resultado premiad")
                || msg.contains("no está premiad")) {
            builder.setTitle(getResources().getString(R.string.tituloNoPremiado));
            builder.setMessage(Html.fromHtml("<Big><b>" + msg
                    + "</b><p/>"
                    + getResources().getString(R.string.tituloInformativo)
                    + "</Big>"));
        } else {
            builder.setTitle(getResources().getString(R.string.tituloOtro));
            builder.setMessage(Html.fromHtml("<Big><b>" + msg + "</b><p/></Big>"));
        }

        if (premio) {
            builder.setNeutralButton(
                    Html.fromHtml("<Big><b>PUNTÚE</b></Big>"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri
                                    .parse(CheckEurojackpot.this.getResources()
                                            .getString(
                                                    R.string.appMarketLink)));
                            startActivity(marketIntent);
                        }
                    });
        }

        builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The read-aloud button exists only when a draw date is passed. The listener needs that
        // date to build the spoken text.
        if (fechaSorteo != null)
            builder.setNegativeButton(
                    Html.fromHtml("<Big><b>ESCUCHÉ</b></Big>"),
                    new SpeakOnClickListener(msg, fechaSorteo));

        if (premio) {
            // notification
            try {
                Uri notification = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(
                        getApplicationContext(), notification);
                // Any failure to find or play the sound is only logged, so the dialog still shows.
                r.play();
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }

        builder.show();
    }

    /**
     * Non-static so its onClick can call the activity's speakWords. The date is normalized once
     * here, and the text is assembled only when the button is pressed.
     */
    class SpeakOnClickListener implements DialogInterface.OnClickListener {

        String textToSpeak;

        String fecha;

        public SpeakOnClickListener(String textToSpeak, String fecha) {
            super();
            this.textToSpeak = textToSpeak;
            this.fecha = CuponUtil.normaliza(fecha);
        }

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // replaceTextToSpeak combines the stored message and date into the spoken text, and
            // speakWords then replaces anything already being spoken.
            speakWords(CuponUtil.replaceTextToSpeak(this.textToSpeak,
                    this.fecha));

        }

    }

    private void setSpinnerContentAndListener() {
        Spinner spiner = findViewById(R.id.selectSorteo);

        // The adapter is built from sorteosKey and then ordered by comp, so the HashMap's
        // arbitrary key order never reaches the user.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sorteosKey);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dataAdapter.sort(comp);
        spiner.setAdapter(dataAdapter);

        spiner.setOnItemSelectedListener(spinnerListener);
    }

    /**
     * Orders spinner entries by their draw code from the fourth character onward, in descending
     * string order. For example, tails "200" and "100" put the "200" entry first. Every key must
     * be in sorteosMap, and every code must have at least three characters, or get or substring
     * throws.
     */
    private Comparator<String> comp = new Comparator<String>() {
        public int compare(String o1, String o2) {
            String fecha1 = sorteosMap.get(o1).substring(3);
            String fecha2 = sorteosMap.get(o2).substring(3);
            return fecha2.compareTo(fecha1);
        }

    };

    /**
     * Reads the selected draw's code but keeps nothing. The send path looks the selection up again
     * in onClick.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {

            String sorteoDescripcion = ((Spinner) findViewById(R.id.selectSorteo))
                    .getSelectedItem().toString();

            String sorteo = sorteosMap.get(sorteoDescripcion);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void loadSorteos() {
        // Eurojackpot is drawn on Tuesdays and Fridays.
        Integer[] dias = new Integer[] { Calendar.FRIDAY, Calendar.TUESDAY };
        HashMap<String, String> sorteos = CuponUtil.getSorteos(dias);

        setSorteosSpinner(sorteos);
    }

    /**
     * Moves the draw list to the network task. The orientation lock is released in onPostExecute.
     */
    private void throwTaskGetSorteos() {
        // Locking orientation keeps a rotation from recreating the activity while the task runs.
        // onPostExecute sets it back to sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new GetSorteosTask(this).execute();
    }

    /**
     * Static with a WeakReference, so a running task does not keep a destroyed activity alive.
     * That is also why it uses the static dialogGetSorteos rather than an instance field.
     */
    static class GetSorteosTask extends
            AsyncTask<Void, Void, HashMap<String, String>> {

        WeakReference<CheckEurojackpot> context;

        public GetSorteosTask(CheckEurojackpot activity) {
            context = new WeakReference<CheckEurojackpot>(activity);
        }

        @Override
        protected void onPreExecute() {
            dialogGetSorteos.setProgress(0);
            dialogGetSorteos.setMax(100);
            dialogGetSorteos.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            // A task cancelled before starting returns null. Otherwise it always returns a map,
            // which is empty when both parsers fail.
            if (!isCancelled()) {
                HashMap<String, String> sorteosMap = new HashMap<String, String>();
                SorteosParser sorteosParser = new SorteosParser(
                        "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaeurojackpot.cfm");
                // Tries the parser built with an explicit address first, then falls back to the
                // no-argument parser. The second failure is swallowed, leaving the empty map that
                // setSorteosSpinner turns into the connection error.
                try {
                    sorteosMap = sorteosParser.parse();
                } catch (Exception e1) {
                    try {
                        sorteosParser = new SorteosParser();
                        sorteosMap = sorteosParser.parse();
                    } catch (Exception e2) {

                    }
                }
                return sorteosMap;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(final HashMap<String, String> result) {
            final CheckEurojackpot activity = context.get();
            // The dialog is dismissed, the orientation released and the spinner refreshed only if
            // the activity still exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                dialogGetSorteos.dismiss();
                Log.d(TAG, "onPostExecute refresh");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                activity.setSorteosSpinner(result);
            }
        }

    }

    /**
     * An empty map keeps the previous sorteosMap and spinner, and only shows the connection error.
     * A non-empty map replaces both fields together, then rebuilds the adapter so its entries and
     * the lookup map stay in step.
     */
    private void setSorteosSpinner(HashMap<String, String> sorteosMapRefresh) {
        if (sorteosMapRefresh.size() == 0) {
            openSendStatusDialog(SEND_ERROR_CONNECT);
        } else {
            sorteosMap = sorteosMapRefresh;
            sorteosKey = new String[sorteosMapRefresh.size()];
            // Sizing the array first lets toArray fill it in place instead of allocating another.
            sorteosKey = sorteosMapRefresh.keySet().toArray(sorteosKey);
            setSpinnerContentAndListener();
        }
    }

    /**
     * Called for repeated values in either the numbers or the suns. The same dialog does not say
     * which group failed.
     */
    protected void openNumsRepetidosDialog() {
        openERRORDialog("<Big>Sus combinación contiene valores repetidos. Revise sus números e inténtelo de nuevo.</Big>");
    }

    protected void openCamposObligatoriosDialog() {

        openERRORDialog("<Big>Debe rellenar al menos 5 numéros y 2 soles. Revise su combinación e inténtelo de nuevo.</Big>");
    }

    /**
     * errorMsg is parsed as HTML, so callers wrap their text in tags such as <Big>. VOLVER only
     * cancels the dialog.
     */
    protected void openERRORDialog(String errorMsg) {

        ContextThemeWrapper cw = new ContextThemeWrapper(this,
                R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setTitle(getResources().getString(R.string.atencion));
        builder.setMessage(Html.fromHtml(errorMsg));
        builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 100 carries speech recognizer results, and request 0 carries the TTS data check
        // started in loadTTS.
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {
                    try {
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                        // Fields are cleared before parsing, so a phrase with too few recognized
                        // numbers leaves the form empty rather than half-old and half-new.
                        limpiarNumeros();

                        // Only the first, most likely transcript is used. Upper-casing lets the
                        // search for "SOLES" below match however the recognizer capitalized it.
                        String txtToNumbers = result.get(0).toUpperCase();

                        // Numeros del 1 al 99
                        ArrayList<String> numerosList = CuponUtil
                                .getNumerosEurojackpotFromTextVoice(txtToNumbers);

                        // At least five numbers are needed to fill the first combination.
                        // Positions 5 to 9 fill the second combination only as far as the list
                        // reaches.
                        if (numerosList.size() > 4) {
                            EditText etNum1 = findViewById(R.id.num1);
                            EditText etNum2 = findViewById(R.id.num2);
                            EditText etNum3 = findViewById(R.id.num3);
                            EditText etNum4 = findViewById(R.id.num4);
                            EditText etNum5 = findViewById(R.id.num5);
                            EditText etNum6 = findViewById(R.id.num6);
                            EditText etNum7 = findViewById(R.id.num7);
                            EditText etNum8 = findViewById(R.id.num8);
                            EditText etNum9 = findViewById(R.id.num9);
                            EditText etNum10 = findViewById(R.id.num10);

                            etNum1.setText(CuponUtil.normaliza(numerosList
                                    .get(0)));
                            etNum2.setText(CuponUtil.normaliza(numerosList
                                    .get(1)));
                            etNum3.setText(CuponUtil.normaliza(numerosList
                                    .get(2)));
                            etNum4.setText(CuponUtil.normaliza(numerosList
                                    .get(3)));
                            etNum5.setText(CuponUtil.normaliza(numerosList
                                    .get(4)));
                            // The second combination is optional
                            if (numerosList.size() > 5) etNum6.setText(CuponUtil.normaliza(numerosList
                                    .get(5)));
                            if (numerosList.size() > 6) etNum7.setText(CuponUtil.normaliza(numerosList
                                    .get(6)));
                            if (numerosList.size() > 7) etNum8.setText(CuponUtil.normaliza(numerosList
                                    .get(7)));
                            if (numerosList.size() > 8) etNum9.setText(CuponUtil.normaliza(numerosList
                                    .get(8)));
                            if (numerosList.size() > 9) etNum10.setText(CuponUtil.normaliza(numerosList
                                    .get(9)));
                        }

                        // Suns are taken only from the text after the word SOLES, and pos + 5
                        // skips its five letters. For example, "... SOLES 4 7" passes " 4 7" to
                        // the sun extractor. Without the word, the sun fields stay empty.
                        if (txtToNumbers != null
                                && txtToNumbers.indexOf("SOLES") != -1) {
                            int pos = txtToNumbers.indexOf("SOLES");
                            String sf = txtToNumbers.substring(pos + 5);

                            // Numeros del 1 al 20
                            ArrayList<String> solesList = CuponUtil
                                    .getSolesEurojackpotFromTextVoice(sf);

                            // At least two suns are needed before any sun field is written. The
                            // third to fifth are filled only if present.
                            if (solesList.size() > 1) {
                                EditText etSol1 = findViewById(R.id.sol1);
                                EditText etSol2 = findViewById(R.id.sol2);
                                EditText etSol3 = findViewById(R.id.sol3);
                                EditText etSol4 = findViewById(R.id.sol4);
                                EditText etSol5 = findViewById(R.id.sol5);

                                etSol1.setText(CuponUtil.normaliza(solesList
                                        .get(0)));
                                etSol2.setText(CuponUtil.normaliza(solesList
                                        .get(1)));
                                if (solesList.size() > 2) etSol3.setText(CuponUtil.normaliza(solesList
                                        .get(2)));
                                if (solesList.size() > 3) etSol4.setText(CuponUtil.normaliza(solesList
                                        .get(3)));
                                if (solesList.size() > 4) etSol5.setText(CuponUtil.normaliza(solesList
                                        .get(4)));
                            }
                        }

                    } catch (Exception exception) {
                        openSendStatusDialog(getResources().getString(
                                R.string.codigoBarrasIncorrecto));
                    }
                }
            }
            break;
            // handle result of TTS
            case 0: {
                // The engine is created only when the check reports installed voice data.
                // Otherwise myTTS stays null, and speakWords only logs the failure.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // TTS data is installed, create the engine
                    try {

                        // Passing this as listener means onInit runs once the engine is ready.
                        myTTS = new TextToSpeech(this, this);

                    } catch (Exception exception) {
                        openSendStatusDialog(getResources().getString(
                                R.string.codigoBarrasIncorrecto));
                    }
                }
            }
            break;
        }
    }

    /**
     * Each call starts a new load. On success, the callback stores the ad and shows it at once.
     * Only a missing ad-unit resource is caught here.
     */
    protected void createInterstialAdmobAd() {
        try {
            InterstitialAd.load(this, getResources()
                            .getString(R.string.intersticial_ad_unit_id),
                    CuponUtil.getAdRequestInstance(this), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            interstitial = interstitialAd;
                            Log.w(TAG, "#ads #admob inter LOAD.");
                            showInterstitialAdmobAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e(TAG, "#ads #admob inter FAIL. CODE " + loadAdError.toString());
                        }
                    });
        } catch (Resources.NotFoundException ex) {
            Log.e(TAG, "Error al crear interstitial", ex);
        }
    }

    protected void showInterstitialAdmobAd() {

        try {
            // Skips quietly when no ad has loaded. The time of each shown ad is saved to
            // preferences.
            if (interstitial != null) {
                interstitial.show(this);
                Prefs.setLastInterstitialAd(this,
                        System.currentTimeMillis());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error en showInterstitialAdmobAd", e);
        }

    }

    // [START - TTS]
    private void loadTTS() {
        // Starts the voice-data check with request code 0. Its result arrives in onActivityResult,
        // which creates the engine.
        try {
            // check for TTS data
            Intent checkTTSIntent = new Intent();
            checkTTSIntent
                    .setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, 0);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    // setup TTS
    public void onInit(int initStatus) {
        // check for successful instantiation
        if (initStatus == TextToSpeech.SUCCESS) {
            // Spanish is set only when the engine reports exactly LANG_AVAILABLE for it. Otherwise
            // the engine keeps its default language.
            if (myTTS.isLanguageAvailable(new Locale("es")) == TextToSpeech.LANG_AVAILABLE)
                myTTS.setLanguage(new Locale("es"));
        } else if (initStatus == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Text To Speech failed...",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void speakWords(String speech) {
        try {
            // QUEUE_FLUSH drops whatever is being spoken or queued, so pressing the button again
            // restarts the message.
            myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    // [END - TTS]

    // [START - MISC]
    private boolean isNetworkConnected() {
        // A non-null active network means only that some network is selected, not that it has
        // working internet access.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Setting empty text fires each field's watcher with length 0, which never equals MAX_LENGTH,
     * so clearing does not move focus.
     */
    private void limpiarNumeros() {

        EditText etNum1 = findViewById(R.id.num1);
        EditText etNum2 = findViewById(R.id.num2);
        EditText etNum3 = findViewById(R.id.num3);
        EditText etNum4 = findViewById(R.id.num4);
        EditText etNum5 = findViewById(R.id.num5);
        EditText etNum6 = findViewById(R.id.num6);
        EditText etNum7 = findViewById(R.id.num7);
        EditText etNum8 = findViewById(R.id.num8);
        EditText etNum9 = findViewById(R.id.num9);
        EditText etNum10 = findViewById(R.id.num10);

        EditText etSol1 = findViewById(R.id.sol1);
        EditText etSol2 = findViewById(R.id.sol2);
        EditText etSol3 = findViewById(R.id.sol3);
        EditText etSol4 = findViewById(R.id.sol4);
        EditText etSol5 = findViewById(R.id.sol5);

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
        etSol2.setText("");
        etSol3.setText("");
        etSol4.setText("");
        etSol5.setText("");

    }

    // [END - MISC]

    // [START - Speech to Text]
    protected void loadSpeechToText() {
        // Taking focus here, after onCreate has restored values and their watchers have moved
        // focus, leaves the voice button focused on start.
        mSpeakBtn = findViewById(R.id.btnSpeak);
        mSpeakBtn.requestFocus();
        mSpeakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });
    }

    /**
     * Asks the recognizer for free-form Spanish and receives the result under
     * REQ_CODE_SPEECH_INPUT. A device without a recognizer makes startActivityForResult throw,
     * which is only logged.
     */
    private void startVoiceInput() {
        try {
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es");
            intent.putExtra(
                    RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                    "es");
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga los Números y Soles");
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // [END - Speech to Text]

    @Override
    protected void onDestroy() {
        // Dismisses the static check dialog so no window stays attached to this activity. The TTS
        // engine is stopped and shut down to release its service connection.
        if (dialog != null) dialog.dismiss();

        if (myTTS != null) {
            myTTS.stop();
            myTTS.shutdown();
        }

        super.onDestroy();
    }

}
