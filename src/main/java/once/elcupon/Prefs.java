/*
 * Shows the app's settings screen from R.xml.settings and also acts as the static read/write layer
 * that the rest of the app uses for values kept in the default SharedPreferences. onCreate
 * attaches listeners to preferences looked up by key. Several of those listeners, and
 * actualizarListado, raise the static superOnceValueChanged flag; onBackPressed reads it to choose
 * between launching CuponActivity and a normal back, then clears it. Turning the NPA checkbox on
 * goes through showNPADialog, whose buttons set both the stored flag and the tick state. Most
 * static getters fall back to a paired *_DEF constant or an inline default when a key is absent,
 * and every setter writes with commit(); the two URL lists are stored as JSON array strings and
 * read back as ordered sets.
 */
package once.elcupon;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import once.elcupon.data.CuponDatabase;
import once.elcupon.util.CuponUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * As a PreferenceActivity, its preference widgets persist into the same default SharedPreferences
 * file that the static accessors below read and write. A widget and an accessor therefore share
 * one value only while the key string here matches the key declared in R.xml.settings.
 */
public class Prefs extends PreferenceActivity {

    private static final String TAG = "Prefs";
    /**
     * One static progress dialog shared by both delete actions. Each click replaces it with a new
     * instance, so it always refers to the dialog created last.
     */
    public static ProgressDialog dialog;
    /**
     * Keys under which values live in the default preferences. Renaming a key leaves values stored
     * under the old key unread. The checkbox keys must also exist in R.xml.settings, or
     * findPreference returns null and onCreate throws a NullPointerException when it attaches a
     * listener.
     */
    private static final String OPT_NOTIF = "notif";
    private static final boolean OPT_NOTIF_DEF = true;
    private static final String OPT_NOTIF_MORNING = "notifMorning";
    private static final boolean OPT_NOTIF_MORNING_DEF = false;
    private static final String OPT_LAST_NOTIFICATION = "lastNotification";
    private static final long OPT_LAST_NOTIFICATION_DEF = 0L;
    private static final String OPT_SUPERONCE = "superOnce";
    private static final boolean OPT_SUPERONCE_DEF = true;
    private static final String OPT_TRIPLEX = "triplex";
    private static final boolean OPT_TRIPLEX_DEF = true;
    private static final String OPT_739 = "739";
    private static final boolean OPT_739_DEF = false;
    private static final String OPT_MIDIA = "miDia";
    private static final boolean OPT_MIDIA_DEF = true;
    private static final String OPT_MOSTRAR_NOVEDADES = "mostrarNovedades";
    private static final String OPT_AUDIO_ADIC = "audioAdic";
    private static final boolean OPT_AUDIO_ADIC_DEF = false;
    /**
     * The default is the string "1" because this key is read and written with getString/putString.
     * SharedPreferences throws ClassCastException if a key stored with one type is read back as
     * another.
     */
    private static final String OPT_MOSTRAR_NOVEDADES_DEF = "1";
    private static final String OPT_LAST_SUPERONCE = "lastSuperOnce";
    private static final String OPT_LAST_739 = "last739";
    private static final String OPT_LAST_TRIPLEX = "lastTriplex";
    private static final String OPT_LAST_EUROJACKPOT_NUMS = "lastEurojackpotNums";
    private static final String OPT_LAST_EUROJACKPOT_SOLES = "lastEurojackpotSoles";
    private static final String OPT_ACEPTAR_COOKIES = "aceptarCookies";
    private static final boolean OPT_ACEPTAR_COOKIES_DEF = false;
    private static final String OPT_SET_URLS = "url";
    private static final String OPT_REFRESH_URLS = "refreshURLS";
    private static final String OPT_BORRARRESULTADOS = "borrarResultados";
    private static final String OPT_REPORTARINCIDENCIA = "reportarIncidencia";
    private static final String OPT_COMPARTIR_WHATSAPP = "compartirWhatsapp";
    public static final boolean OPT_COMPARTIR_WHATSAPP_DEF = true;

    private static final String url = "https://www.juegosonce.es/rss/sorteos2.xml";
    private static final String url4 = "https://onedrive.live.com/download.aspx?cid=DABCFD848236262D&resid=dabcfd848236262d%211091&authkey=AUTHKEY_PLACEHOLDER_1&canary=";
    private static final String url5 = "https://docs.google.com/uc?id=0BxzShgRS8sOccGpKN1VwMS1jdW8&export=download";
    /**
     * Ordered list of feed sources, with the first entry repeated at the end. The LinkedHashSet
     * built on the next line keeps first-seen order and drops repeats, so SET_URLS holds three
     * entries: url, url4, url5.
     */
    public static final String[] URLS_XML = {url, url4, url5, url};
    public static final Set<String> SET_URLS = new LinkedHashSet<String>(Arrays.asList(URLS_XML));


    private static final String OPT_CARGARHISTORICO = "cargarHistorico";
    private static final String OPT_BORRARRESULTADOS3MESES = "borrarResultados3";

    private static final String OPT_SET_URLS_HISTORICO = "urlHistorico";
    private static final String urlHistorico = "https://docs.google.com/uc?id=0BzwhudzwJzI5XzcxejRvMnBjOUU&export=download";
    private static final String urlHistorico2 = "https://onedrive.live.com/download.aspx?cid=DABCFD848236262D&resid=dabcfd848236262d%211079&authkey=AUTHKEY_PLACEHOLDER_2&canary=";
    private static final String urlHistorico3 = "https://www.dropbox.com/s/401s22p9pagsrr3/historicoSorteos.xml?dl=1";
    /**
     * Three distinct entries; the set built from them keeps this order, and
     * getURLSHistoricoToParser returns it as the fallback.
     */
    public static final String[] URLS_XML_HISTORICO = {urlHistorico, urlHistorico2, urlHistorico3};
    public static final Set<String> SET_URLS_HISTORICO = new LinkedHashSet<String>(Arrays.asList(URLS_XML_HISTORICO));

    private static final String OPT_LAELOTERIAS = "laeLoterias";
    private static final String OPT_AD_INTERVAL = "adInterval";
    /**
     * Used by getAdInterval when nothing is stored; setAdInterval stores any int without a range
     * check.
     */
    public static final int OPT_AD_INTERVAL_DEF = 900;
    private static final String OPT_ADNETWORK_MEDIATION = "adNetworkMediation";
    public static final int OPT_ADNETWORK_MEDIATION_DEF = 1;
    private static final String OPT_NATIVEAD_POSITION = "nativeAdPosition";
    public static final int OPT_NATIVEAD_POSITION_DEF = 3;
    private static final String OPT_NATIVEADS_AMANGER_SIZE = "nativesAdManagerSize";
    public static final int OPT_NATIVEADS_MANAGER_SIZE_DEF = 2;
    private static final String OPT_SORTEOEXTRA = "sorteoExtra";
    private static final String OPT_SORTEOEXTRA_DEF = "Extra 11 del 11-20201111";
    private static final String OPT_SORTEOEXTRA_CHECK = "sorteoExtraCheck";
    private static final String OPT_SORTEOEXTRA_CHECK_DEF = "comprobar-once-del-once";
    private static final String OPT_LAST_REFRESHADSCONFIG = "lastRefreshAdsConfig";
    /**
     * True when a setting that affects the main listing has changed during this visit. Because the
     * field is static it outlives any single instance of this activity, and only onBackPressed
     * clears it.
     */
    public static boolean superOnceValueChanged = false;
    private static final String OPT_NPA = "NPA";
    private static final boolean OPT_NPA_DEF = false;
    private static final String OPT_GDPR = "GDPR";
    private static final String APPLINK = "appLink";
    private static final String APPLINK_DEF = "market://details?id=once.elcupon";
    private static final String OPT_DAYTOREFRESH_ADSCONFIG = "dayToRefreahAdsConfig";
    private static final String OPT_MAXINTENTOS_LOAD_INTER = "maxIntentosLoadInter";
    private static final int OPT_MAXINTENTOS_LOAD_INTER_DEF = 2;
    private static final String OPT_MAXINTENTOS_LOAD_BANNER = "maxIntentosLoadBanner";
    private static final int OPT_MAXINTENTOS_LOAD_BANNER_DEF = 2;
    private static final String OPT_ACTUALIZAR = "update";
    private static final String OPT_VOLUMEN_AUDIO = "volumenAudio";
    /**
     * Audio values are stored as floats. The speed seek bar edits the range 0 to 100, and the
     * default of 100 sits at the top of that range.
     */
    private static final float OPT_VOLUMEN_AUDIO_DEF = 100;
    private static final String OPT_VELOCIDAD_AUDIO = "velocidadAudio";
    private static final float OPT_VELOCIDAD_AUDIO_DEF = 100;
    private static final String OPT_CACHE_EXPIRATION_FRC = "cacheExpirationFRC";
    private static final int OPT_CACHE_EXPIRATION_FRC_DEF = 300;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // The cast needs the XML entry for this key to be a checkbox type; any other type throws
        // ClassCastException here.
        CheckBoxPreference superOnce = (CheckBoxPreference) findPreference(OPT_SUPERONCE);
        // Returning true lets the framework persist the new tick state. The flag is raised for
        // either direction, so ticking a box and then unticking it still counts as a change.
        superOnce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                superOnceValueChanged = true;
                return true;
            }
        });

        // Same pattern as the previous listener: any toggle raises the flag and lets the framework
        // save the value.
        CheckBoxPreference triplex = (CheckBoxPreference) findPreference(OPT_TRIPLEX);
        triplex.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                superOnceValueChanged = true;
                return true;
            }
        });

        CheckBoxPreference miDia = (CheckBoxPreference) findPreference(OPT_MIDIA);
        miDia.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                superOnceValueChanged = true;
                return true;
            }
        });

        // The framework passes a Boolean as a checkbox's new value, and the instanceof guard skips
        // anything else. setAudioAdic commits at once under the same key that the framework writes
        // after this returns true, so the same value is written twice.
        CheckBoxPreference audioAdic = (CheckBoxPreference) findPreference(OPT_AUDIO_ADIC);
        audioAdic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Boolean audioAdicValue = (Boolean) newValue;
                    Prefs.setAudioAdic(Prefs.this, audioAdicValue);
                }
                return true;
            }
        });

        Preference reportarIncidencia = findPreference(OPT_REPORTARINCIDENCIA);
        reportarIncidencia.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Builds a send intent of type message/rfc822 whose body begins with app and
                // device details, for example "Escaner 11 Sorteos v.<versionName> <BRAND> <MODEL>
                // API:<SDK_INT>". Any exception from these steps, including a failed package
                // lookup, shows a short toast instead.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String deviceModel = android.os.Build.BRAND + " " + android.os.Build.MODEL + " API:" + android.os.Build.VERSION.SDK_INT;
                    String versionName = "Escaner 11 Sorteos v." + pinfo.versionName + " " + deviceModel;
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"incidencias@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Escaner 11 Sorteos app: Incidencia detectada");
                    i.putExtra(Intent.EXTRA_TEXT, versionName + "\n" + "Escriba aquí el problema detectado. Detalles:\n\n");
                    startActivity(Intent.createChooser(i, "Enviar email Incidencia"));
                } catch (Exception e) {
                    Toast.makeText(Prefs.this, "Imposible notificar intentelo más tarde.", Toast.LENGTH_SHORT).show();
                }
                // Returning false reports the click as not handled, so the framework carries on
                // with its default click handling for this preference.
                return false;
            }
        });

        Preference borrarResultados = findPreference(OPT_BORRARRESULTADOS);
        borrarResultados.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is shown, the database work runs synchronously on the main thread,
                // and then the dialog is dismissed, all within this one callback.
                dialog = new ProgressDialog(Prefs.this);
                dialog.setTitle(getResources().getString(R.string.borrandoResultados));
                dialog.setMessage(getResources().getString(R.string.borrandoResultados));
                dialog.setCancelable(false);
                dialog.show();

                CuponDatabase mDbHelper = new CuponDatabase(Prefs.this);
                mDbHelper.open();
                // The cutoff is whatever CuponUtil.getTimeTodayWithoutHour returns plus one day
                // (86,400,000 ms), passed to the database as a millisecond time.
                mDbHelper.eliminarRegistrosAntiguosAnterioresA(CuponUtil.getTimeTodayWithoutHour() + DateUtils.DAY_IN_MILLIS);
                mDbHelper.close();

                dialog.dismiss();

                // Raising superOnceValueChanged makes the next back press launch CuponActivity
                // rather than simply leaving this screen.
                actualizarListado();

                return true;
            }
        });
        Preference borrarResultados3 = findPreference(OPT_BORRARRESULTADOS3MESES);
        borrarResultados3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                dialog = new ProgressDialog(Prefs.this);
                dialog.setTitle(getResources().getString(R.string.borrandoResultados));
                dialog.setMessage(getResources().getString(R.string.borrandoResultados));
                dialog.setCancelable(false);
                dialog.show();

                CuponDatabase mDbHelper = new CuponDatabase(Prefs.this);
                mDbHelper.open();
                // Here the cutoff is 93 days earlier than the same base: 93 × 86,400,000 =
                // 8,035,200,000 ms. DAY_IN_MILLIS is a long, so the product does not overflow int.
                mDbHelper.eliminarRegistrosAntiguosAnterioresA(CuponUtil.getTimeTodayWithoutHour() - (93 * DateUtils.DAY_IN_MILLIS));
                mDbHelper.close();

                dialog.dismiss();

                actualizarListado();

                return true;
            }
        });

        // Same as the audio checkbox: a Boolean new value is committed immediately, and returning
        // true lets the framework store it as well.
        CheckBoxPreference compartirWhatsapp = (CheckBoxPreference) findPreference(OPT_COMPARTIR_WHATSAPP);
        compartirWhatsapp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Boolean compartirWhatsap = (Boolean) newValue;
                    Prefs.setCompartirWhatsapp(Prefs.this, compartirWhatsap);
                }
                return true;
            }
        });

        // Looked up by the inline key "policy". It opens the URL from the policyLink string
        // resource with ACTION_VIEW; if nothing can handle it, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        Preference openPolicy = findPreference("policy");
        openPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.policyLink)));
                startActivity(intent);
                return true;
            }
        });

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        alertDialogBuilder.setTitle("Identificador de publicidade");
        TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.LEFT);
        tv.setPadding(10, 10, 10, 5);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml("<p align=\"justify\">" +
                "Android genera un identificador de publicidad asociado a tu cuenta. Este ID de publicidad es usado por las distintas redes para mostrar publicidad según sus intereses en las aplicaciones descargadas desde Google Play. Este ID permite mostrar anuncios más relevantes y de mayor interés. En caso de deshabilitarlo seguirá visualizando la misma cantidad de anuncios pero no tan relevantes. " +
                "Si desea evitar que las aplicaciones utilicen tu ID de publicidad, siga estos pasos:" +
                "<p/>" +
                "<ul>" +
                "<li>En Ajustes seleccione su cuenta de Google. </li>" +
                "<li>Seleccione Anuncios. </li>" +
                "<li>Marque Inhabilitar Personalización de anuncios para indicar a las aplicaciones que no utilicen el ID de publicidad para mostrar anuncios basados en intereses</li>" +
                "</ul>" +
                "</p>"));
        alertDialogBuilder.setView(tv);
        alertDialogBuilder.setNegativeButton("Ir a Ajustes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        dialog.cancel();
                    }
                });
        //enable Disabled NPA selected flag
        CheckBoxPreference NPA = (CheckBoxPreference) findPreference(OPT_NPA);
        // When code calls setChecked, this listener is not invoked, because the framework calls
        // change listeners only for user clicks. So the dialog's Activar button ticking the box
        // does not open the dialog again.
        NPA.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                // Turning NPA on does not write true here; the change is refused and
                // showNPADialog opens, and only its Activar button stores true. Turning it off
                // writes false at once.
                if (newValue instanceof Boolean) {
                    Boolean enable = (Boolean) newValue;
                    if (enable) {
                        CheckBoxPreference cb = (CheckBoxPreference) findPreference(OPT_NPA);
                        cb.setChecked(false);
                        Prefs.this.showNPADialog();
                        return false;
                    } else {
                        Prefs.setNPA(Prefs.this, false);
                    }
                }
                return true;
            }
        });

        Preference velocidadAudio = findPreference(OPT_VELOCIDAD_AUDIO);
        velocidadAudio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A plain Dialog built from the seekbardialog layout. It is cancelable, and
                // nothing happens when it closes, because each change is already saved.
                final Dialog dialog = new Dialog(Prefs.this);

                dialog.setContentView(R.layout.seekbardialog);
                dialog.setTitle("Velocidad Audio");
                dialog.setCancelable(true);
                dialog.show();
                SeekBar seekbar = dialog.findViewById(R.id.size_seekbar);
                // The stored float speed is truncated to int, so 62.7 becomes 62. The progress is
                // set before setMax(100), which is safe because a SeekBar's default maximum is
                // already 100.
                seekbar.setProgress((int) getVelocidadAudio(Prefs.this));
                seekbar.setMax(100);
                final TextView helpText = dialog.findViewById(R.id.set_size_help_text);

                // The listener is attached after setProgress, so opening the dialog writes
                // nothing. While the user drags, every progress step commits through
                // setVelocidadAudio, which means many synchronous writes.
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int position, boolean arg2) {
                        Prefs.setVelocidadAudio(Prefs.this, position);
                    }
                });

                return true;
            }
        });

    }


    @Override
    public void onBackPressed() {
        // When the flag is set, CuponActivity is started instead of calling super.onBackPressed(),
        // so this activity is not finished here.
        if (superOnceValueChanged) {
            startActivity(new Intent(this, CuponActivity.class));
        } else {
            super.onBackPressed();
        }
        // The flag is cleared after either branch, so the next visit to this screen starts with it
        // false.
        superOnceValueChanged = false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_bottom:
                // Moves the list to the position equal to the number of top-level preferences
                // minus one; for example, 12 entries give position 11.
                getListView().setSelection(getPreferenceScreen().getPreferenceCount() - 1);
                break;
            case R.id.menu_top:
                getListView().setSelection(0);
                break;
            // The home button and menu_inicio share this branch. FLAG_ACTIVITY_CLEAR_TOP removes
            // the activities stacked above an existing CuponActivity in the task.
            case android.R.id.home:
            case R.id.menu_inicio:
                Intent intent = new Intent(this, CuponActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu_compartir:
                CuponUtil.compartirApp(this);
                break;
            // Items not handled here go to the superclass, and its return value is passed back.
            // Handled cases break out and return true.
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returns false whatever is stored; the context is not read. getNotifMorning below behaves the
     * same way.
     */
    public static boolean getNotif(Context context) {
        return false;
    }

    public static boolean getNotifMorning(Context context) {
        return false;
    }

    public static boolean getSuperOnce(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_SUPERONCE, OPT_SUPERONCE_DEF);
    }

    /**
     * Every setter in this class follows one pattern: edit, put, commit(). commit() writes
     * synchronously, and its boolean success result is not checked.
     */
    public static void setSuperOnce(Context context, boolean superOnce) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_SUPERONCE, superOnce);
        editor.commit();
    }

    public static boolean getTriplex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_TRIPLEX, OPT_TRIPLEX_DEF);
    }

    public static void setTriplex(Context context, boolean triplex) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_TRIPLEX, triplex);
        editor.commit();
    }

    /**
     * This key defaults to false, while the other game checkboxes default to true.
     */
    public static boolean get739(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_739, OPT_739_DEF);
    }

    public static void set739(Context context, boolean mostrar739) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_739, mostrar739);
        editor.commit();
    }

    public static boolean getMiDia(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_MIDIA, OPT_MIDIA_DEF);
    }

    public static void setMiDia(Context context, boolean miDia) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_MIDIA, miDia);
        editor.commit();
    }

    public static String getMostrarNovedades(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_MOSTRAR_NOVEDADES, OPT_MOSTRAR_NOVEDADES_DEF);
    }

    public static void setMostrarNovedades(Context context, String novedades) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_MOSTRAR_NOVEDADES, novedades);
        editor.commit();
    }


    public static long getLastNotification(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(OPT_LAST_NOTIFICATION, OPT_LAST_NOTIFICATION_DEF);
    }

    public static void setLastNotificacion(Context context, long time) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(OPT_LAST_NOTIFICATION, time);
        editor.commit();
    }

    /**
     * Returns the joined string exactly as stored, or "" when the key is absent; callers receive
     * that string form, not an array.
     */
    public static String getLastSuperOnce(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_LAST_SUPERONCE, "");
    }

    /**
     * The array is flattened with CuponUtil.arrayToString before storage, and getLastSuperOnce
     * returns that flattened string unchanged.
     */
    public static void setLastSuperOnce(Context context, String[] lastSuperOnce) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_LAST_SUPERONCE, CuponUtil.arrayToString(lastSuperOnce));
        editor.commit();
    }

    public static String getLast739(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_LAST_739, "");
    }

    public static void setLast739(Context context, String[] last739) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_LAST_739, CuponUtil.arrayToString(last739));
        editor.commit();
    }

    public static String getLastTriplex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_LAST_TRIPLEX, "");
    }

    public static void setLastTriplex(Context context, String[] lastTriplex) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_LAST_TRIPLEX, CuponUtil.arrayToString(lastTriplex));
        editor.commit();
    }

    public static String getLastEurojackpotNums(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_LAST_EUROJACKPOT_NUMS, "");
    }

    /**
     * Stored in the same flattened form as the other "last" values; getLastEurojackpotNums returns
     * the string, not an array.
     */
    public static void setLastEurojackpotNums(Context context, String[] lastEurojackpotNums) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_LAST_EUROJACKPOT_NUMS, CuponUtil.arrayToString(lastEurojackpotNums));
        editor.commit();
    }

    public static String getLastEurojackpotSoles(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_LAST_EUROJACKPOT_SOLES, "");
    }

    public static void setLastEurojackpotSoles(Context context, String[] lastEurojackpotSoles) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_LAST_EUROJACKPOT_SOLES, CuponUtil.arrayToString(lastEurojackpotSoles));
        editor.commit();
    }

    public static boolean getAceptarCookies(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_ACEPTAR_COOKIES, OPT_ACEPTAR_COOKIES_DEF);
    }

    public static void setAceptarCookies(Context context, boolean aceptarCookies) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_ACEPTAR_COOKIES, aceptarCookies);
        editor.commit();
    }

    public static boolean getAudioAdic(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_AUDIO_ADIC, OPT_AUDIO_ADIC_DEF);
    }

    public static void setAudioAdic(Context context, boolean audioAdic) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_AUDIO_ADIC, audioAdic);
        editor.commit();
    }

    /**
     * Defaults to false when never set. setURLSToParser also writes false here after storing a new
     * list.
     */
    public static boolean getRefreshURLS(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_REFRESH_URLS, false);
    }

    public static void setRefreshURLS(Context context, boolean refreshURLS) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_REFRESH_URLS, refreshURLS);
        editor.commit();
    }

    public static long getLastInterstitialAd(Context context) {
        // The default is computed on every call: now minus 2 × 86,400,000 = 172,800,000 ms, so
        // until a value is stored, each read reports a moment two days back that moves with the
        // clock. The key "lastTime" is inline rather than a constant.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("lastTime", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 2);
    }

    public static void setLastInterstitialAd(Context context, long time) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastTime", time);
        editor.commit();
    }

    public static long getLastRefreshAdsConfig(Context context) {
        // The default is now minus 38,000,000 ms, about 10 h 33 min earlier. Like the interstitial
        // default, it is recomputed on each call until setLastRefreshAdsConfig stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(OPT_LAST_REFRESHADSCONFIG, System.currentTimeMillis() - 38000000L);
    }

    /**
     * Takes no time argument and stores System.currentTimeMillis() at the moment of the call.
     */
    public static void setLastRefreshAdsConfig(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(OPT_LAST_REFRESHADSCONFIG, System.currentTimeMillis());
        editor.commit();
    }

    public static int getAdInterval(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_AD_INTERVAL, OPT_AD_INTERVAL_DEF);
    }

    public static void setAdInterval(Context context, int timeInSeconds) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_AD_INTERVAL, timeInSeconds);
        editor.commit();
    }

    public static int getAdNetworkMediation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_ADNETWORK_MEDIATION, OPT_ADNETWORK_MEDIATION_DEF);
    }

    public static void setAdNetworkMediation(Context context, int networkMediation) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_ADNETWORK_MEDIATION, networkMediation);
        editor.commit();
    }

    public static int getNativeAdPosition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_NATIVEAD_POSITION, OPT_NATIVEAD_POSITION_DEF);
    }

    public static void setNativeAdPosition(Context context, int nativeAdPosition) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_NATIVEAD_POSITION, nativeAdPosition);
        editor.commit();
    }

    public static int getNativesAdsManagerSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_NATIVEADS_AMANGER_SIZE, OPT_NATIVEADS_MANAGER_SIZE_DEF);
    }

    public static void setNativesAdsManagerSize(Context context, int managerSize) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_NATIVEADS_AMANGER_SIZE, managerSize);
        editor.commit();
    }

    /**
     * When nothing is stored, returns the OPT_SORTEOEXTRA_DEF label; setSorteoExtra replaces it
     * with any string, including null.
     */
    public static String getSorteoExtra(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_SORTEOEXTRA, OPT_SORTEOEXTRA_DEF);
    }

    public static void setSorteoExtra(Context context, String sorteoExtra) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_SORTEOEXTRA, sorteoExtra);
        editor.commit();
    }

    public static String getSorteoExtraCheck(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_SORTEOEXTRA_CHECK, OPT_SORTEOEXTRA_CHECK_DEF);
    }

    public static void setSorteoExtraCheck(Context context, String sorteoExtra) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(OPT_SORTEOEXTRA_CHECK, sorteoExtra);
        editor.commit();
    }

    /**
     * Writes the same key that the NPA checkbox is bound to, so the box shows this value the next
     * time the screen is built.
     */
    public static void setNPA(
            Context context, boolean isNPA) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_NPA, isNPA);
        editor.commit();
    }

    public static boolean getNPA(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_NPA, OPT_NPA_DEF);
    }

    /**
     * Defaults to false when the key was never written.
     */
    public static boolean getGDPR(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_GDPR, false);
    }

    public static void setGDPR(Context context, boolean gdpr) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_GDPR, gdpr);
        editor.commit();
    }

    public static void setURLSToParser(Context context, Set<String> urls) {
        // JSONArray serializes the collection in its iteration order, so a LinkedHashSet {a, b}
        // becomes ["a","b"] and the order survives the round trip through getURLSToParser.
        JSONArray jsArray = new JSONArray(urls);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEdit1 = sp.edit();
        mEdit1.putString(OPT_SET_URLS, jsArray.toString());
        mEdit1.commit();
        // Runs after the list is committed, so the refresh flag is cleared only once the new list
        // has been stored.
        setRefreshURLS(context, false);
    }

    public static Set<String> getURLSToParser(Context context) {
        try {
            Set<String> result = new LinkedHashSet<String>();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as "[]", which parses to an empty set and ends in the fallback.
            String jsResult = sp.getString(OPT_SET_URLS, "[]");
            Log.e(TAG, "Prefs.getURLSToParser(ctx): " + jsResult);
            JSONArray a = new JSONArray(jsResult);
            for (int i = 0; i < a.length(); i++) {
                result.add((String) a.get(i));
            }
            // A stored list is used only if it has more than one distinct entry. For example,
            // ["x"] returns SET_URLS, while ["x","y"] returns {x, y}. Because a set is built,
            // ["x","x"] also falls back.
            if (result.size() > 1) {
                return result;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Prefs.getURLSToParser(ctx)", e);
        }
        // Malformed JSON is logged and also ends here. The fallback is the shared static set
        // itself, so a caller that modifies the returned set changes the default for every later
        // call.
        return SET_URLS;
    }

    /**
     * Unlike setURLSToParser, this leaves the refresh flag untouched.
     */
    public static void setURLSHistoricoToParser(Context context, Set<String> urls) {
        JSONArray jsArray = new JSONArray(urls);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEdit1 = sp.edit();
        mEdit1.putString(OPT_SET_URLS_HISTORICO, jsArray.toString());
        mEdit1.commit();
    }

    public static Set<String> getURLSHistoricoToParser(Context context) {
        try {
            Set<String> result = new LinkedHashSet<String>();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String jsResult = sp.getString(OPT_SET_URLS_HISTORICO, "[]");
            Log.e(TAG, "Prefs.getURLSHistoricoToParser(ctx): " + jsResult);
            JSONArray a = new JSONArray(jsResult);
            for (int i = 0; i < a.length(); i++) {
                result.add((String) a.get(i));
            }
            // Same rule as the main list: one stored URL is not enough and gives
            // SET_URLS_HISTORICO, the shared static three-entry set.
            if (result.size() > 1) {
                return result;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Prefs.getURLSToParser(ctx)", e);
        }
        return SET_URLS_HISTORICO;
    }

    public static boolean getCompartirWhatsapp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_COMPARTIR_WHATSAPP, OPT_COMPARTIR_WHATSAPP_DEF);
    }

    public static void setCompartirWhatsapp(Context context, boolean compartirWhatsapp) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OPT_COMPARTIR_WHATSAPP, compartirWhatsapp);
        editor.commit();
    }

    /**
     * Default of 2 attempts when unset; setMaxIntentosLoadInter stores any int.
     */
    public static int getMaxIntentosLoadInter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_MAXINTENTOS_LOAD_INTER, OPT_MAXINTENTOS_LOAD_INTER_DEF);
    }

    public static void setMaxIntentosLoadInter(Context context, int maxIntentos) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_MAXINTENTOS_LOAD_INTER, maxIntentos);
        editor.commit();
    }

    public static int getMaxIntentosLoadBanner(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_MAXINTENTOS_LOAD_BANNER, OPT_MAXINTENTOS_LOAD_BANNER_DEF);
    }

    public static void setMaxIntentosLoadBanner(Context context, int maxIntentos) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_MAXINTENTOS_LOAD_BANNER, maxIntentos);
        editor.commit();
    }

    public static void setAppLink(Context context, String appLink) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(APPLINK, appLink);
        editor.commit();
    }

    /**
     * Falls back to the APPLINK_DEF market URI when no link has been stored.
     */
    public static String getAppLink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(APPLINK, APPLINK_DEF);
    }


    /**
     * Used to open the Google Play Store App on users device.
     */
    public void openGooglePlayStoreNew() {
        // Opens a fixed market URI. If no app handles the market scheme, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=once.cuponescaner"));
        startActivity(intent);
    }

    public static int getDayToRefreshAdsConfig(Context context) {
        // 0 means unset. The first read then picks and stores a random day, so later reads return
        // the same value. Storing 0 through setDayToRefreshAdsConfig makes the next read pick a
        // new day.
        int dayToRefreshAdsConfig = PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_DAYTOREFRESH_ADSCONFIG, 0);
        if (dayToRefreshAdsConfig == 0) {
            return getRadomDay(context);
        }
        return dayToRefreshAdsConfig;
    }

    private static int getRadomDay(Context context) {
        // A new Random is created on each call. nextInt(7) yields 0 to 6, so a draw of 4 gives day
        // 5, and the value is committed before it is returned.
        Random r = new Random();
        // Between 1 and 7 inclusive.
        int dayOfWeek = r.nextInt(7) + 1;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_DAYTOREFRESH_ADSCONFIG, dayOfWeek);
        editor.commit();
        return dayOfWeek;
    }

    /**
     * Stores any int without a range check; values outside 1 to 7 are returned as they are by
     * getDayToRefreshAdsConfig.
     */
    public static void setDayToRefreshAdsConfig(Context context, int dayOfWeek) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OPT_DAYTOREFRESH_ADSCONFIG, dayOfWeek);
        editor.commit();
    }


    private void desactivarAlarma() {
        // Cancels the alarm tied to CuponActivity's static pendingIntent, then sets that field to
        // null. Any exception is logged, and because the toast comes after, it is skipped in that
        // case.
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(CuponActivity.pendingIntent);
            CuponActivity.pendingIntent = null;
            Toast.makeText(Prefs.this, getString(R.string.notif_off), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "desactivarAlarma", e);
        }
    }

    public void openVersionAvalaibleDialog(String versionAvailable) {
        try {
            // The installed versionName comes from this lookup. If it throws
            // NameNotFoundException, the catch at the end logs it and no dialog is shown.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
            AlertDialog.Builder dialog = new AlertDialog.Builder(ctw);
            dialog.setTitle(getResources().getString(R.string.menu_actualizar));
            // Versions are compared part by part as numbers, so 1.9 installed against 1.10
            // available shows the update prompt. A null versionAvailable shows the up-to-date
            // message.
            if (versionAvailable != null && CuponUtil.compararVersiones(packageInfo.versionName, versionAvailable) < 0) {
                dialog.setMessage(Html.fromHtml("<Big>" + getResources().getString(R.string.actualizarVersionDisponible) + "</Big>"));
                // The Actualizar button opens the appMarketLink string resource with ACTION_VIEW.
                // Like any AlertDialog button, it also closes the dialog.
                dialog.setNegativeButton("Actualizar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
                        startActivity(intent);
                    }
                });
            } else {
                dialog.setMessage(Html.fromHtml("<Big>" + getResources().getString(R.string.actualizarOK) + "</Big>"));
                // In the up-to-date case the only button is Aceptar, which just cancels the
                // dialog.
                dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
            dialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Read as a float with a default of 100. setVolumenAudio stores any float without a range
     * check.
     */
    public static float getVolumenAudio(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(OPT_VOLUMEN_AUDIO, OPT_VOLUMEN_AUDIO_DEF);
    }

    public static void setVolumenAudio(Context context, float volumen) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(OPT_VOLUMEN_AUDIO, volumen);
        editor.commit();
    }

    public static float getVelocidadAudio(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(OPT_VELOCIDAD_AUDIO, OPT_VELOCIDAD_AUDIO_DEF);
    }

    /**
     * Called on each seek bar step with the int position widened to float, so stored values are
     * whole numbers from 0 to 100.
     */
    public static void setVelocidadAudio(Context context, float velocidad) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(OPT_VELOCIDAD_AUDIO, velocidad);
        editor.commit();
    }


    /**
     * Builds a new dialog on each call. Cancelar and Ir a Ajustes both store false and untick the
     * box, and Ir a Ajustes then opens the system Settings screen with request code 0. Only
     * Activar stores true and ticks the box. Cancelling with back runs no button, so the box stays
     * unticked as the change listener left it.
     */
    public void showNPADialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        alertDialogBuilder.setTitle("Mostrar Anuncios no personalizados.");
        TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.LEFT);
        tv.setPadding(10, 10, 10, 5);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml("<p align=\"justify\">" +
                "Su cuenta de Android tiene un id de publicidad asociado usado por las distintas redes para mostrar publicidad según sus intereses" +
                "en las aplicaciones descargadas desde Google Play. Este ID permite mostrar anuncios más relevantes y de mayor interés. En caso de " +
                "habilitar está opción seguirá visualizando la misma cantidad de anuncios de todas las temáticas y categorias pero no tan relevantes. " +
                "Si desea evitar que en su dispositivo las aplicaciones utilicen su ID de publicidad para mostrar anuncios basados en intereses " +
                "en Ajustes seleccione:  " +
                "Cuenta de Google >  " +
                "Seleccione Anuncios >  " +
                "Marque Inhabilitar anuncios según intereses." +
                "</p>"));
        alertDialogBuilder.setView(tv);

        alertDialogBuilder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Prefs.setNPA(Prefs.this, false);
                        CheckBoxPreference cb = (CheckBoxPreference) findPreference(OPT_NPA);
                        cb.setChecked(false);
                        // Reads the key back straight from preferences, so the log shows the value
                        // actually stored after the write.
                        Log.i(TAG, "cancel #NPA: " + PreferenceManager.getDefaultSharedPreferences(Prefs.this).getBoolean(OPT_NPA, OPT_NPA_DEF));
                    }
                });

        alertDialogBuilder.setPositiveButton("Ir a Ajustes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Prefs.setNPA(Prefs.this, false);
                        CheckBoxPreference cb = (CheckBoxPreference) findPreference(OPT_NPA);
                        cb.setChecked(false);
                        Log.i(TAG, "settings #NPA: " + PreferenceManager.getDefaultSharedPreferences(Prefs.this).getBoolean(OPT_NPA, OPT_NPA_DEF));
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    }
                });


        alertDialogBuilder.setNeutralButton("Activar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The stored flag is written first and the checkbox is ticked after it;
                        // programmatic setChecked does not call the change listener, so no dialog
                        // loop follows.
                        Prefs.setNPA(Prefs.this, true);
                        CheckBoxPreference cb = (CheckBoxPreference) findPreference(OPT_NPA);
                        cb.setChecked(true);
                        Log.i(TAG, "activar #NPA: " + PreferenceManager.getDefaultSharedPreferences(Prefs.this).getBoolean(OPT_NPA, OPT_NPA_DEF));

                    }
                });

        // create() builds the dialog from the builder, and show() then displays it; the builder is
        // not reused afterwards.
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    public void actualizarListado() {
        // Only raises the flag. The list itself is rebuilt later, when onBackPressed sees the flag
        // and launches CuponActivity.
        superOnceValueChanged = true;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever getActiveNetworkInfo returns a non-null value; the state of that
        // network is not checked further.
        return cm.getActiveNetworkInfo() != null;
    }

    public void openSendStatusDialog(String statusMessage) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctw);
        dialog.setTitle(getResources().getString(R.string.tituloInfoPremios));
        // statusMessage is placed inside HTML without escaping, so any markup it contains is
        // rendered; for example, "<i>x</i>" shows in italics.
        dialog.setMessage(Html.fromHtml("<Big><b>" + statusMessage + "</b><p/></Big>"));
        // The single VOLVER button only cancels the dialog; no value is stored and no activity is
        // started.
        dialog.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
