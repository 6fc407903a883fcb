/*
 * Robolectric tests of the Mi Día checking screen, built on helpers from CheckCuponTest. The first
 * test picks a date that differs from the draw and enters the draw's lucky number, expecting the 2
 * € lucky-number prize, then enters another number and expects the not-awarded title. It then
 * reopens the screen to confirm that the date and the number come back, and checks the menu. The
 * second test covers a missing or out-of-range lucky number and the offline error.
 */
package once.elcupon;

import static once.elcupon.CheckCuponTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import once.elcupon.data.CuponBean;

@RunWith(RobolectricTestRunner.class)
public class CheckMiDiaTest {

    @Test
    public void checksTicketsAndRestoresTheLastOne() {
        CheckMiDia a = open(CheckMiDia.class);
        CuponBean b = draw(a, "Mi Día");
        int suerte = Integer.parseInt(b.getSerie());
        int dia = b.getNumero().startsWith("01/") ? 2 : 1; // not the drawn day: only the lucky number wins
        ((DatePicker) a.findViewById(R.id.datePickerMiDia)).updateDate(2000, 0, dia);
        type(a, "inputNumSuerte", String.valueOf(suerte));
        assertPrize(a, send(a), "ha obtenido un premio de 2 € al número de la suerte");
        // suerte % 11 + 1 always gives a value from 1 to 11 that differs from suerte: 3 becomes 4
        // and 11 becomes 1.
        type(a, "inputNumSuerte", String.valueOf(suerte % 11 + 1));
        assertEquals(a.getString(R.string.tituloNoPremiado2), title(send(a)));

        a = open(CheckMiDia.class);
        DatePicker p = a.findViewById(R.id.datePickerMiDia);
        // The picker returns the day, the zero-based month and the year; for day 1 the expected
        // string is "1/0/2000".
        assertEquals(dia + "/0/2000", p.getDayOfMonth() + "/" + p.getMonth() + "/" + p.getYear());
        assertFields(a, "inputNumSuerte", String.valueOf(suerte % 11 + 1));
        assertMenu(a, R.id.menu_cupon, CheckCupon.class, R.id.menu_eurojackpot, CheckEurojackpot.class,
                R.id.menu_superOnce, CheckSuperOnce.class, R.id.menu_triplex, CheckTriplex.class, R.id.menu_info, Info.class);
    }

    @Test
    public void luckyNumberMissingOrOutOfRangeAndNoNetwork() {
        CheckMiDia a = open(CheckMiDia.class);
        type(a, "inputNumSuerte", "");
        send(a);
        // An empty lucky number and 12, which this test treats as out of range, must both give the
        // same warning.
        assertWarning(a, "Debe rellenar la fecha");
        type(a, "inputNumSuerte", "12");
        send(a);
        assertWarning(a, "Debe rellenar la fecha");
        type(a, "inputNumSuerte", "5");
        offline(a);
        // The number 5 is accepted, so the send gets as far as the network and fails there.
        assertTrue(text(send(a)).contains(a.getString(R.string.errorConexion)));
    }
}
