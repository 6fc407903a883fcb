/*
 * Robolectric tests of CuponActivity, the main list screen: first start, refresh rules, long-press
 * options, menus, scanner results, remote settings and ads. Every test builds the screen through
 * start, which sets the controller, activity and list fields that the private helpers then read;
 * group indexes are turned into flat list positions before any click. The static database helper
 * on CuponActivity is cleared before each test, and db() rebuilds and shares it, so the rows that
 * store() writes are the ones the screen reads. Background work is awaited with Host.settle, and
 * the main looper is idled after dialog and menu actions so their effects land before the
 * assertions.
 */
package once.elcupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import once.elcupon.data.CuponBean;
import once.elcupon.data.CuponDatabase;
import once.elcupon.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class CuponActivityTest {

    /**
     * One hour in milliseconds; the ages of stored draws are written as multiples of it.
     */
    private static final long HOUR = 3600000L;
    /**
     * Compared both with the link stored from the remote settings and with the data of the intent
     * opened after rating a win.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=once.elcupon"; // settings.xml

    /** Today is the day chosen for reading the remote settings (CuponUtil.checkAdInterval). */
    private static void settingsDay() {
        Prefs.setDayToRefreshAdsConfig(RuntimeEnvironment.getApplication(), once.elcupon.util.CuponUtil.getDayOfWeek());
    }

    /**
     * start replaces these three fields on each launch, so after a second start every helper acts
     * on the newer screen.
     */
    private ActivityController<CuponActivity> controller;
    private CuponActivity activity;
    private ExpandableListView list;

    @Before
    public void freshDatabase() {
        CuponActivity.mDbHelper = null; // static: would still point at the previous test's files
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the main screen as the launcher does; with settle, lets its start-up tasks finish. */
    private void start(boolean settle) {
        // setup() runs create, start and resume and makes the screen visible, so its start-up work
        // has begun before this returns.
        controller = Robolectric.buildActivity(CuponActivity.class).setup();
        activity = controller.get();
        list = (ExpandableListView) activity.findViewById(R.id.lvExp);
        if (settle) {
            Host.settle(60000);
        }
    }

    /** Answers the TTS data check the screen starts, so that its engine is built. */
    private TextToSpeech tts() {
        // The screen asks for a TTS voice-data check through an activity-for-result. Answering
        // with CHECK_VOICE_DATA_PASS lets it build its engine, and clearing the queue afterwards
        // keeps later started() calls from returning this check.
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        shadowOf(activity).clearNextStartedActivities();
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    private CuponDatabase db() {
        // Reuses the activity's static helper when it is set, so the test and the screen share one
        // database; after freshDatabase it is rebuilt on first use.
        if (CuponActivity.mDbHelper == null) {
            CuponActivity.mDbHelper = new CuponDatabase(RuntimeEnvironment.getApplication());
        }
        return CuponActivity.mDbHelper.open();
    }

    /**
     * Builds one draw with the fixed number 12345 and series 001. Every caller passes a time in
     * milliseconds as the id, and the refresh tests depend on how old that time is.
     */
    private static CuponBean draw(String tipo, long id) {
        CuponBean c = new CuponBean();
        c.setTipoParser(tipo);
        c.setFecha("Lunes, 14/12/2026");
        c.setId(id);
        c.setNumero("12345");
        c.setSerie("001");
        c.setAdic("");
        return c;
    }

    /**
     * Copies the varargs into an ArrayList and saves them all in one call.
     */
    private void store(CuponBean... draws) {
        ArrayList<CuponBean> l = new ArrayList<CuponBean>();
        for (CuponBean c : draws) {
            l.add(c);
        }
        db().saveCupones(l);
    }

    private int groups() {
        return list.getExpandableListAdapter().getGroupCount();
    }

    private CuponBean group(int g) {
        return (CuponBean) list.getExpandableListAdapter().getGroup(g);
    }

    /** First row of the type (upper-cased, as the app compares), -1 if none. */
    private int find(String tipo) {
        for (int g = 0; g < groups(); g++) {
            if (tipo.equals(group(g).getTipoUpperCase())) {
                return g;
            }
        }
        return -1;
    }

    /**
     * An expanded group adds its child rows to the flat list and pushes later groups down, so
     * clicks need this flat position rather than g.
     */
    private int flat(int g) {
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
    }

    private void click(int g) {
        // No view is passed; the click reaches the list's item handling with only the flat
        // position and its id.
        list.performItemClick(null, flat(g), list.getItemIdAtPosition(flat(g)));
    }

    /** Long-press on a row, then the option at the position given. */
    private void option(int g, int position) {
        // Calls the long-click listener directly, then taps the option in the newest AlertDialog
        // and drains the main looper so that the chosen action has run before any assertion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, flat(g), list.getItemIdAtPosition(flat(g)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        // The handler must return true for every id used here.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(id)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call takes the next started intent off the queue, so calls must follow the order of
        // the actions; it returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shared(Intent chooser) {
        // Sharing goes through a chooser, and the text sits in EXTRA_TEXT of the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void noNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // With the active network info set to null the app sees no connection, and that stays so
        // for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void firstStartShowsTermsFetchesFeedAndListsEveryDraw() {
        // With an empty database the first start must show the terms dialog and have fetched the
        // feed by the time settling ends.
        start(true);

        assertEquals("Condiciones de uso", shadowOf(dialog()).getTitle().toString());
        // With all three flags true, the list must show exactly as many groups as there are stored
        // draws.
        ArrayList<CuponBean> stored = db().getCupones(true, true, true);
        assertTrue(stored.size() > 100);
        assertEquals(stored.size(), groups());
        // type, label of the series column, text under the number (jackpot or additional-numbers hint)
        String[][] rows = {{"CUPÓN DIARIO CON LA PAGA", "PAGA", ""}, {"CUPONAZO", "SERIE", "PULSA   PARA  VER   ADICIONALES"},
                {"FIN DE SEMANA", "SERIE", "PULSA   PARA  VER   ADICIONALES"}, {"MI DÍA", "\u2663", ""},
                {"EUROJACKPOT", "SOLES", "BOTE   "}, {"7/39", "R", "BOTE   "}, {"SUPER ONCE", "", ""}, {"TRIPLEX", "", ""}};
        // Each type's row is built fresh with getGroupView. Its trimmed series label must match
        // (the Eurojackpot row shows SOLES), and rows with an empty label, Super Once and Triplex,
        // skip the date checks.
        for (String[] r : rows) {
            CuponBean c = group(find(r[0]));
            View row = list.getExpandableListAdapter().getGroupView(find(r[0]), false, null, list);
            assertEquals(r[0], r[1], text(row, R.id.serieText).trim());
            assertTrue(r[0], text(row, R.id.adic).startsWith(r[2]));
            assertTrue(r[0], text(row, R.id.numero).length() > 0);
            if (!r[1].isEmpty()) {
                assertEquals(c.getDiaMes(), text(row, R.id.fecha));
                assertEquals(c.getDia().toUpperCase(), text(row, R.id.dia));
            }
        }
        // Super Once and Triplex rows carry their draw number
        int numbered = 0;
        for (int g = 0; g < groups(); g++) {
            // "++numbered > 0" is always true after the increment, so the condition only counts:
            // every draw whose date ends in "Sorteo 1" is both counted and checked.
            if (group(g).getFecha().endsWith("Sorteo 1") && ++numbered > 0) {
                View row = list.getExpandableListAdapter().getGroupView(g, false, null, list);
                // Accepted labels are "Triplex S.1", or "Super Once S.1 - " followed by two digits
                // and capital letters.
                assertTrue(text(row, R.id.tipo), text(row, R.id.tipo).matches("(Triplex S\\.1|Super Once S\\.1 - \\d\\d [A-Z]+)"));
            }
        }
        // At least two rows must match.
        assertTrue(numbered >= 2);

        // a tap expands a row into its additional numbers
        int g = find("CUPONAZO");
        click(g);
        assertTrue(list.isGroupExpanded(g));
        ArrayList<CuponBean> adic = group(g).getAdicionalesCBList();
        assertEquals(adic.size(), list.getExpandableListAdapter().getChildrenCount(g));
        // The first child view must show the first additional number and its series.
        View child = list.getExpandableListAdapter().getChildView(g, 0, false, null, list);
        assertEquals(adic.get(0).getNumero(), text(child, R.id.numero));
        assertEquals(adic.get(0).getSerie(), text(child, R.id.serie));

        // second start with recent data: the stored list at once, no fetch, no terms dialog
        controller.pause().stop().destroy();
        start(false);
        assertNotNull(list.getExpandableListAdapter());
        assertEquals(stored.size(), groups());
        int terms = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Condiciones de uso".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                terms++;
            }
        }
        assertEquals(1, terms);
    }

    @Test
    public void oldDataIsFetchedAgainAtStart() {
        store(draw("Cuponazo", System.currentTimeMillis() - 37 * HOUR));
        // the fetch waits behind this until the start is checked, so a fast answer can't race it
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so this blocking task, queued first,
        // delays any task queued behind it until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        start(false);
        // No adapter right after start: the Cuponazo draw, 37 hours old, is not listed, and the
        // screen waits for the fetch instead.
        assertNull(list.getExpandableListAdapter());
        hold.countDown();
        Host.settle(60000);
        assertTrue(groups() > 100);
    }

    @Test
    public void refreshFromMenuAndByPullAndWithoutNetwork() {
        // A Cuponazo draw one hour old counts as recent, so the first start lists only that draw
        // and fetches nothing.
        store(draw("Cuponazo", System.currentTimeMillis() - HOUR));
        start(true);
        assertEquals(1, groups());

        menu(R.id.menu_refresh);
        Host.settle(60000);
        int all = groups();
        assertTrue(all > 100);

        // Long.MAX_VALUE as the cut-off removes every stored row.
        db().eliminarRegistrosAntiguosAnterioresA(Long.MAX_VALUE);
        activity.onRefresh(); // what SwipeRefreshLayout calls on a pull
        Host.settle(60000);
        // If the menu refresh listed 150 draws, the pull must list 149.
        assertEquals(all - 1, groups()); // the feed again, without the stored row deleted
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // A successful pull must end with the refresh spinner off.
        assertFalse(swipe.isRefreshing());

        noNetwork();
        menu(R.id.menu_refresh);
        assertTrue(message().contains(activity.getString(R.string.errorConexion)));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.onRefresh();
        // The pull shows the same connection error as the menu refresh and must also turn the
        // spinner off.
        assertTrue(message().contains(activity.getString(R.string.errorConexion)));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void longPressOptionsOfEachType() {
        start(true);
        // The TTS check is answered first, so its intent is gone before started() reads the shares
        // and screens.
        TextToSpeech tts = tts();

        // share, listen, check screen of each type
        String[] types = {"CUPÓN DIARIO CON LA PAGA", "MI DÍA", "SUPER ONCE", "TRIPLEX", "7/39", "EUROJACKPOT"};
        Class<?>[] checks = {CheckCupon.class, CheckMiDia.class, CheckSuperOnce.class, CheckTriplex.class, Check739.class, CheckEurojackpot.class};
        // For each type, options 0, 1 and 2 share the draw, speak it and open that type's check
        // screen; types and checks are paired by index.
        for (int i = 0; i < types.length; i++) {
            int g = find(types[i]);
            CuponBean c = group(g);
            option(g, 0);
            assertEquals(c.getTextToShare(), shared(started()));
            option(g, 1);
            // With the additional-numbers preference off, speech uses getTextToSpeak(false).
            assertEquals(c.getTextToSpeak(false), shadowOf(tts).getLastSpokenText());
            option(g, 2);
            assertEquals(checks[i].getName(), started().getComponent().getClassName());
        }
        // listen with the additional numbers
        Prefs.setAudioAdic(activity, true);
        int g = find("CUPONAZO");
        option(g, 1);
        assertEquals(group(g).getTextToSpeak(true), shadowOf(tts).getLastSpokenText());
        assertTrue(shadowOf(tts).getLastSpokenText().contains("adicionales"));
        // scanner from a coupon row
        option(g, 3);
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // scrutiny of 7/39 and Eurojackpot, fetched into a WebView dialog; Eurojackpot's PDF
        for (String tipo : new String[] {"7/39", "EUROJACKPOT"}) {
            // For these two types, option 4 loads the prize table into a dialog titled ESCRUTINIO,
            // through loadDataWithBaseURL.
            option(find(tipo), 4);
            Host.settle(30000);
            assertEquals("ESCRUTINIO", shadowOf(dialog()).getTitle().toString());
            WebView wv = (WebView) shadowOf(dialog()).getView();
            assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Premios")); // the stand-in's table, relabelled
        }
        CuponBean ej = group(find("EUROJACKPOT"));
        option(find("EUROJACKPOT"), 5);
        WebView pdf = (WebView) shadowOf(dialog()).getView();
        // Option 5 uses loadData, and its content must name the PDF built from the draw's scrutiny
        // date.
        assertTrue(shadowOf(pdf).getLastLoadData().data.contains("pdf-eurojackpot-" + ej.getFechaEscrutinioPDFFormat()));

        // hide Super Once, Triplex, Mi Día: the list reloads without them
        for (String tipo : new String[] {"SUPER ONCE", "TRIPLEX", "MI DÍA"}) {
            int before = groups();
            // For these three types, option 4 hides the type instead, so the same position means a
            // different option for each type.
            option(find(tipo), 4);
            Host.settle(30000);
            assertEquals(-1, find(tipo));
            assertTrue(groups() < before);
        }
        // Hiding the three types must also turn off all three of their preferences.
        assertFalse(Prefs.getSuperOnce(activity) || Prefs.getTriplex(activity) || Prefs.getMiDia(activity));
    }

    @Test
    public void doubleTapReadsTheDrawTappedWithARowAboveExpanded() {
        // The Spanish locale must be marked available before the start, so that onInit can select
        // it.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        start(true);
        TextToSpeech tts = tts();
        // onInit is called by hand with SUCCESS, as the engine would call it once ready.
        activity.onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("es", "ES"), shadowOf(tts).getCurrentLanguage()); // read in Spanish
        int above = find("CUPONAZO");
        click(above);
        assertTrue(list.isGroupExpanded(above));
        // With CUPONAZO expanded, group above + 2 sits after its child rows. Two clicks on it must
        // speak that group's draw, which works only because flat() maps the index.
        int target = above + 2;
        click(target);
        click(target);
        assertEquals(group(target).getTextToSpeak(false), shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void checkChooserOpensEveryCheckScreen() {
        store(draw("Cuponazo", System.currentTimeMillis() - HOUR));
        start(true);
        Class<?>[] screens = {CheckCupon.class, CheckMiDia.class, CheckEurojackpot.class, CheckSuperOnce.class, CheckTriplex.class, Check739.class};
        for (int i = 0; i < screens.length; i++) {
            // Alternates the two check menu entries. Both open the same chooser, whose sixth item
            // is 7/39, and item i must open screens[i].
            menu(i % 2 == 0 ? R.id.menu_check : R.id.menu_check2);
            assertEquals("7/39", shadowOf(dialog()).getItems()[5].toString());
            shadowOf(dialog()).clickOnItem(i);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void scannerResultIsCheckedAndMalformedOrFutureCodesAreRefused() {
        settingsDay();
        start(true);
        shadowOf(activity).clearNextStartedActivities();
        CuponBean diario = group(find("CUPÓN DIARIO CON LA PAGA"));
        // Turns the trailing dd/mm/yyyy of the date into yymmdd: "Lunes, 14/12/2026" gives
        // "261214".
        String yyMMdd = diario.getFecha().replaceAll(".*(\\d\\d)/(\\d\\d)/\\d\\d(\\d\\d)$", "$3$2$1");
        // A date three days ahead, on which no draw has been held yet.
        String future = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 72 * HOUR));

        // The first code is eight digits, 00, the draw date, then the draw's number and series,
        // and must win. The second has only ten digits and is refused as malformed. The third
        // carries the future date and a zero number and is refused as not yet drawn.
        String[] codes = {"12345678" + "00" + yyMMdd + diario.getNumero() + diario.getSerie(), "1234567890", "12345678" + "00" + future + "00000000"};
        String[] titles = {"¡Premiado!", "Información de premios", "Información de premios"};
        String[] messages = {"ha obtenido un premio", activity.getString(R.string.codigoBarrasIncorrecto), activity.getString(R.string.sorteoNoCelebrado)};
        for (int i = 0; i < codes.length; i++) {
            menu(R.id.menu_escaner);
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
            assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
            shadowOf(activity).clearNextStartedActivities();
            // Returns RESULT_OK with SCAN_RESULT and the ITF format, the extras the zxing
            // IntentIntegrator reads.
            shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", codes[i]).putExtra("SCAN_RESULT_FORMAT", "ITF"));
            Host.settle(30000);
            assertEquals(titles[i], shadowOf(dialog()).getTitle().toString());
            assertTrue(message(), message().contains(messages[i]));
            if (i == 0) { // rating a win opens the link the remote settings stored
                // The negative button of the win dialog leads to rating, and the intent it starts
                // must carry LINK as its data.
                dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(LINK, started().getDataString());
            }
        }
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        store(draw("Cuponazo", System.currentTimeMillis() - HOUR));
        start(true);
        shadowOf(activity).clearNextStartedActivities();

        menu(R.id.menu_compartir);
        assertTrue(shared(started()).contains("id=once.elcupon"));
        menu(R.id.settings);
        assertEquals(Prefs.class.getName(), started().getComponent().getClassName());
        menu(R.id.menu_info);
        assertEquals(Info.class.getName(), started().getComponent().getClassName());
        menu(R.id.menu_reportarIncid);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        menu(R.id.menu_vota);
        Intent vote = started();
        assertEquals(Intent.ACTION_VIEW, vote.getAction());
        // The vote entry opens a market link for the package once.cuponescaner, unlike the share
        // text, which names once.elcupon.
        assertEquals("market://details?id=once.cuponescaner", vote.getDataString());
        menu(R.id.menu_novedades);
        assertEquals("¡ Novedades !", shadowOf(dialog()).getTitle().toString());
        menu(R.id.menu_exit);
        // Exit starts nothing, and the activity is not finishing afterwards.
        assertNull(started());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void remoteSettingsAreStoredAtStart() {
        store(draw("Cuponazo", System.currentTimeMillis() - HOUR));
        settingsDay();
        start(true);
        // All these values were stored by the start from the remote settings read on the chosen
        // day.
        assertEquals("Extra 11 del 11-20261111", Prefs.getSorteoExtra(activity));
        assertEquals(LINK, Prefs.getAppLink(activity));
        assertEquals(3, Prefs.getMaxIntentosLoadBanner(activity));
        assertEquals(3, Prefs.getMaxIntentosLoadInter(activity));
        // The remote settings list five addresses to parse.
        assertEquals(5, Prefs.getURLSToParser(activity).size());
        assertTrue(Prefs.getGDPR(activity));
    }

    @Test
    public void adsFailQuietlyAndLeaveTheList() {
        store(draw("Cuponazo", System.currentTimeMillis() - HOUR));
        start(true);
        assertEquals(1, groups());
        assertNotNull(activity.findViewById(R.id.adView));
        StringBuilder logs = new StringBuilder();
        // Gathers every log line tagged CuponActivity, so that a failure message shows them all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CuponActivity")) {
            logs.append(item.msg).append('\n');
        }
        // interstitial, banner and both list ads were requested and refused by the stand-in
        assertTrue(logs.toString(), logs.indexOf("inter FAIL") >= 0 && logs.indexOf("banner failed") >= 0
                && logs.indexOf("Native Banner 1  ERROR") >= 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("lastTime")); // no interstitial shown
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void refreshThresholdsPerType() {
        // Paired arrays give the type, the age in hours and whether a start must fetch. Super Once
        // and Triplex are kept at 21 hours and fetched at 22. Cuponazo is kept at 22 and fetched
        // at 37, and 7/39 is fetched at 37.
        String[] tipos = {"Super Once", "Super Once", "Triplex", "Triplex", "Cuponazo", "Cuponazo", "7/39"};
        long[] hours = {21, 22, 21, 22, 22, 37, 37};
        boolean[] refresh = {false, true, false, true, false, true, true};
        noNetwork(); // a refresh then shows the error instead of fetching
        for (int i = 0; i < tipos.length; i++) {
            // Each round clears the table, so exactly one draw of the tested type and age is
            // stored.
            db().eliminarRegistrosAntiguosAnterioresA(Long.MAX_VALUE);
            store(draw(tipos[i], System.currentTimeMillis() - hours[i] * HOUR));
            start(false);
            // A null adapter means the start fetched rather than listing the stored row; the
            // failure message names the case, such as "Triplex 22h".
            assertEquals(tipos[i] + " " + hours[i] + "h", refresh[i], list.getExpandableListAdapter() == null);
        }
    }
}
