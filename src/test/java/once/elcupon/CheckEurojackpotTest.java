/*
 * Robolectric tests of the Eurojackpot checking screen, driven by helpers statically imported from
 * CheckCuponTest. The first test takes a draw of type "Eurojackpot", enters its numbers and suns
 * and expects a first-category prize, then enters other values and expects the not-awarded title.
 * The second walks through the warnings for repeated and missing values, then turns the network
 * off. The third checks what a reopened screen restores, how voice input fills the fields, what
 * the clear button does and where each menu item leads.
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
public class CheckEurojackpotTest {

    @Test
    public void checksTicketsAgainstTheStandIn() {
        CheckEurojackpot a = open(CheckEurojackpot.class);
        Spinner s = a.findViewById(R.id.selectSorteo);
        for (int i = 0; i < s.getCount(); i++) {
            // Every entry of the draw selector must be a Tuesday or a Friday followed by a comma,
            // such as "Martes, …"; the item text is also the failure message.
            assertTrue(s.getItemAtPosition(i).toString(), s.getItemAtPosition(i).toString().matches("(Martes|Viernes), .*"));
        }
        CuponBean b = draw(a, "Eurojackpot");
        // The draw keeps its numbers and its suns as comma-separated strings, so splitting gives
        // one value for each field.
        fill(a, "num", b.getNumero().split(","));
        fill(a, "sol", b.getSerie().split(","));
        assertPrize(a, send(a), "en la categoría 1ª (5 + 2)");
        // missing() with counts of 5 and 2 supplies values for every field, and with them the
        // screen must report no prize.
        fill(a, "num", missing(b.getNumero(), 5));
        fill(a, "sol", missing(b.getSerie(), 2));
        assertEquals(a.getString(R.string.tituloNoPremiado), title(send(a)));
    }

    @Test
    public void repeatedOrTooFewValuesAndNoNetwork() {
        CheckEurojackpot a = open(CheckEurojackpot.class);
        // The fifth number repeats the first, so the repeated-values warning must appear even
        // though every field is filled.
        fill(a, "num", "1", "2", "3", "4", "1");
        fill(a, "sol", "1", "2");
        send(a);
        assertWarning(a, "valores repetidos");
        fill(a, "num", "1", "2", "3", "4", "5");
        fill(a, "sol", "3", "3");
        send(a);
        assertWarning(a, "valores repetidos");
        // One blank sun field is enough to bring up the too-few-values warning.
        fill(a, "sol", "3", "");
        send(a);
        assertWarning(a, "al menos 5 numéros y 2 soles");
        fill(a, "num", "1", "2", "3", "4", "");
        fill(a, "sol", "3", "4");
        send(a);
        assertWarning(a, "al menos 5 numéros y 2 soles");
        // Filling the last number leaves a complete ticket with no repeats, so offline the only
        // failure left is the connection error shown in the result.
        type(a, "num5", "5");
        offline(a);
        assertTrue(text(send(a)).contains(a.getString(R.string.errorConexion)));
    }

    @Test
    public void reopenVoiceAndMenu() {
        CheckEurojackpot a = open(CheckEurojackpot.class);
        fill(a, "num", "12", "5", "33", "41", "7");
        fill(a, "sol", "9", "2");
        offline(a);
        send(a); // kept even when it cannot be sent
        a = open(CheckEurojackpot.class);
        // The reopened screen shows the values in ascending order, padded to two digits: 12, 5,
        // 33, 41, 7 becomes 05, 07, 12, 33, 41.
        assertFilled(a, "num", "05", "07", "12", "33", "41", "");
        assertFilled(a, "sol", "02", "09", "");
        // The word "soles" splits the spoken input: the five values before it go to the number
        // fields and the two after it go to the sun fields, kept as spoken without padding or
        // sorting.
        speak(a, "3 14 15 9 26 soles 5 8");
        assertFilled(a, "num", "3", "14", "15", "9", "26", "");
        assertFilled(a, "sol", "5", "8", "");
        a.findViewById(R.id.clear_button).performClick();
        assertFilled(a, "num", "", "", "", "", "");
        assertFilled(a, "sol", "", "");
        assertMenu(a, R.id.menu_cupon, CheckCupon.class, R.id.menu_midia, CheckMiDia.class, R.id.menu_superOnce,
                CheckSuperOnce.class, R.id.menu_triplex, CheckTriplex.class, R.id.menu_info, Info.class,
                R.id.menu_inicio, CuponActivity.class);
    }
}
