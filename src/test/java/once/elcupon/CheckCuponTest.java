/*
 * Exercises the daily coupon check screen under Robolectric and holds the static helpers the other
 * screen tests import. The helpers are used in order: open() builds the activity and answers its
 * text-to-speech data check, draw() or extra() selects a draw, type() and fill() enter values,
 * send() or scan() run the check and return the latest dialog, and assertPrize() or
 * assertWarning() read that dialog. offline() removes the active network, while unreachable()
 * saves the feed's draws locally and makes default HTTPS connections trust no certificate.
 * Expected numbers come from the feed CuponParser reads, not from fixed values.
 */
package once.elcupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import once.elcupon.data.CuponBean;
import once.elcupon.data.CuponDatabase;
import once.elcupon.data.CuponParser;
import once.elcupon.host.Host;
import once.elcupon.util.CuponUtil;
import once.elcupon.util.RefreshAdIntervalTask;

/** CheckCupon against the stand-in; its static helpers serve the other Check*Test classes too. */
@RunWith(RobolectricTestRunner.class)
public class CheckCuponTest {

    /**
     * The draw type as CuponBean.getTipo gives it; draw() compares it exactly.
     */
    static final String DIARIO = "Cupón Diario con La Paga";

    @Test
    public void checksTicketsAgainstTheStandIn() {
        CheckCupon a = open(CheckCupon.class);
        CuponBean b = draw(a, DIARIO);
        type(a, "inputNumero", b.getNumero(), "inputSerie", b.getSerie());
        ((CheckBox) a.findViewById(R.id.checkLaPaga)).setChecked(true);
        // With La Paga ticked, the dialog must name La Paga's prize of 35.000 € for five digits
        // and series.
        assertPrize(a, send(a), "La Paga ha obtenido un premio de 35.000 € a las 5 cifras y serie.");

        b = draw(a, "Fin de Semana");
        // shift() by 5 changes every digit, so no digit, and no category, is matched.
        type(a, "inputNumero", shift(b.getNumero(), 5));
        assertEquals(a.getString(R.string.tituloNoPremiado), title(send(a)));
    }

    @Test
    public void drawDayDecidesExtrasPageAndWording() {
        // Runs before open() so that Prefs.getSorteoExtra already names the extraordinary draw
        // when extra() looks for it.
        settings();
        CheckCupon a = open(CheckCupon.class);
        draw(a, DIARIO);
        // The daily draw shows the La Paga box and hides the XXL box with INVISIBLE, not GONE.
        assertExtras(a, View.VISIBLE, View.INVISIBLE);
        draw(a, "Fin de Semana");
        assertExtras(a, View.INVISIBLE, View.INVISIBLE);
        CuponBean b = draw(a, "Cuponazo");
        assertExtras(a, View.INVISIBLE, View.VISIBLE);
        ((CheckBox) a.findViewById(R.id.cuponazoXXL)).setChecked(true);
        // The series is shifted, so only the five digits match; with XXL ticked, the prize text
        // must be the XXL one.
        type(a, "inputNumero", b.getNumero(), "inputSerie", shift(b.getSerie(), 5));
        assertPrize(a, send(a), "El cuponazo XXL ha obtenido un premio de 40.000 € a las 5 cifras.");

        extra(a);
        assertExtras(a, View.INVISIBLE, View.INVISIBLE);
        // Keeps the last bean of type "Cupón Extraordinario"; if there is none, b stays the
        // Cuponazo draw.
        for (CuponBean x : new CuponParser(a).parse()) {
            b = x.getTipo().equals("Cupón Extraordinario") ? x : b;
        }
        type(a, "inputNumero", b.getNumero(), "inputSerie", b.getSerie());
        assertPrize(a, send(a), "ha obtenido un premio de 9.000.000 € a las 5 cifras y serie.");
    }

    @Test
    public void scanResultIsCheckedAtOnce() {
        CheckCupon a = open(CheckCupon.class);
        CuponBean b = draw(a, DIARIO);
        // Turns the dd/MM/yyyy part of FECHA into the scanner's yyMMdd field: the groups give day,
        // month and the year's last two digits, written as $3$2$1.
        String fecha = b.getFecha().replaceAll(".*(\\d\\d)/(\\d\\d)/\\d\\d(\\d\\d)", "$3$2$1");
        // A five-character code is too short for the barcode layout and must give the
        // incorrect-barcode message.
        assertTrue(text(scan(a, "12345")).contains(a.getString(R.string.codigoBarrasIncorrecto)));
        // Ten leading characters, the yyMMdd field 451231, then number and series; the test
        // expects the not-held message for it.
        assertTrue(text(scan(a, "0000000000451231" + "12345678")).contains(a.getString(R.string.sorteoNoCelebrado)));
        // Barcode layout: ten characters, the six-digit date, the five-digit number and the
        // three-digit series.
        AlertDialog d = scan(a, "0000000000" + fecha + b.getNumero() + b.getSerie());
        // The scan fills inputNumero and shows the result without send being pressed.
        assertEquals(b.getNumero(), ((TextView) a.findViewById(R.id.inputNumero)).getText().toString());
        assertPrize(a, d, "ha obtenido un premio de 35.000 € a las 5 cifras y serie.");
    }

    @Test
    public void offlineWinGetsThePrizeDialog() {
        CheckCupon a = open(CheckCupon.class);
        CuponBean b = draw(a, DIARIO);
        unreachable(a, () -> {
            type(a, "inputNumero", b.getNumero(), "inputSerie", b.getSerie());
            // With the server unreachable, the prize text comes from the saved draws and is worded
            // differently from the online result.
            assertPrize(a, send(a), "Ha obtenido un premio de 35.000 € a las 5 cifras.");
            type(a, "inputNumero", shift(b.getNumero(), 5));
            assertEquals(a.getString(R.string.tituloNoPremiado), title(send(a)));
        });
    }

    @Test
    public void offlineCuponazoChecksItsSecondPrizes() {
        CheckCupon a = open(CheckCupon.class);
        // The first additional bean of the Cuponazo holds a second-prize number and series.
        CuponBean second = draw(a, "Cuponazo").getAdicionalesCBList().get(0);
        unreachable(a, () -> {
            type(a, "inputNumero", second.getNumero(), "inputSerie", second.getSerie());
            assertPrize(a, send(a), "a las 5 cifras y serie a los segundos premios.");
        });
    }

    @Test
    public void offlineExtraordinaryDrawIsNotCheckedAsTheDailyOne() {
        settings();
        CheckCupon a = open(CheckCupon.class);
        String extra = extra(a);
        CuponBean diario = new CuponBean(); // a daily draw held on the same date, with the number checked
        diario.setTipo(DIARIO);
        // The extra draw is "label-yyyyMMdd", so the part after the last '-' plus "ORD" is a draw
        // code that getFechaONCEFormat turns into that day's FECHA text.
        diario.setFecha(CuponUtil.getFechaONCEFormat("ORD" + extra.substring(extra.lastIndexOf('-') + 1)));
        diario.setId(1);
        diario.setNumero("12345");
        diario.setSerie("678");
        diario.setAdic("");
        CuponDatabase db = new CuponDatabase(a).open();
        db.saveCupones(new ArrayList<>(List.of(diario)));
        db.close();
        unreachable(a, () -> {
            type(a, "inputNumero", "12345", "inputSerie", "678");
            String text = text(send(a));
            // The offline check must not answer with the daily draw saved for the same date, so
            // the cannot-check message is expected.
            assertTrue(text, text.startsWith("No ha sido posible comprobrar"));
        });
    }

    @Test
    public void reopenVoiceMenuAndNoNetwork() {
        CheckCupon a = open(CheckCupon.class);
        type(a, "inputNumero", "345", "inputSerie", "8"); // short entries are zero-padded when sent
        ((CheckBox) a.findViewById(R.id.checkLaPaga)).setChecked(true);
        offline(a);
        assertTrue(text(send(a)).contains(a.getString(R.string.errorConexion)));
        // The padded values are written back to the fields even when the send fails.
        assertFields(a, "inputNumero", "00345", "inputSerie", "008");

        a = open(CheckCupon.class);
        assertFields(a, "inputNumero", "00345", "inputSerie", "008");
        // The reopened screen also restores the La Paga box.
        assertTrue(((CheckBox) a.findViewById(R.id.checkLaPaga)).isChecked());
        // The digits before "serie" become the number and the digits after it become the series.
        speak(a, "54321 serie 876");
        assertFields(a, "inputNumero", "54321", "inputSerie", "876");
        assertMenu(a, R.id.menu_triplex, CheckTriplex.class, R.id.menu_eurojackpot, CheckEurojackpot.class,
                R.id.menu_superOnce, CheckSuperOnce.class, R.id.menu_midia, CheckMiDia.class, R.id.menu_info, Info.class);
    }

    /* ---------------------------------------------------------------- helpers */

    /** Opens the screen and answers its TTS data check as a device with voice data does. */
    static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume before the test touches it.
        T a = Robolectric.buildActivity(screen).setup().get();
        // Request code 0 is the voice data check; passing it lets the screen create the
        // TextToSpeech that assertPrize later reads.
        shadowOf(a).receiveResult(asked(a, 0), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        return a;
    }

    /** The intent the screen started for result with this request code. */
    static Intent asked(Activity a, int requestCode) {
        // Each call takes started intents off the queue, so entries with other request codes are
        // dropped and cannot be asked for again.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode == requestCode) {
                return r.intent;
            }
        }
        throw new AssertionError("nothing started for request " + requestCode);
    }

    /** Selects the newest draw of the spinner the stand-in's feed (CuponParser) holds for tipo; returns it. */
    static CuponBean draw(Activity a, String tipo) {
        Spinner s = a.findViewById(R.id.selectSorteo);
        // The feed is parsed again on every call, so a bean always matches the screen's current
        // data.
        List<CuponBean> feed = new CuponParser(a).parse();
        for (int i = 0; i < s.getCount(); i++) {
            for (CuponBean b : feed) {
                if (b.getTipo().equals(tipo) && b.getFecha().equals(s.getItemAtPosition(i))) {
                    s.setSelection(i);
                    // Runs the selection listener's posted work before the test goes on.
                    idle();
                    return b;
                }
            }
        }
        throw new AssertionError("no " + tipo + " draw in the spinner");
    }

    /** Reads the stand-in's remote settings, which name the extraordinary draw. */
    static void settings() {
        // A bare activity serves only as the task's Context.
        new RefreshAdIntervalTask(Robolectric.buildActivity(Activity.class).create().get()).execute();
        Host.settle(15000);
    }

    /** Selects the extraordinary draw the settings name; returns it as "label-yyyyMMdd". */
    @SuppressWarnings("unchecked")
    static String extra(Activity a) {
        String extra = Prefs.getSorteoExtra(a);
        Spinner s = a.findViewById(R.id.selectSorteo);
        // The spinner shows only the label before the last '-'; getPosition gives -1 when the
        // label is not listed.
        s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(extra.substring(0, extra.lastIndexOf('-'))));
        idle();
        return extra;
    }

    /** Types values into the fields named by id: name, value, name, value... */
    static void type(Activity a, String... nameValue) {
        for (int i = 0; i < nameValue.length; i += 2) {
            TextView field = a.findViewById(id(a, nameValue[i]));
            field.setText("");
            field.setText(nameValue[i + 1]);
        }
    }

    /** Types values into the fields prefix1, prefix2... */
    static void fill(Activity a, String prefix, String... values) {
        for (int i = 0; i < values.length; i++) {
            // Fields are numbered from 1: fill(a, "num", "4", "9") types into num1 and num2.
            type(a, prefix + (i + 1), values[i]);
        }
    }

    static void assertFilled(Activity a, String prefix, String... values) {
        for (int i = 0; i < values.length; i++) {
            // An empty expected value checks that the field was left blank.
            assertFields(a, prefix + (i + 1), values[i]);
        }
    }

    static void assertFields(Activity a, String... nameValue) {
        for (int i = 0; i < nameValue.length; i += 2) {
            // The field name is the failure message.
            assertEquals(nameValue[i], nameValue[i + 1], ((TextView) a.findViewById(id(a, nameValue[i]))).getText().toString());
        }
    }

    static int id(Activity a, String name) {
        // Gives 0 for an unknown name; findViewById then returns null and the caller fails.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** Each digit of a number moved by k (mod 10): no digit, and so no category, in common. */
    static String shift(String digits, int k) {
        StringBuilder sb = new StringBuilder();
        for (char c : digits.toCharArray()) {
            // Example: shift("12345", 5) gives "67890", and "9" with k = 1 wraps to "0"; input
            // must be digits only and k must not be negative.
            sb.append((c - '0' + k) % 10);
        }
        return sb.toString();
    }

    /** The first count numbers from 1 up that are not among the drawn ones ("05,12,..."). */
    static String[] missing(String drawn, int count) {
        // Leading zeros are dropped so "05" compares as "5"; for example, drawn "01,03" with count
        // 3 gives "2", "4" and "5".
        List<String> d = Arrays.asList(drawn.replaceAll("\\b0(\\d)", "$1").split(","));
        String[] r = new String[count];
        for (int i = 0, n = 1; i < count; n++) {
            if (!d.contains(String.valueOf(n))) {
                r[i++] = String.valueOf(n);
            }
        }
        return r;
    }

    /** Clicks send, lets the check finish and returns the dialog shown. */
    static AlertDialog send(Activity a) {
        a.findViewById(R.id.send_button).performClick();
        Host.settle(15000);
        // This is the latest dialog of the whole test, so a send that shows none returns an
        // earlier one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog scan(CheckCupon a, String code) {
        // Clicking clear_button must start the scanner for result; the code is sent back as an ITF
        // barcode.
        a.findViewById(R.id.clear_button).performClick();
        shadowOf(a).receiveResult(asked(a, IntentIntegrator.REQUEST_CODE), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "ITF"));
        Host.settle(15000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the voice button and feeds the phrase back as the recogniser's first result. */
    static void speak(Activity a, String phrase) {
        a.findViewById(R.id.btnSpeak).performClick();
        // Request code 100 is the recogniser's; the phrase is its only result.
        shadowOf(a).receiveResult(asked(a, 100), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(phrase))));
    }

    static void offline(Activity a) {
        // A null active network means no network at all.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Clicks each menu item and checks the screen it starts: id, class, id, class... */
    static void assertMenu(Activity a, Object... idClass) {
        // Drops intents started earlier so each one read below comes from the menu click.
        shadowOf(a).clearNextStartedActivities();
        for (int i = 0; i < idClass.length; i += 2) {
            shadowOf(a).clickMenuItem((Integer) idClass[i]);
            assertEquals(((Class<?>) idClass[i + 1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Stores the stand-in's draws, then runs the check with no certificate trusted: the stand-in cannot be reached. */
    static void unreachable(Activity a, Runnable check) {
        CuponDatabase db = new CuponDatabase(a).open();
        // Saved first so the offline check has draws to compare against.
        db.saveCupones(new CuponParser(a).parse());
        db.close();
        SSLContext ssl;
        // The current defaults are kept so the finally block can put them back.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            ssl = SSLContext.getDefault();
            // An empty PKCS12 store, loaded from null, gives trust managers that accept no
            // certificate.
            KeyStore none = KeyStore.getInstance("PKCS12");
            none.load(null, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(none);
            SSLContext off = SSLContext.getInstance("TLS");
            off.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(off);
            // HttpsURLConnection keeps its own default factory, so it is replaced as well as the
            // SSLContext default.
            HttpsURLConnection.setDefaultSSLSocketFactory(off.getSocketFactory());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        try {
            check.run();
        } finally {
            // Restored even when the check fails, so later tests in the same run connect normally.
            SSLContext.setDefault(ssl);
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        }
    }

    static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    static String text(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** A prize dialog: title, prize text, PUNTÚE, and ESCUCHÉ reading the result aloud. */
    static void assertPrize(Activity a, AlertDialog d, String prize) {
        // The dialog's text is the failure message, so a wrong title shows what was said instead.
        assertEquals(text(d), a.getString(R.string.tituloPremiado), title(d));
        assertTrue(text(d), text(d).contains(prize));
        assertEquals("PUNTÚE", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The negative button is the one that reads the result aloud.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the click's posted work run before the spoken text is read.
        idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("no TextToSpeech made after the data check", tts);
        String spoken = shadowOf(tts).getLastSpokenText();
        // The spoken text must say the amount in words, with "€" spelt "euros".
        assertTrue(spoken, spoken.contains("premio de") && spoken.contains("euros"));
    }

    /** A validation dialog: the warning title and the text that names the mistake. */
    static void assertWarning(Activity a, String words) {
        // The warning dialog must be the most recently shown one.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.atencion), title(d));
        assertTrue(text(d), text(d).contains(words));
    }

    static void assertExtras(Activity a, int laPaga, int xxl) {
        // The expected values are View visibility constants such as VISIBLE or INVISIBLE.
        assertEquals(laPaga, a.findViewById(R.id.checkLaPaga).getVisibility());
        assertEquals(xxl, a.findViewById(R.id.cuponazoXXL).getVisibility());
    }

    static void idle() {
        // Runs every task queued on the main looper so listeners and posted work have finished.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
