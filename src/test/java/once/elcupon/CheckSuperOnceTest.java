/*
 * Robolectric tests of the Super Once checking screen, driven by the CheckCuponTest helpers. The
 * first test picks the second stake in the amount selector and enters the first five numbers of a
 * draw. It expects a prize of 20 times that stake, then enters other values and expects the
 * not-awarded title. The other tests cover repeated or missing numbers, the offline error,
 * restoring values on reopen, voice input and the menu.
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
public class CheckSuperOnceTest {

    @Test
    public void checksTicketsAgainstTheStandIn() {
        CheckSuperOnce a = open(CheckSuperOnce.class);
        CuponBean b = draw(a, "Super Once");
        Spinner importe = a.findViewById(R.id.selectImporte);
        // Position 1 is the second stake in the list; its label, minus the "€" sign, must be a
        // plain integer, or parseInt throws.
        importe.setSelection(1);
        int euros = Integer.parseInt(importe.getSelectedItem().toString().replace("€", ""));
        String[] n = b.getNumero().split(",");
        // Only the first five drawn numbers are entered, which makes a five-number ticket with
        // five hits.
        fill(a, "num", n[0], n[1], n[2], n[3], n[4]);
        // The expected prize grows with the stake: a stake of 2 must give 40 €.
        assertPrize(a, send(a), "ha obtenido un premio de " + 20 * euros + " € con 5 aciertos de 5 números jugados");
        fill(a, "num", missing(b.getNumero(), 5));
        assertEquals(a.getString(R.string.tituloNoPremiado2), title(send(a)));
    }

    @Test
    public void repeatedOrTooFewNumbersAndNoNetwork() {
        CheckSuperOnce a = open(CheckSuperOnce.class);
        fill(a, "num", "1", "2", "3", "4", "2");
        send(a);
        assertWarning(a, "valores repetidos");
        // Blanking the fifth field removes the repeated 2 and leaves four values, so the warning
        // changes to the too-few-values one.
        type(a, "num5", "");
        send(a);
        assertWarning(a, "al menos 5 valores");
        type(a, "num5", "5");
        offline(a);
        assertTrue(text(send(a)).contains(a.getString(R.string.errorConexion)));
    }

    @Test
    public void reopenVoiceAndMenu() {
        CheckSuperOnce a = open(CheckSuperOnce.class);
        fill(a, "num", "12", "5", "33", "41", "7");
        offline(a);
        send(a); // kept even when it cannot be sent
        a = open(CheckSuperOnce.class);
        // The values come back sorted and padded: 12, 5, 33, 41, 7 reappear as 05, 07, 12, 33, 41.
        assertFilled(a, "num", "05", "07", "12", "33", "41", "");
        speak(a, "1 2 3 4 5 6 17");
        // Voice input can fill more than five fields: seven spoken values go into seven fields in
        // the order spoken.
        assertFilled(a, "num", "1", "2", "3", "4", "5", "6", "17", "");
        assertMenu(a, R.id.menu_cupon, CheckCupon.class, R.id.menu_midia, CheckMiDia.class, R.id.menu_eurojackpot,
                CheckEurojackpot.class, R.id.menu_triplex, CheckTriplex.class, R.id.menu_info, Info.class,
                R.id.menu_inicio, CuponActivity.class);
    }
}
