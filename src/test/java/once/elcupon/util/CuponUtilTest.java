/*
 * Tests CuponUtil's static helpers: building and decoding draw codes (ORD plus yyyyMMdd, with an
 * optional -n or EXT ending), draw-number detection and the ids derived from it, parsing of spoken
 * phrases, array storage through Prefs, and ad timing and ad requests. Many checks are relative to
 * the current clock, so they hold on any day. Prefs writes to the application's default shared
 * preferences, so in adIntervalDecisions each step depends on what the step before it stored.
 */
package once.elcupon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import once.elcupon.Prefs;
import once.elcupon.data.CuponBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CuponUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The screens' order: substring(3), descending. */
    private static List<String> ordenPantalla(java.util.Collection<String> codigos) {
        List<String> lista = new ArrayList<String>(codigos);
        Collections.sort(lista, (a, b) -> b.substring(3).compareTo(a.substring(3)));
        return lista;
    }

    @Test
    public void drawCodesFromEverySourceDecodeToWeekdayAndFechaAndSortNewestFirst() throws Exception {
        // Today's code, built the same way the lists build theirs.
        String hoy = "ORD" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());

        // lists: weekday kept, key is the FECHA text, none in the future, newest first
        HashMap<String, String> ej = CuponUtil.getSorteos(new Integer[] {6, 3}, "Extra 11 del 11-20201111");
        for (String label : ej.keySet()) {
            String codigo = ej.get(label);
            // EXT codes are skipped here because getDayOfWeek returns 0 for them.
            if (codigo.endsWith("EXT")) {
                continue;
            }
            // Calendar.FRIDAY is 6 and Calendar.TUESDAY is 3, the two weekdays asked for.
            assertTrue(codigo, Arrays.asList(Calendar.FRIDAY, Calendar.TUESDAY).contains(CuponUtil.getDayOfWeek(codigo)));
            assertEquals(label, CuponUtil.getFechaONCEFormat(codigo));
            // yyyyMMdd has a fixed width, so comparing strings orders the codes by date.
            assertTrue(codigo.compareTo(hoy) <= 0);
        }
        List<String> orden = ordenPantalla(ej.values());
        assertEquals("ORD20201111EXT", orden.get(orden.size() - 1));
        // With no weekday filter, today's code is the newest.
        assertEquals(hoy, ordenPantalla(CuponUtil.getSorteos(null).values()).get(0));

        // extra draw: weekday 0, date of its code, the MMdd CheckCuponTask looks for, no future one
        assertEquals("ORD20201111EXT", ej.get("Extra 11 del 11"));
        assertEquals(0, CuponUtil.getDayOfWeek("ORD20201111EXT"));
        assertEquals("Miércoles, 11/11/2020", CuponUtil.getFechaONCEFormat("ORD20201111EXT"));
        int siguiente = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // An extra draw dated next year is left out of the map.
        assertFalse(CuponUtil.getSorteos(null, "Futuro-" + siguiente + "0101").containsKey("Futuro"));
        // A bare prefix has no date and gives 0.
        assertEquals(0, CuponUtil.getDayOfWeek("ORD"));

        // scanner: yyMMdd field, held or not, EXT appended by the callers
        assertEquals("ORD20200319", CuponUtil.getSorteoFormatFromFechaEscaner("200319"));
        assertEquals(Calendar.THURSDAY, CuponUtil.getDayOfWeek("ORD20200319"));
        assertEquals("Jueves, 19/03/2020", CuponUtil.getFechaONCEFormat("ORD20200319"));
        // A -n ending does not change the weekday.
        assertEquals(Calendar.SATURDAY, CuponUtil.getDayOfWeek("ORD20201219-3"));
        assertTrue(CuponUtil.checkSorteoCelebrado("200319"));
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's draw has not taken place yet.
        assertFalse(CuponUtil.checkSorteoCelebrado(new SimpleDateFormat("yyMMdd", Locale.US).format(manana.getTime())));

        // Triplex / Super Once: several a day, later draw and later day first
        HashMap<String, String> dobles = CuponUtil.getSorteosDoblesTriplexYSuperonce();
        List<String> ordenDobles = ordenPantalla(dobles.values());
        // Five draws a day: today's -5 comes first and today's -1 is at index 4, so all of today's
        // draws come before any earlier day.
        assertEquals(hoy + "-5", ordenDobles.get(0));
        assertEquals(hoy + "-1", ordenDobles.get(4));
        assertEquals(hoy + "-5", dobles.get(CuponUtil.getFechaONCEFormat(hoy) + " - Sorteo 5"));
    }

    @Test
    public void isSorteoNRecognisesEachDrawOnceAndGivesItsId() throws Exception {
        long dia = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse("19/12/2020").getTime();
        long[] superOnce = {65, 70, 74, 77, 79};
        long[] triplex = {67, 72, 75, 76, 78};
        for (int n = 1; n <= 5; n++) {
            // the feed's (entities) and the results page's (long date) forms give the same FECHA
            String fecha = CuponUtil.replace(" S&aacute;bado,  19/12/2020 - Sorteo " + n);
            assertEquals("Sábado, 19/12/2020 - Sorteo " + n, fecha);
            assertEquals(fecha, CuponUtil.getFechaFromUltimosSorteosFormat("sábado 19 de diciembre de 2020 Sorteo " + n));
            boolean[] es = {CuponUtil.isSorteo1(fecha), CuponUtil.isSorteo2(fecha), CuponUtil.isSorteo3(fecha),
                    CuponUtil.isSorteo4(fecha), CuponUtil.isSorteo5(fecha)};
            for (int i = 0; i < 5; i++) {
                // For each n, exactly one isSorteoN is true.
                assertEquals(fecha, i == n - 1, es[i]);
            }
            CuponBean s = new CuponBean();
            s.setTipo(CuponUtil.getTipoByClass("s11"));
            s.setFechaParser(fecha);
            // The id is the day's midnight plus an offset that depends on the type and the draw
            // number, taken from the arrays above; setTipo and setTipoParser must give the same
            // result.
            assertEquals(dia + superOnce[n - 1], s.getId());
            CuponBean t = new CuponBean();
            t.setTipoParser(CuponUtil.getTipoByClass("Triplex"));
            t.setFechaParser(fecha);
            assertEquals(dia + triplex[n - 1], t.getId());
        }
        // The spoken ordinal begins with a space so it can be appended straight into a sentence.
        assertEquals(" tercer", CuponUtil.getNumSorteoToSpeak("Sábado, 19/12/2020 - Sorteo 3"));

        // a one-draw day names no draw number
        CuponBean c = new CuponBean();
        c.setTipo(CuponUtil.getTipoByClass("cupon"));
        c.setFechaParser(CuponUtil.getFechaFromUltimosSorteosFormat("Sábado 19 de diciembre de 2020"));
        assertEquals("Sábado, 19/12/2020", c.getFecha());
        // A day with a single draw gets offset 100 and no ordinal.
        assertEquals(dia + 100, c.getId());
        assertEquals("", CuponUtil.getNumSorteoToSpeak(c.getFecha()));
    }

    @Test
    public void voiceParsersReadAFullSpokenPhrase() {
        // The thousands dot in 12.345 is removed.
        assertEquals(Arrays.asList("12345", "067"), CuponUtil.getNumeroYSerieFromTextVoice("NÚMERO 12.345 SERIE 067"));
        assertEquals(Arrays.asList("4", "0", "7"), CuponUtil.getNumeroTriplexFromTextVoice("EL 4 0 7"));

        ArrayList<String> so = CuponUtil.getNumeroSuperOnceFromTextVoice("5, 12, 23, 34, 45, 56 Y 67");
        // The Super Once list is padded to 11 entries with empty strings; the "Y" is dropped.
        assertEquals(Arrays.asList("5", "12", "23", "34", "45", "56", "67", "", "", "", ""), so);

        String t739 = "3 7 12 18 25 33 Y 39 REINTEGRO 5";
        // The 7/39 list is padded to 10 entries.
        assertEquals(Arrays.asList("3", "7", "12", "18", "25", "33", "39", "", "", ""), CuponUtil.getNumeros739FromTextVoice(t739));
        // Cutting 5 characters after the start of REINTEGRO leaves "GRO 5", the form this parser
        // expects; "GRO" alone has no number and gives null.
        assertEquals("5", CuponUtil.getReintegro739FromTextVoice(t739.substring(t739.indexOf("REINTEGRO") + 5)));
        assertNull(CuponUtil.getReintegro739FromTextVoice("GRO"));

        String ej = "5 12 23 34 45 SOLES 3 Y 9";
        assertEquals(Arrays.asList("5", "12", "23", "34", "45"), CuponUtil.getNumerosEurojackpotFromTextVoice(ej));
        // The same cut after SOLES leaves " 3 Y 9", from which both numbers are read.
        assertEquals(Arrays.asList("3", "9"), CuponUtil.getSolesEurojackpotFromTextVoice(ej.substring(ej.indexOf("SOLES") + 5)));
    }

    @Test
    public void combinationRoundTripsThroughPrefs() {
        // Empty entries keep their positions through the round trip.
        String[] combinacion = {"05", "", "12", "80", "", ""};
        Prefs.setLastSuperOnce(ctx, combinacion);
        assertArrayEquals(combinacion, CuponUtil.stringToArray(Prefs.getLastSuperOnce(ctx)));
        // A combination that was never stored reads back as one empty string.
        assertArrayEquals(new String[] {""}, CuponUtil.stringToArray(Prefs.getLast739(ctx)));
    }

    @Test
    public void adIntervalDecisions() {
        long ahora = System.currentTimeMillis();
        int hoy = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // interstitial: never shown, then just shown, then the interval (900 s) passed
        assertTrue(CuponUtil.checkShowInterstitialAd(ctx));
        Prefs.setLastInterstitialAd(ctx, ahora);
        assertFalse(CuponUtil.checkShowInterstitialAd(ctx));
        Prefs.setLastInterstitialAd(ctx, ahora - 901 * 1000L);
        assertTrue(CuponUtil.checkShowInterstitialAd(ctx));

        // remote settings: never read, on its weekday or not; just read; a failed source; a week
        Prefs.setDayToRefreshAdsConfig(ctx, hoy);
        assertTrue(CuponUtil.checkAdInterval(ctx));
        // hoy % 7 + 1 is the next weekday, and it wraps: Saturday (7) becomes Sunday (1).
        Prefs.setDayToRefreshAdsConfig(ctx, hoy % 7 + 1);
        assertFalse(CuponUtil.checkAdInterval(ctx));
        Prefs.setDayToRefreshAdsConfig(ctx, hoy);
        Prefs.setLastRefreshAdsConfig(ctx);
        // A refresh just done blocks another one, even on the refresh weekday.
        assertFalse(CuponUtil.checkAdInterval(ctx));
        Prefs.setRefreshURLS(ctx, true);
        // The refresh-URLs flag forces a refresh.
        assertTrue(CuponUtil.checkAdInterval(ctx));
        Prefs.setRefreshURLS(ctx, false);
        Prefs.setDayToRefreshAdsConfig(ctx, hoy % 7 + 1);
        // Writes the key directly to date the last refresh 8 days back on a day that is not the
        // refresh day; anything older than a week forces a refresh.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("lastRefreshAdsConfig", ahora - 8 * DateUtils.DAY_IN_MILLIS).commit();
        assertTrue(CuponUtil.checkAdInterval(ctx));

        // non-personalised ads only when the user asked
        assertNull(CuponUtil.getAdRequestInstance(ctx).getNetworkExtrasBundle(AdMobAdapter.class));
        Prefs.setNPA(ctx, true);
        assertEquals("1", CuponUtil.getAdRequestInstance(ctx).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
