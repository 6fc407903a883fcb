/*
 * Drives the main results screen. It loads draw results (CuponBean) from a CuponDatabase filtered
 * by the draw-type switches in Prefs, and calls CuponParserTask to parse and save fresh data when
 * the table is empty or the newest draw is too old. It shows the draws in an expandable list whose
 * children are each draw's additional results. A long press opens an options dialog whose actions
 * depend on the draw type, and a double tap speaks the result through TextToSpeech. A barcode scan
 * returns through onActivityResult, is sliced into date, number and series, and goes to
 * CheckCuponTask. The static progress dialog and database helper are shared with the background
 * tasks, and Google Mobile Ads interstitial, banner and in-list ads are loaded with per-activity
 * retry caps.
 */
package once.elcupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewConfigurationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import once.elcupon.data.CuponBean;
import once.elcupon.data.CuponDatabase;
import once.elcupon.data.CuponParser;
import once.elcupon.expandable.ExpandableListAdapter;
import once.elcupon.util.CuponUtil;
import once.elcupon.util.RefreshAdIntervalTask;
import once.elcupon.util.ShowEscrutinioTask;

/**
 * Actividad principal de la app ONCE El Cupon
 * - Muestra los últimos resultados de los sorteos
 * - Permite escuchar los resultados mediante síntesis de voz
 * Permite además comprobar un cupón premiado y leer el código de barras del cupón.
 */

public class CuponActivity extends Activity implements TextToSpeech.OnInitListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "CuponActivity";


    /**
     * Request code for the TTS voice-data check started in loadTTS; onActivityResult tests the
     * scan request code first and then this one.
     */
    private int MY_DATA_CHECK_CODE = 0;
    /**
     * Created only after the voice-data check passes, so it stays null when the check fails or
     * loadTTS throws; speakWords then catches the failure and only logs it.
     */
    private TextToSpeech myTTS;
    /**
     * Set by the load callback in createInterstialAdmobAd and shown straight away by
     * showInterstitialAdmobAd.
     */
    private InterstitialAd interstitial;

    private ExpandableListAdapter listAdapter;

    private ExpandableListView expListView;

    /**
     * Both are rebuilt by prepareListData on every loadList: the headers are the draws, and each
     * child list is keyed by the draw id written as a String.
     */
    private ArrayList<CuponBean> listDataHeader;
    private HashMap<String, ArrayList<CuponBean>> listDataChild;

    /**
     * Static so the static CuponParserTask, and other tasks handed CuponActivity.dialog, reach the
     * same progress dialog; initDialog replaces it on every onCreate.
     */
    public static ProgressDialog dialog;
    /**
     * Created lazily by loadCupones or openNovedadesDialog and kept across activity instances;
     * CuponParserTask saves through it and onDestroy closes it.
     */
    public static CuponDatabase mDbHelper;

    private SwipeRefreshLayout swipeLayout;
    public static int ALARM_REQUEST_CODE = 29482;
    public static PendingIntent pendingIntent;

    public static int ALARM_TRIPLEX_SUPERONCE_REQUEST_CODE = 23482;
    public static PendingIntent pendingIntentTriplexSuperonce;

    /**
     * True when the database held no draws at load time; the accept button of the cookies dialog
     * clears it.
     */
    private boolean primeraVez = false;

    /**
     * Evaluated once, when the activity object is constructed, from CuponUtil.getDayOfWeek().
     */
    private final boolean isXV = CuponUtil.getDayOfWeek() % 3 == 0;

    /**
     * Time of the last click, shared by the item and group listeners in loadList to detect a
     * double tap.
     */
    private long mLastClickTime = 0;
    /**
     * Attempt counters and caps for interstitial and banner loads; the caps start at 3 and
     * onCreate replaces them with the Prefs values, while the counters last only as long as this
     * activity.
     */
    private int currenIntentosLoadInter = 0;
	private int maxIntentosLoadInter = 3;
	private int currentIntentosLoadBanner = 0;
    private int maxIntentosLoadBanner = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The initialization callback is empty; the ad requests below are issued without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});

        createInterstialAd();

        maxIntentosLoadInter = Prefs.getMaxIntentosLoadInter(this);
        maxIntentosLoadBanner = Prefs.getMaxIntentosLoadBanner(this);


        // -------------------------------------------------------------------------------------- //
        //                              DIALOG + LAYOUT + TOAST                                   //
        // -------------------------------------------------------------------------------------- //
        //Forzar el menu desplegable de ajustes, salir, refresh, escaner, etc
        getOverflowMenu();

        //progress + alert dialog
        initDialog();

        // -------------------------------------------------------------------------------------- //
        //                                     CARGAR LISTA CUPONES                               //
        // -------------------------------------------------------------------------------------- //

        swipeLayout = findViewById(R.id.swipe_container);

        swipeLayout.setColorSchemeResources(R.color.green,
                R.color.blue,
                R.color.red,
                R.color.gold);

        // swipeLayout and its listener must be set before loadCupones, because callToRefreshList
        // and the scroll listener added in loadList both use swipeLayout.
        swipeLayout.setOnRefreshListener(this);
        loadCupones();


        // -------------------------------------------------------------------------------------- //
        //                                    TTS                                                 //
        // -------------------------------------------------------------------------------------- //
        loadTTS();

		// -------------------------------------------------------------------------------------- //
        //                                    TOAST + DIALOG AVISOS                               //
        // -------------------------------------------------------------------------------------- //
        openCookiesDialog();
        // Ad configuration is refreshed only when CuponUtil.checkAdInterval allows it, and the
        // banner is skipped while CuponUtil.isFirstWeekDaysInstallation is true.
        refreshAdInterval();
        loadBanner();
    }

    /**
     * Reads the draws allowed by the three type filters in Prefs (Super Once, Triplex, Mi Día),
     * then either shows them or starts a network refresh.
     */
    private void loadCupones(){
        ArrayList<CuponBean> cupones = new ArrayList<CuponBean>();

        //Cargar desde BBDD
        if(mDbHelper == null){
            mDbHelper = new CuponDatabase(this);
        }
        mDbHelper.open();

		boolean mostrarSuperOnce = Prefs.getSuperOnce(this);
		boolean mostrarTriplex = Prefs.getTriplex(this);
		boolean mostrarMiDia = Prefs.getMiDia(this);
		cupones = mDbHelper.getCupones(mostrarSuperOnce, mostrarTriplex, mostrarMiDia);


        //Si primera vez o ultima fecha disponible es antigua, vuelve a cargar datos desde la web
        primeraVez = cupones.size() == 0;
        // primeraVez is tested first, so the staleness check never runs on an empty table.
        // Example: with a Triplex saved 24 hours ago as the last draw, the check returns true and
        // the refresh replaces the stale list.
        if(primeraVez || hayQueActualizar(mDbHelper.getLastCupon())){
            callToRefreshList();
        }else{
            loadList(cupones);
        }
    }

    /**
     * The given list itself becomes the group headers, not a copy. A later draw with the same id
     * replaces the earlier child list in the map.
     */
    private void prepareListData(ArrayList<CuponBean> cupones) {
        listDataChild = new HashMap<String, ArrayList<CuponBean>>();
        listDataHeader = cupones;
        for (CuponBean cupon : cupones) {
            listDataChild.put(String.valueOf(cupon.getId()), cupon.getAdicionalesCBList());
        }

    }

    /**
     * Releases the static progress dialog, the TTS engine and the shared database helper before
     * calling super.onDestroy; any exception along the way is caught and logged.
     */
    @Override
    protected void onDestroy() {
        try {
            if ( CuponActivity.dialog != null ) {
                CuponActivity.dialog.dismiss();
            }
            if ( myTTS != null ) {
                myTTS.stop();
                myTTS.shutdown();
            }
            mDbHelper.close();
            super.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * The options array is chosen from the draw type given by the long-click handler, and the
     * click positions below must follow the entry order of whichever array was used. Super Once
     * and Super 11 share one array; Triplex is matched in its stored case, while the other types
     * are compared upper-cased.
     */
    private void openOptionAlertDialog(final String tipoSorteo) {
        int optionsId = R.array.optionsPushCupon;

        if("SUPER ONCE".equals(tipoSorteo.toUpperCase()) || "SUPER 11".equals(tipoSorteo.toUpperCase())){
            optionsId = R.array.optionsPushSuperOnce;
        } else if("Triplex".equals(tipoSorteo)){
            optionsId = R.array.optionsTriplex;
        } else if("7/39".equals(tipoSorteo.toUpperCase())){
            optionsId = R.array.optionsPush739;
        } else if("EUROJACKPOT".equals(tipoSorteo.toUpperCase()) ){
            optionsId = R.array.optionsPushEurojackpot;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(CuponActivity.this)
        .setTitle(R.string.options)
        .setItems(optionsId,
        new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // The group is found again from the flat list position that the long-click handler
                // stored in the activity's intent under POSITION; 0 is used when nothing was
                // stored.
                CuponBean element = (CuponBean) ((ListView)findViewById(R.id.lvExp)).getItemAtPosition(getIntent().getIntExtra("POSITION", 0));
        switch (position) {
            case 0:
                //shareIntent
                CuponUtil.compartir(CuponActivity.this, element.getTextToShare());
                break;
            case 1:
                //Escuchar premio
                speakWords(element.getTextToSpeak(Prefs.getAudioAdic(CuponActivity.this)));
                break;
            case 2:
                //Check ganador
                goToCheck(element);
                break;
            // For Super Once, Super 11, 7/39 and Eurojackpot the fourth entry refreshes the list;
            // for every other type it opens the barcode scanner.
            case 3:
                //refrescar || escaner
                if("SUPER ONCE".equals(element.getTipoUpperCase()) || "SUPER 11".equals(element.getTipoUpperCase()) ||
                    "7/39".equals(element.getTipoUpperCase()) || "EUROJACKPOT".equals(element.getTipoUpperCase())) {
                        //refrescar
                        callToRefreshList();
                    } else{
                        //scanner
                        openIntegratorScan();
                    }

                break;
            // Hiding a type writes the filter to Prefs and reloads, so loadCupones queries the
            // database without that type; Eurojackpot and 7/39 show the scrutiny here, and the
            // remaining types refresh.
            case 4:
                //elim triplex || elim midia || elim super ONCE || escrutinio || callToRefreshList
                if("SUPER ONCE".equals(element.getTipoUpperCase()) || "SUPER 11".equals(element.getTipoUpperCase())){
                    //elimminar superonce
                    Prefs.setSuperOnce(CuponActivity.this, false);
                    loadCupones();
                } else if("Triplex".equals(element.getTipo())){
                    //elimminar triplex
                    Prefs.setTriplex(CuponActivity.this, false);
                    loadCupones();
                } else if("Mi Día".equals(element.getTipo())){
                    //elimminar midia
                    Prefs.setMiDia(CuponActivity.this, false);
                    loadCupones();
                }else if("EUROJACKPOT".equals(element.getTipoUpperCase()) || "7/39".equals(element.getTipoUpperCase())){
                    showEscrutinio(element);
                }else {
                    callToRefreshList();
                }
                break;
            // Reached only through an options array with a sixth entry; it opens the scrutiny PDF
            // for the element's date.
            case 5:
                //escrutinio
                showEscrutinioPDF(element);
                break;
        }
            }
        });
        adb.show();
    }

    /**
     * Maps the draw type to its check screen. Triplex is compared in its stored case and Mi Día
     * upper-cased with its accent; any other type opens CheckCupon.
     */
    private void goToCheck(CuponBean element) {
        Intent check;
        if("SUPER ONCE".equals(element.getTipoUpperCase()) || "SUPER 11".equals(element.getTipoUpperCase())){
            check = new Intent(this, CheckSuperOnce.class);
        }else if("7/39".equals(element.getTipoUpperCase())){
            check = new Intent(this, Check739.class);
        }else if("Triplex".equals(element.getTipo())){
            check = new Intent(this, CheckTriplex.class);
        }else if("EUROJACKPOT".equals(element.getTipoUpperCase())) {
            check = new Intent(this, CheckEurojackpot.class);
        }else if("MI DÍA".equals(element.getTipoUpperCase())){
            check = new Intent(this, CheckMiDia.class);
        }else {
            check = new Intent(this, CheckCupon.class);
        }

        startActivity(check);
    }

    /**
     * ShowEscrutinioTask runs only when a network is available; otherwise the connection error
     * dialog opens.
     */
    private void showEscrutinio(CuponBean element){
        if(isNetworkConnected()){
            new ShowEscrutinioTask(this).execute(element);
        }else{
            openSendStatusDialog(getString(R.string.errorConexion), null );
        }
    }

    /**
     * The PDF address is a fixed path plus the element's formatted scrutiny date, shown in a
     * full-screen web view.
     */
    private void showEscrutinioPDF(CuponBean element){
        if(isNetworkConnected()){
            showWebviewInDialogPDF("https://www.juegosonce.es/pdf-eurojackpot-" + element.getFechaEscrutinioPDFFormat());
        }else{
            openSendStatusDialog(getString(R.string.errorConexion), null );
        }
    }

    /**
     * Non-cancelable, so the user cannot close it while a task that showed it is running; it is
     * created here and shown elsewhere, such as in CuponParserTask.onPreExecute when the refresh
     * did not come from a swipe.
     */
    private void initDialog(){
        dialog = new ProgressDialog(this);
        dialog.setTitle(getResources().getString(R.string.actualizando));
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCancelable(false);
    }

    private void loadBanner(){
        if(!CuponUtil.isFirstWeekDaysInstallation(this)) {
            loadAdmobBanner();
        }
    }

    /**
     * The listener only logs. One load is attempted per call while the counter is below the cap
     * from Prefs, so with a cap of 3 the fourth call does nothing.
     */
    private void loadAdmobBanner(){
        try {
            final AdView adView = findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.w(TAG, "#ads #admob banner loaded. currenIntentosLoadBanner="+currentIntentosLoadBanner);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.w(TAG, "#ads #admob banner failed. currentIntentosLoadBanner="+currentIntentosLoadBanner+" "+errorCode.toString());
                }
            });
            if (currentIntentosLoadBanner < maxIntentosLoadBanner) {
                adView.loadAd(CuponUtil.getAdRequestInstance(this));
                currentIntentosLoadBanner++;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Compares the age of a millisecond timestamp string with 130,500,000 ms (36.25 hours).
     * Example: a draw stored 40 hours ago gives 144,000,000 ms and returns true. A non-numeric
     * string makes Long.parseLong throw NumberFormatException.
     */
    private boolean hayQueActualizar(String miliSegUltimaFechaSorteo){
        //comprobar fecha del ultimo sorteo y fecha actual, si la diferencia supera el umbral forceUpdate
        long timeStamp = Long.parseLong(miliSegUltimaFechaSorteo);
        long umbral = 130500000L;
        long diferencia = System.currentTimeMillis() - timeStamp;
        return diferencia > umbral;
    }

    /**
     * Treats the draw's id as its timestamp in milliseconds and picks the threshold by type: Super
     * Once, Super 11 and Triplex use 78,840,000 ms (21.9 hours), all others 130,500,000 ms.
     * Example: a Triplex saved 24 hours ago (86,400,000 ms) needs a refresh, while a plain cupón
     * of the same age does not.
     */
    private boolean hayQueActualizar(CuponBean lastCupon){
        String tipoSorteo = "";
        if(lastCupon!= null){
            tipoSorteo = lastCupon.getTipo().toUpperCase();
        }
        long timeStamp = lastCupon.getId();
        //Diferente para los distintos tipos de cupones
        long umbralCorto = 78840000L;
        long umbralLargo = 130500000L;
        long currentTimeMillis = System.currentTimeMillis();
        long diferencia = currentTimeMillis - timeStamp;

        if("SUPER ONCE".equals(tipoSorteo) || "SUPER 11".equals(tipoSorteo)){
            return diferencia > umbralCorto;
        }else if("TRIPLEX".equals(tipoSorteo)){
            return diferencia > umbralCorto;
        }else{
            return diferencia > umbralLargo;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Uses reflection to set the sHasPermanentMenuKey field to false so the overflow menu button
     * is shown; getDeclaredField throws when the field is absent, and that is caught and logged.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);

            Field menuKeyField = ViewConfigurationCompat.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception", ex);
        }
    }

    /**
     * Both check entries open the same draw chooser, and exit only moves the task to the back,
     * leaving the activity alive. Every item, known or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_check:

                openOptionCheckDialog();

                break;
            case R.id.menu_check2:
                openOptionCheckDialog();
                break;
            case R.id.menu_escaner:
                openIntegratorScan();
                break;

            case R.id.menu_compartir:
                CuponUtil.compartirApp(this);
                break;

            case R.id.settings:
                Intent config = new Intent(this, Prefs.class);
                startActivity(config);
                break;
            case R.id.menu_refresh:
                callToRefreshList();
                break;
            case R.id.menu_info:
                Intent info = new Intent(this, Info.class);
                startActivity(info);
                break;

            case R.id.menu_reportarIncid:
                openReportarIncidencia();
                break;

            case R.id.menu_vota:
                    openGooglePlayStoreNew();
                break;
            case R.id.menu_novedades:
                openNovedadesDialog(true);
                break;

            case R.id.menu_exit:
                moveTaskToBack(true);
                break;

        }
        return true;
    }

    /**
     * Builds an email whose body starts with the app version name, device brand, model and API
     * level; the message/rfc822 type targets email apps. Any failure, including the package
     * lookup, ends in a short toast.
     */
    private void openReportarIncidencia() {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            String info = "ONCE - El Cupón v."+appVersion+" "+Build.BRAND+" "+Build.MODEL+" API:"+Build.VERSION.SDK_INT;
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "incidencias@app.example" });
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ONCE El Cupon app: Incidencia detectada");
            intent.putExtra(android.content.Intent.EXTRA_TEXT,info+"\nEscriba aquí el problema detectado. Detalles:\n\n");
            startActivity(Intent.createChooser(intent, "Enviar email Incidencia"));
        }catch(Exception e){
            Toast.makeText(this, "Imposible reportar incidencia, intentelo más tarde.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Positions follow R.array.optionsSorteos; any unexpected position falls back to CheckCupon.
     */
    private void openOptionCheckDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(CuponActivity.this)
        .setTitle(R.string.sorteos)
        .setItems(R.array.optionsSorteos,
        new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(CuponActivity.this, CheckCupon.class);
                break;
            case 1:
                intent = new Intent(CuponActivity.this, CheckMiDia.class);
                break;
            case 2:
                intent = new Intent(CuponActivity.this, CheckEurojackpot.class);
                break;
            case 3:
                intent = new Intent(CuponActivity.this, CheckSuperOnce.class);
                break;
            case 4:
                intent = new Intent(CuponActivity.this, CheckTriplex.class);
                break;
            case 5:
                intent = new Intent(CuponActivity.this, Check739.class);
                break;
            default:
                intent = new Intent(CuponActivity.this, CheckCupon.class);
        }
        startActivity(intent);
            }
        });
        adb.show();
    }


    /**
     * The list passed in is replaced by a fresh query using the Prefs filters, so parsed draws of
     * hidden types are saved but not shown. A running swipe spinner is stopped first.
     */
    public void refreshList(ArrayList<CuponBean> cupones) {
        if(swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
        }
        cupones = mDbHelper.getCupones(Prefs.getSuperOnce(this), Prefs.getTriplex(this), Prefs.getMiDia(this));
        loadList(cupones);
    }

    /**
     * Builds a new adapter and attaches every listener again on each call; it also starts two new
     * in-list ad requests through createNativeAd.
     */
    private void loadList(ArrayList<CuponBean> cupones){

        // get the listview
        expListView = findViewById(R.id.lvExp);

        prepareListData(cupones);
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                ExpandableListView elv = (ExpandableListView)adapterView;
                // Only group rows open the options dialog; a long press on a child row is consumed
                // without action, because true is returned in both cases.
                if ( ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
                    CuponBean element = (CuponBean) elv.getItemAtPosition(position);
                    // Storing the flat position in the activity intent is how the click handler of
                    // openOptionAlertDialog finds this same row later.
                    getIntent().putExtra("POSITION", position);
                    openOptionAlertDialog(element.tipo);
                }
                return true;
            }
        });

        expListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Toast.makeText(getApplicationContext(), " setOnItemClickListener ", Toast.LENGTH_SHORT).show();
                long clickTime = System.currentTimeMillis();
                if (clickTime - mLastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    onItemDoubleClick(parent, v, position, id);
                }
                mLastClickTime = clickTime;
            }

            public void onItemDoubleClick(AdapterView<?> parent, View v, int position, long id) {
                Toast.makeText(getApplicationContext(), " onItemDoubleClick ", Toast.LENGTH_SHORT).show();
            }

        });

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A second tap within ViewConfiguration.getDoubleTapTimeout() of the previous
                // click speaks the tapped draw; the time is stored after the check so that the
                // next tap is compared with this one.
                long clickTime = System.currentTimeMillis();
                //doble click: escuchar el resultado del sorteo
                if (clickTime - mLastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    CuponBean element = (CuponBean) parent.getExpandableListAdapter().getGroup(groupPosition);
                    speakWords(element.getTextToSpeak(Prefs.getAudioAdic(CuponActivity.this)));
                }
                mLastClickTime = clickTime;
                // Returning false lets the list expand or collapse the group as usual, on a double
                // tap as well.
                return false;
            }
        });

        expListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Swipe-to-refresh is enabled only when the list has no children or the top of its
                // first visible row is not above the list's top edge, so a pull inside a scrolled
                // list does not start a refresh.
                int topRowVerticalPosition =
                        (expListView == null || expListView.getChildCount() == 0) ?
                                0 : expListView.getChildAt(0).getTop();
                swipeLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        createNativeAd();
    }



    /**
     * Asks the TTS engine to check its voice data; the answer arrives in onActivityResult under
     * MY_DATA_CHECK_CODE, and only a pass creates myTTS. An exception here is logged and speech
     * stays unavailable.
     */
    private void loadTTS() {
        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * The rate is the Prefs speed divided by 50: a setting of 50 gives the normal rate 1.0 and 100
     * gives 2.0. QUEUE_FLUSH drops anything still being spoken. While myTTS is null the call
     * throws and is only logged.
     */
    private void speakWords(String speech) {
        try {
            Log.w(TAG,"speakWords "+speech);
            Log.w(TAG,"speakWords setSpeechRate "+Prefs.getVelocidadAudio(this)/50.0f);
            myTTS.setSpeechRate(Prefs.getVelocidadAudio(this)/50.0f);
            myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {
            Log.e(TAG,"Exception",e);
        }
    }

    /**
     * Limits the ZXing scan to one-dimensional barcodes on camera 0 with orientation unlocked; the
     * result returns to onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void openIntegratorScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setPrompt("COLOQUE  LA  LÍNEA  A  LO  LARGO  DEL  CÓDIGO  DE  BARRAS.\nPUEDE ENCENDER / APAGAR  EL  FLASH  CON  LAS  TECLAS  DE  VOLUMEN");
        integrator.setCameraId(0);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            // Only a RESULT_OK scan is processed; a cancelled scan is ignored.
            if(resultCode == RESULT_OK){
                try{
                String contents = intent.getStringExtra("SCAN_RESULT");
                // The code must be exactly 24 digits. Anything else throws on purpose, and a
                // missing result makes the matcher throw; both end in the incorrect-barcode
                // dialog.
                Pattern pattern = Pattern.compile("[\\d]{24}");
                Matcher matcher = pattern.matcher(contents);
                if(matcher.matches()) {
                    // Fixed slices: characters 16–20 give the five-digit number, 21–23 the
                    // three-digit series, 8–9 a draw code and 10–15 a six-digit date. Example:
                    // when characters 8–9 are 09, EXT is appended to the draw identifier formatted
                    // from that date.
                    String numero = contents.substring(16, 21);
                    String serie = contents.substring(21, 24);
                    String codSorteo = contents.substring(8, 10);
                    String fecha = contents.substring(10, 16);
                    String numeroSorteo = CuponUtil.getSorteoFormatFromFechaEscaner(fecha);
                    if(codSorteo!= null && codSorteo.equals("09")){
                        numeroSorteo+="EXT";
                    }
                    // The check starts only for a draw that CuponUtil reports as already held, and
                    // only with a network; CheckCuponTask receives the shared progress dialog.
                    if(CuponUtil.checkSorteoCelebrado(fecha)){
                        //OK iniciar check
                        if(isNetworkConnected()){
                            new CheckCuponTask(this, CuponActivity.dialog, numeroSorteo).execute(
                            numeroSorteo, numero, serie, "0", "0", "");
                        }else{
                            openSendStatusDialog(getString(R.string.errorConexion), null );
                        }
                    }else{
                        openSendStatusDialog(getResources().getString(R.string.sorteoNoCelebrado));
                    }
                }else {
                    throw new Exception("CUPON ERROR");
                }
                } catch(Exception e) {
                    openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
                }
            }
        } else if(requestCode == MY_DATA_CHECK_CODE) {
            // Any other result code leaves myTTS null.
            if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //It indicates a success, the TTS engine can be used, as is.
                myTTS = new TextToSpeech(this, this);
            }
        }
    }

    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {
            // Spanish (Spain) is set when the engine has Spanish at all (LANG_AVAILABLE or a
            // country match). Otherwise the engine's default language stays.
            if (myTTS.isLanguageAvailable(new Locale("es", "ES")) >= TextToSpeech.LANG_AVAILABLE)
                myTTS.setLanguage(new Locale("es", "ES"));
        }
    }

    /**
     * Passes no date, so the dialog gets no listen button.
     */
    public void openSendStatusDialog(String status){
        openSendStatusDialog(status, null );
    }
    /**
     * Picks title and body by searching the status text. A win phrase (the first compared
     * lower-cased, the second as written) gives the prize title, a rating button and a sound; a
     * no-prize phrase gives the no-prize title; anything else is shown bold under the default
     * title.
     */
    public void openSendStatusDialog(String status, final String fecha){
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogCustom );

        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        builder.setTitle(getResources().getString(R.string.tituloInfoPremios));

        boolean reproducirSonido = false;
        if( status.toLowerCase().contains("ha obtenido un premio") || status.contains("está premiado con")){
            builder.setTitle(getResources().getString(R.string.tituloPremiado));
            builder.setMessage(Html.fromHtml(
                    "<Big><b>"+status+"</b><p/>"+
                    getResources().getString(R.string.tituloInformativo)+"</Big>"));
            reproducirSonido = true;
        } else if( status.contains("no ha resultado premiado") || status.contains("no está premiado")) {
            builder.setTitle(getResources().getString(R.string.tituloNoPremiado));
            builder.setMessage(Html.fromHtml(
                    "<Big><b>"+status+"</b><p/>"+
                    getResources().getString(R.string.tituloInformativo)+"</Big>"));
        } else {
            builder.setMessage(Html.fromHtml("<Big><b>"+ status + "</b><p/></Big>"));
        }


        if(reproducirSonido) {
            builder.setNegativeButton(Html.fromHtml("<Big><b>PUNTÚE</b></Big>"),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    openGooglePlayStore();
                }
            });
        }

        builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The listen button appears only when a date is given; it passes the status and date
        // through CuponUtil.replaceTextToSpeak and speaks the result.
        if( fecha != null ) {
            builder.setNeutralButton(Html.fromHtml("<Big><b>ESCUCHÉ</b></Big>"), new SpeakOnClickListener(status, fecha));
        }

        // The default notification sound plays only for a win; a failure to get or play it is
        // logged, and the dialog still opens.
        if(reproducirSonido){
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

    /**
     * With flag true it records the current version name through Prefs.setMostrarNovedades and
     * shows the news dialog. With false it opens the database and saves the one fixed draw record
     * built below. Errors from the package lookup, missing resources or the database are all
     * logged.
     */
    protected void openNovedadesDialog(boolean flag){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = pInfo.versionName;
            if(flag){
                Prefs.setMostrarNovedades(this, appVersion);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setTitle("¡ Novedades !");
                dialog.setMessage(Html.fromHtml("Ahora puede escuchar el audio del número premiado haciendo doble click sobre el sorteo y comprobar los premios a través del micrófono recitando los números."));
                dialog.setNegativeButton("Ajustes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent2 = new Intent(CuponActivity.this, Prefs.class);
                                CuponActivity.this.startActivity(intent2);
                                dialog.cancel();
                            }
                        });
                dialog.setPositiveButton("Cerrar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                dialog.show();
            }else{

                //Cargar desde BBDD
                if(mDbHelper == null){
                    mDbHelper = new CuponDatabase(this);
                }
                mDbHelper.open();

                //guardar a mano un cupon fijo
                CuponBean cupon = new CuponBean();
                cupon.setId(1584572400090L);
                cupon.setTipoParser("Extra Día del Padre");
                cupon.setNumero("82789");
                cupon.setSerie("074");
                cupon.setAdic("");
                cupon.setFechaParser("Jueves, 19/03/2020");
                mDbHelper.saveCupon(cupon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception", e);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Exception", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

	/**
	 * Shown only while the cookies preference is false. The preference is set to true right after
	 * the dialog is shown, not on the button tap, so the notice appears on a single launch however
	 * it is closed.
	 */
	protected void openCookiesDialog(){
        try {
            if(!Prefs.getAceptarCookies(this)){
                ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogCustom );
                AlertDialog.Builder cookies = new AlertDialog.Builder(ctw);

                cookies.setTitle(getResources().getString(R.string.terminosTitle));
                TextView text = new TextView(this);
                text.setTextSize(18);
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.LEFT);
                text.setPadding( 10, 10, 10, 5);
                // LinkMovementMethod makes the link inside the HTML text tappable.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setText(Html.fromHtml("<p align=\"justify\">Esta aplicación NO requiere ningún tipo de registro y NO recoge datos sensibles de carácter personal. La app puede recopilar otro tipo de información. Esta aplicación utiliza servicios y tecnologías de Google, Facebook y/o Amazon para mejorar su contenido y seguir ofreciéndolo de forma gratuita. Al aceptar esta politica, acepta el uso de cookies y/o identificadores.<br/> <a href='https://privacidad.example/'>Ver Más Info</a></p>" +
                        "<p>Puede configurar su id de publicidad desde la pantalla de Ajustes.</p>"));

                cookies.setView(text);

                cookies.setNegativeButton("Acepto",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if(primeraVez){
                                    primeraVez = false;
                                }
                            }
                        });
                cookies.show();

                Prefs.setAceptarCookies(CuponActivity.this, true);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Runs RefreshAdIntervalTask when CuponUtil.checkAdInterval allows it, and stamps the refresh
     * time in Prefs as soon as the task starts, not when it finishes.
     */
    protected void refreshAdInterval(){
        if(CuponUtil.checkAdInterval(this)){
            new RefreshAdIntervalTask(this).execute();
			Prefs.setLastRefreshAdsConfig(this);
        }
    }

	/**
	 * Offers an update through one button that opens the store link from Prefs; when the package
	 * lookup fails, nothing is shown and the error is logged.
	 */
	public void openNewVersionAvalaibleDialog(String version){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Version names are compared part by part as numbers: installed "2.9" against "2.10"
            // shows the dialog, and a null version never does.
            if(version != null && CuponUtil.compararVersiones(pInfo.versionName, version) < 0  ){
                ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogCustom );

                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

                builder.setTitle("Atención!");

                builder.setMessage(Html.fromHtml("<Big><b>Esta versión necesita actualizarse. ¿Desea actualizar a la versión más reciente?</b></Big>"));
                builder.setNegativeButton("Actualizar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                openGooglePlayStore();
                            }
                        });
                builder.show();

            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception", e);
        }
    }


    /**
     * Requests an interstitial only when CuponUtil.checkShowInterstitialAd allows it; the load is
     * asynchronous and the ad is shown from the load callback.
     */
    protected void createInterstialAd(){
        try {
            if(CuponUtil.checkShowInterstitialAd(this)) {
                createInterstialAdmobAd();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    protected void createInterstialAdmobAd(){
        try {
            InterstitialAd.load(this, getResources().getString(R.string.intersticial_ad_unit_id), CuponUtil.getAdRequestInstance(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd loadedAd) {
                    // A loaded ad is stored and shown at once; a failed load is only logged and
                    // not retried here.
                    interstitial = loadedAd;
                    Log.w(TAG, "#ads #admob inter LOAD. currenIntentosLoadInter="+currenIntentosLoadInter);
                    showInterstitialAdmobAd();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorIntersCode) {
                    Log.e(TAG, "#ads #admob inter FAIL. currenIntentosLoadInter="+currenIntentosLoadInter+"  CODE " + errorIntersCode.toString());
                }
            });
        } catch(Resources.NotFoundException e) {
            Log.e(TAG, "Error al crear interstitial", e);
        }
    }


    /**
     * With an ad present it may first show a toast on how to close it, then shows the ad and
     * stamps the time in Prefs. Without an ad it requests another load, counting attempts against
     * maxIntentosLoadInter.
     */
    protected void showInterstitialAdmobAd(){
        try {
            if(interstitial != null){
                if(CuponUtil.isFirst10DaysInstallation(this)){
                    showToastCerrarPubli();
                }
                interstitial.show(CuponActivity.this);
                Prefs.setLastInterstitialAd(CuponActivity.this, System.currentTimeMillis());
            }else {
                if(currenIntentosLoadInter < maxIntentosLoadInter){
                    createInterstialAd();
                    currenIntentosLoadInter++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error en showInterstitialAdmobAd", e);
        }
    }

    /**
     * Custom-view toast placed at the top centre for a long duration.
     */
    private void showToastCerrarPubli(){
        LinearLayout layout=new LinearLayout(this);
        layout.setBackgroundResource(R.color.greyDark);
        TextView tv=new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(22);
        tv.setText("Pulse [X] para cerrar");
        layout.addView(tv);
        Toast toast=new Toast(this);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * The target link comes from Prefs.getAppLink.
     */
    public void openGooglePlayStore() {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(Prefs.getAppLink(CuponActivity.this)));

        startActivity(intent);

    }

    /**
     * Uses a fixed market URI for a fixed package id instead of the Prefs link.
     */
    public void openGooglePlayStoreNew() {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("market://details?id=once.cuponescaner"));

        startActivity(intent);

    }

    /**
     * Reports online whenever ConnectivityManager returns an active network; each network action
     * in this activity calls it first and falls back to the connection error dialog.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /*-------------------------------------REFRESH------------------------------------------------*/

    @Override
    public void onRefresh() {
        // Called by SwipeRefreshLayout on a pull; the spinner keeps turning until refreshList, or
        // the offline branch of callToRefreshList, stops it.
        swipeLayout.setRefreshing(true);

        showToastActualizando();

        callToRefreshList();

    }

    /**
     * Locks the screen to portrait while CuponParserTask runs, and its onPostExecute sets sensor
     * orientation back. The task is started with swipe true, so it never shows the progress
     * dialog. Offline, a running swipe spinner is stopped and the connection error dialog opens.
     */
    private void callToRefreshList(){
        if(isNetworkConnected()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new CuponParserTask(this, true).execute();
        }else {
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            openSendStatusDialog(getString(R.string.errorConexion), null );
        }
    }

    /**
     * Custom-view toast near the top centre, shown for a short duration on each pull-to-refresh.
     */
    private void showToastActualizando(){
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(R.color.black);
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        tv.setText("    Actualizando  Resultados ...   ");
        layout.addView(tv);
        Toast toast=new Toast(this);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,12);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Skipped while CuponUtil.isFirstWeekDaysInstallation is true; otherwise each call from
     * loadList starts two new ad views.
     */
    protected void createNativeAd(){
        if(!CuponUtil.isFirstWeekDaysInstallation(this)) {
            createNativeAdmobAd();
        }
    }

    private void createNativeAdmobAd(){
        createNativeExpressVideoAdmobAd();
        createNativeExpressAdmobAd();
    }

    /**
     * Each ad view gets a size from CuponUtil.getRandomBannerSize and is handed to the adapter
     * once loaded. The callback reads listAdapter when it fires, so after another loadList the ad
     * goes to the newer adapter.
     */
    private void createNativeExpressAdmobAd(){

        try {
            final AdView adView = new AdView(this);
            AdSize adSizeBanner = CuponUtil.getRandomBannerSize();
            adView.setAdSize(adSizeBanner);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.d(TAG, "#Native Banner 1 AdmobAd LOAD");
                    listAdapter.nativeExpressAdmobAdLoaded(adView, true);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.d(TAG, "#Native Banner 1  ERROR " + errorCode.toString());
                }
            });
            adView.loadAd(CuponUtil.getAdRequestInstance(this));
        }catch (Exception e){
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Same flow as createNativeExpressAdmobAd with a second ad unit, handed to the adapter's video
     * method; a failed load is ignored without logging.
     */
    private void createNativeExpressVideoAdmobAd(){
        try {
			final AdView adView = new AdView(this);
			AdSize adSizeBanner = CuponUtil.getRandomBannerSize();
			adView.setAdSize(adSizeBanner);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");

			adView.setAdListener(new AdListener() {
                @Override
				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.
					Log.d(TAG, "#Native Banner 2 AdmobAd LOAD");
					listAdapter.nativeExpressVideoAdmobAdLoaded(adView, false);
				}

				@Override
				public void onAdFailedToLoad(LoadAdError errorCode) {
				}
			});
			adView.loadAd(CuponUtil.getAdRequestInstance(this));
		}catch (Exception e){
			Log.e(TAG, "Exception", e);
		}
    }

	/**
	 * Inner, not static, so onClick can call speakWords on this activity; it keeps the status text
	 * and date given by openSendStatusDialog.
	 */
	class SpeakOnClickListener implements DialogInterface.OnClickListener {
		String textToSpeak;
		String fecha;
		public SpeakOnClickListener(String textToSpeak, String fecha){
			this.textToSpeak = textToSpeak;
			this.fecha = fecha;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			speakWords(CuponUtil.replaceTextToSpeak(textToSpeak, fecha));
		}
	}
    /**
     * Shows the element's scrutiny HTML in a web view inside a dialog, loaded as UTF-8 text with
     * no base URL; a null or empty scrutiny opens the scrutiny connection error instead.
     */
    public void showWebviewInDialog(CuponBean element){

        Log.i(TAG, "### showWebviewInDialog: " + element.getEscrutinio());

        if(element.getEscrutinio() == null || element.getEscrutinio().isEmpty()){
            openSendStatusDialog(getString(R.string.errorConexionEscrutinio), null );
        }else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle("ESCRUTINIO");

            final WebView wv = new WebView(this);

            wv.getSettings().setDefaultTextEncodingName("utf-8");

            wv.loadDataWithBaseURL(null,
            element.getEscrutinio(),
            "text/html",
            "utf-8", null);

            dialog.setView(wv);

            dialog.setNegativeButton("Cerrar",
            new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialog.show();

        }

    }


    /**
     * Wraps the PDF address in an iframe that points at the Google Docs viewer so the web view can
     * display a PDF, with JavaScript enabled for that page, inside a full-screen dialog without a
     * title bar; any exception is logged.
     */
    public void showWebviewInDialogPDF(String urlEscrutinio){

        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_NoTitleBar_Fullscreen);

            dialog.setTitle("Cargando...");

            final WebView wv = new WebView(this);

            //el PDF se muestra a traves del visor de Google Docs
            String html = "<iframe src='http://docs.google.com/viewer?url="+urlEscrutinio+"&embedded=true'" +
            " width='100%' height='100%'" +
            " style='border: none;'></iframe>";
            wv.setVisibility(View.VISIBLE);

            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setAllowFileAccess(true);

            wv.loadData(html, "text/html", "UTF-8");

            dialog.setView(wv);

            dialog.setNegativeButton("CERRAR",
            new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialog.show();

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

    }

    /**
     * Returning false lets the WebView load each navigated URL itself.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false; // then it is not handled by default action
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity only
     * through the weak reference and uses the static dialog and mDbHelper directly.
     */
    static class CuponParserTask extends AsyncTask<Void, Void, ArrayList<CuponBean>> {

        WeakReference<CuponActivity> context;

        /**
         * True when the task was started from a refresh action; then the progress dialog is
         * neither shown nor dismissed. The one-argument constructor leaves it false.
         */
        boolean swipe = false;

        public CuponParserTask(CuponActivity context, boolean b){
            this.context = new WeakReference<CuponActivity>(context);
            this.swipe = b;
        }

        public CuponParserTask(CuponActivity context){
            this.context = new WeakReference<CuponActivity>(context);
        }

        @Override
        protected void onPreExecute() {
            if(!swipe){
                dialog.setProgress(0);
                dialog.setMax(100);
                dialog.show();
            }

        }

        @Override
        protected ArrayList<CuponBean> doInBackground(Void... params) {

            // Parses with the activity taken from the weak reference, opens the shared helper and
            // saves the whole parsed list before returning it; a cancelled task returns null.
            if(!isCancelled()){

                ArrayList<CuponBean> cupones = new CuponParser(context.get()).parse();

                mDbHelper.open();

                mDbHelper.saveCupones(cupones);

                return cupones;
            }
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<CuponBean> cupones) {
            // Nothing is updated once the activity is gone or finishing. refreshList reads the
            // database again, so the list shown comes from the saved rows and the Prefs filters,
            // not straight from the parsed list.
            CuponActivity activity = context.get();
            if (activity != null && !activity.isFinishing()) {
                if(!swipe){
                    dialog.dismiss();
                }
                Log.d(TAG, "onPostExecute refresh");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                activity.refreshList(cupones);
            }
        }


    }
}
