/*
 * Robolectric tests of the Triplex checking screen, using the CheckCuponTest helpers. Entering the
 * three digits of a draw must win the 500 € exact-order prize, and a shifted value must win
 * nothing. The other tests cover a missing digit, the offline error, restoring digits on reopen,
 * voice input and the menu.
 */
package once.elcupon;

import static once.elcupon.CheckCuponTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import once.elcupon.data.CuponBean;

@RunWith(RobolectricTestRunner.class)
public class CheckTriplexTest {

    @Test
    public void checksTicketsAgainstTheStandIn() {
        CheckTriplex a = open(CheckTriplex.class);
        CuponBean b = draw(a, "Triplex");
        // Splitting on the empty string gives one character for each digit, so "123" becomes "1",
        // "2", "3".
        fill(a, "num", b.getNumero().split(""));
        assertPrize(a, send(a), "ha obtenido un premio de 500 € a las tres cifras en el orden exacto");
        // shift(..., 1) gives a different three-digit value, and the screen must report no prize
        // for it.
        fill(a, "num", shift(b.getNumero(), 1).split(""));
        assertEquals(a.getString(R.string.tituloNoPremiado2), title(send(a)));
    }

    @Test
    public void fewerThanThreeDigitsAndNoNetwork() {
        CheckTriplex a = open(CheckTriplex.class);
        fill(a, "num", "1", "2", "");
        send(a);
        // Two digits are not enough; all three fields must be filled.
        assertWarning(a, "Debe rellenar los 3 digitos");
        type(a, "num3", "3");
        offline(a);
        assertTrue(text(send(a)).contains(a.getString(R.string.errorConexion)));
    }

    @Test
    public void reopenKeepsTheDigitOrder() {
        CheckTriplex a = open(CheckTriplex.class);
        fill(a, "num", "9", "3", "8");
        offline(a);
        send(a); // kept even when it cannot be sent
        a = open(CheckTriplex.class);
        // Unlike the number screens, this one restores the digits in the order they were typed,
        // not sorted.
        assertFilled(a, "num", "9", "3", "8");
    }

    @Test
    public void voiceAndMenu() {
        CheckTriplex a = open(CheckTriplex.class);
        speak(a, "4 5 6");
        // Three spoken digits go into the three fields in the order spoken.
        assertFilled(a, "num", "4", "5", "6");
        assertMenu(a, R.id.menu_cupon, CheckCupon.class, R.id.menu_midia, CheckMiDia.class, R.id.menu_eurojackpot,
                CheckEurojackpot.class, R.id.menu_superOnce, CheckSuperOnce.class, R.id.menu_info, Info.class,
                R.id.menu_inicio, CuponActivity.class);
    }
}
