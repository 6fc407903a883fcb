/*
 * Tests the settings screen the way a user meets it: each test opens Prefs from the main screen's
 * settings menu, taps rows by preference key, and checks stored values, dialogs, started intents
 * and how the main screen looks after going back. The helpers set the order of steps. start builds
 * CuponActivity, answers its voice-data check and waits on Host.settle. click clears queued
 * intents, taps the row, then idles the main looper so the dialogs and handlers run before the
 * asserts. The statics are reset before each test because the sandbox keeps them.
 */
package once.elcupon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.format.DateUtils;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import once.elcupon.data.CuponBean;
import once.elcupon.data.CuponDatabase;
import once.elcupon.host.Host;
import once.elcupon.util.CuponUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /**
     * The main screen that openPrefs opened; one test reads its list and speech before any setting
     * changes.
     */
    private CuponActivity main;

    @Before
    public void freshStatics() {
        // Both are static: the sandbox keeps them from one test to the next.
        CuponActivity.mDbHelper = null;
        Prefs.superOnceValueChanged = false;
    }

    @Test
    public void boxesAndSpeedChangeTheMainScreen() {
        Prefs p = openPrefs();
        // The screen has exactly 11 rows, so adding or removing a preference breaks this count.
        assertEquals(11, p.getListView().getAdapter().getCount());
        List<String> before = tipos(main);
        assertTrue(before.containsAll(Arrays.asList("Super Once", "Triplex", "Mi D\u00eda")));
        // Speech before the extra-numbers option is turned on; it is reused below as the expected
        // prefix.
        String sinAdic = speak(main);
        assertFalse(sinAdic.contains("adicionales"));

        // Each tap toggles a checkbox row. These three rows take their types off the main list,
        // and audioAdic adds the extra numbers to the speech.
        click(p, "superOnce");
        click(p, "triplex");
        click(p, "miDia");
        click(p, "audioAdic");
        click(p, "velocidadAudio");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.size_seekbar)).setProgress(40);
        assertEquals(40f, Prefs.getVelocidadAudio(p), 0f);

        // Going back from Prefs starts the main screen again; that intent is built into a fresh
        // CuponActivity so the new settings take effect.
        p.onBackPressed();
        CuponActivity back = start(shadowOf(p).getNextStartedActivity());
        List<String> after = tipos(back);
        List<String> rest = new ArrayList<String>(before);
        rest.removeAll(Arrays.asList("Super Once", "Triplex", "Mi D\u00eda"));
        // The remaining groups must keep their order; only the three hidden types are gone.
        assertEquals(rest, after);
        assertTrue(speak(back).startsWith(sinAdic + ". Los n\u00fameros adicionales han sido "));
        // The rate is read by reflection from the engine's params bundle. setSpeechRate stores the
        // rate times 100, so 0.8 becomes 80.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE)); // 40 / 50
    }

    @Test
    public void entriesAndMenu() {
        Prefs p = openPrefs();
        click(p, "compartirWhatsapp");
        // This option starts out checked, so one tap leaves it false.
        assertFalse(Prefs.getCompartirWhatsapp(p));

        click(p, "policy");
        assertEquals(p.getString(R.string.policyLink), shadowOf(p).getNextStartedActivity().getDataString());
        click(p, "reportarIncidencia");
        // Like the Info mail, the incident report is a mail intent wrapped in a chooser.
        Intent mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        ListView list = p.getListView();
        shadowOf(p).clickMenuItem(R.id.menu_bottom);
        // Idling lets the scroll that the menu item asks for run before the positions are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // A first visible position above 0 proves the list really scrolled, not that it was short
        // enough to fit on screen.
        assertTrue(list.getFirstVisiblePosition() > 0);
        shadowOf(p).clickMenuItem(R.id.menu_top);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
        shadowOf(p).clickMenuItem(R.id.menu_inicio);
        Intent home = shadowOf(p).getNextStartedActivity();
        assertEquals(CuponActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        shadowOf(p).clickMenuItem(R.id.menu_compartir);
        assertTrue(shadowOf(p).getNextStartedActivity() != null);
    }

    @Test
    public void npaIsOnOnlyAfterActivar() {
        Prefs p = openPrefs();
        CheckBoxPreference npa = (CheckBoxPreference) p.findPreference("NPA");
        click(p, "NPA");
        // Backing out of the dialog must leave NPA off both in storage and on the checkbox.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // backed out
        assertFalse(Prefs.getNPA(p) || npa.isChecked());
        // npaButton taps the row again while NPA is off, so the dialog shows each time.
        npaButton(p, AlertDialog.BUTTON_NEUTRAL); // Activar
        assertTrue(Prefs.getNPA(p) && npa.isChecked());
        click(p, "NPA"); // unchecking stores false at once, no dialog
        assertFalse(Prefs.getNPA(p));
        npaButton(p, AlertDialog.BUTTON_NEGATIVE); // Cancelar
        assertFalse(Prefs.getNPA(p) || npa.isChecked());
        // Going to the system settings does not turn NPA on; it only opens
        // Settings.ACTION_SETTINGS.
        npaButton(p, AlertDialog.BUTTON_POSITIVE); // Ir a Ajustes
        assertFalse(Prefs.getNPA(p) || npa.isChecked());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());
    }

    @Test
    public void speedBarOpensAtTheStoredSpeed() {
        Prefs p = openPrefs();
        // Storing 65 first proves that the bar opens at the stored value and not at a default.
        Prefs.setVelocidadAudio(p, 65);
        click(p, "velocidadAudio");
        assertEquals(65, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.size_seekbar)).getProgress());
    }

    /** Cut-offs: "hasta hoy" keeps only ids from tomorrow's midnight on, "3 meses" ids older than 93 days. */
    @Test
    public void deleteEntriesCutOffs() {
        Prefs p = openPrefs();
        long today = CuponUtil.getTimeTodayWithoutHour(), day = DateUtils.DAY_IN_MILLIS;
        // Worked cut-offs: old is the midnight 93 days ago and tomorrow is the next midnight, both
        // in milliseconds.
        long old = today - 93 * day, tomorrow = today + day;
        CuponDatabase db = new CuponDatabase(p).open();
        // Each cut-off gets one row a millisecond before it and one row exactly on it, so an
        // off-by-one error in either direction fails.
        db.saveCupones(new ArrayList<CuponBean>(Arrays.asList(
                draw(old - 1), draw(old), draw(tomorrow - 1), draw(tomorrow))));
        // Rows already in the database count too, so the later check compares against this total,
        // not against 4.
        int feed = db.getCupones().size();

        click(p, "borrarResultados3");
        List<Long> ids = ids(db);
        assertFalse(ids.contains(old - 1));
        assertTrue(ids.contains(old) && ids.contains(tomorrow - 1));
        // The 3-month delete removes only old - 1, so the total drops by exactly one.
        assertEquals(feed - 1, db.getCupones().size());

        click(p, "borrarResultados");
        // Deleting everything up to today also removes the rows at old and at tomorrow - 1,
        // leaving only the row at the next midnight.
        assertEquals(Arrays.asList(tomorrow), ids(db));
        db.close();

        p.onBackPressed();
        CuponActivity back = start(shadowOf(p).getNextStartedActivity());
        // With one row left, the rebuilt main screen shows a single Cuponazo group.
        assertEquals(Arrays.asList("Cuponazo"), tipos(back));
    }

    private Prefs openPrefs() {
        // ACTION_MAIN starts the main screen as the launcher would. The settings intent it queues
        // is then built into Prefs, and the looper is idled so that setup has finished.
        main = start(new Intent(Intent.ACTION_MAIN));
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        Prefs p = Robolectric.buildActivity(Prefs.class, settings).setup().get();
        shadowOf(getMainLooper()).idle();
        return p;
    }

    /** Starts the main screen, answers its TTS data check and lets its feed task finish. */
    private static CuponActivity start(Intent intent) {
        CuponActivity a = Robolectric.buildActivity(CuponActivity.class, intent).setup().get();
        // Answers the voice-data check that the screen starts for a result during setup, with a
        // pass, so the screen goes on as if voice data were installed.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        Host.settle(60000);
        return a;
    }

    /** A user's tap on the row of that preference. */
    private static void click(Prefs p, String key) {
        shadowOf(p).clearNextStartedActivities();
        ListView list = p.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are Preference objects matched by key. An unknown key clicks nothing,
            // and the failure only shows in later asserts.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void npaButton(Prefs p, int which) {
        // Clearing the shadow's record makes getLatestAlertDialog return the dialog opened by this
        // click, not one from an earlier step.
        ShadowAlertDialog.reset();
        click(p, "NPA");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title proves that the dialog found is the NPA one.
        assertEquals("Mostrar Anuncios no personalizados.", shadowOf(dialog).getTitle().toString());
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> tipos(CuponActivity a) {
        ExpandableListAdapter adapter = ((ExpandableListView) a.findViewById(R.id.lvExp)).getExpandableListAdapter();
        List<String> tipos = new ArrayList<String>();
        // A screen with no adapter yet gives an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            tipos.add(((CuponBean) adapter.getGroup(i)).getTipo());
        }
        return tipos;
    }

    /** Double-taps the first Cuponazo row and returns what was spoken. */
    private static String speak(CuponActivity a) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.lvExp);
        // indexOf gives -1 if no Cuponazo group is shown, so this helper needs such a row.
        int row = tipos(a).indexOf("Cuponazo");
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        // The same row is clicked twice, as the double tap; the spoken text is then read from the
        // last TTS instance created.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static CuponBean draw(long id) {
        CuponBean c = new CuponBean();
        c.setTipo("Cuponazo");
        // The date text is formatted from the id with CuponBean.ONCE_FORMAT in Spanish, so a row's
        // date and its id agree.
        c.setFecha(new SimpleDateFormat(c.ONCE_FORMAT, new Locale("es", "ES")).format(new Date(id)));
        c.setNumero("12345");
        c.setSerie("045");
        c.setAdic("");
        c.setId(id);
        return c;
    }

    private static List<Long> ids(CuponDatabase db) {
        List<Long> ids = new ArrayList<Long>();
        // With all three flags true no type is left out, so every stored id is listed.
        for (CuponBean c : db.getCupones(true, true, true)) {
            ids.add(c.getId());
        }
        return ids;
    }
}
