/*
 * Drives the 7/39 check screen under Robolectric, using CheckCuponTest's static helpers
 * throughout. The tests cover the draw spinner's entries, a winning and a losing ticket built from
 * the feed, the warnings for repeated or too few values, the no-network message, and what the
 * reopened screen shows after a failed send, voice input and its menu. Each test opens the screen
 * with open() first, and its assertions read the dialog that send() returns.
 */
package once.elcupon;

import static once.elcupon.CheckCuponTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import once.elcupon.data.CuponBean;

@RunWith(RobolectricTestRunner.class)
public class Check739Test {

    @Test
    public void checksTicketsAgainstTheStandIn() {
        Check739 a = open(Check739.class);
        Spinner s = a.findViewById(R.id.selectSorteo);
        for (int i = 0; i < s.getCount(); i++) {
            // Every entry must start with Lunes or Jueves; the entry's text is the failure
            // message, so a wrong day shows which one it was.
            assertTrue(s.getItemAtPosition(i).toString(), s.getItemAtPosition(i).toString().matches("(Lunes|Jueves), .*"));
        }
        CuponBean b = draw(a, "7/39");
        fill(a, "num", b.getNumero().split(","));
        type(a, "sol1", b.getSerie());
        // All seven drawn numbers plus the drawn reintegro must give category 1.
        assertPrize(a, send(a), "en la categoría 1ª (7 aciertos)");
        // missing() picks seven numbers that were not drawn and shift() moves the reintegro digit
        // by one, so nothing matches and the non-winning title is expected.
        fill(a, "num", missing(b.getNumero(), 7));
        type(a, "sol1", shift(b.getSerie(), 1));
        assertEquals(a.getString(R.string.tituloNoPremiado2), title(send(a)));
    }

    @Test
    public void repeatedOrTooFewValuesAndNoNetwork() {
        Check739 a = open(Check739.class);
        // The value 1 is in both num1 and num7, which must raise the repeated-values warning.
        fill(a, "num", "1", "2", "3", "4", "5", "6", "1");
        type(a, "sol1", "0");
        send(a);
        assertWarning(a, "valores repetidos");
        // Clearing num7 leaves six numbers; an empty reintegro gets the same warning below.
        type(a, "num7", "");
        send(a);
        assertWarning(a, "al menos 7 valores y el reintegro");
        fill(a, "num", "1", "2", "3", "4", "5", "6", "7");
        type(a, "sol1", "");
        send(a);
        assertWarning(a, "al menos 7 valores y el reintegro");
        type(a, "sol1", "0");
        offline(a);
        assertTrue(text(send(a)).contains(a.getString(R.string.errorConexion)));
    }

    @Test
    public void reopenVoiceAndMenu() {
        Check739 a = open(Check739.class);
        fill(a, "num", "12", "5", "33", "1", "7", "39", "20");
        type(a, "sol1", "4");
        offline(a);
        send(a); // the numbers are kept even when they cannot be sent
        a = open(Check739.class);
        // After reopening, the numbers come back sorted ascending and padded to two digits, with
        // num8 still empty.
        assertFilled(a, "num", "01", "05", "07", "12", "20", "33", "39", "");
        // The numbers before "reintegro" fill the fields in the order said, without padding, and
        // the number after it fills sol1.
        speak(a, "1 2 3 4 5 6 17 reintegro 8");
        assertFilled(a, "num", "1", "2", "3", "4", "5", "6", "17", "");
        assertFields(a, "sol1", "8");
        assertMenu(a, R.id.menu_cupon, CheckCupon.class, R.id.menu_eurojackpot, CheckEurojackpot.class,
                R.id.menu_superOnce, CheckSuperOnce.class, R.id.menu_triplex, CheckTriplex.class, R.id.menu_info,
                Info.class, R.id.menu_inicio, CuponActivity.class);
    }
}
