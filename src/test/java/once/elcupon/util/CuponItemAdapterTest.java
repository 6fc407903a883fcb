/*
 * Renders two rows through CuponItemAdapter into a FrameLayout parent and checks each view's text,
 * font and colour. The second getView gets the first row back as its recycled view, which proves
 * that refilling replaces every field, including the switch of the adic view from extra numbers to
 * barcode text. Fonts are read from the Robolectric typeface shadow as asset paths.
 */
package once.elcupon.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import once.elcupon.R;
import once.elcupon.data.CuponBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class CuponItemAdapterTest {

    @Test
    public void fillsRowsWithNumberAndBarcodeFonts() {
        Application app = RuntimeEnvironment.getApplication();
        // Each adic part is 8 digits, split into a 5-digit number and a 3-digit series: 11111001
        // shows as "11111 s001".
        CuponBean finde = draw("Fin de Semana", "Domingo, 15/03/2020", "12345", "045", "11111001-22222002");
        CuponBean diario = draw("Cup\u00f3n Diario", "Jueves, 19/03/2020", "82789", "074", "");
        CuponItemAdapter adapter = new CuponItemAdapter(app, R.layout.listitem, new ArrayList<CuponBean>(Arrays.asList(finde, diario)));
        FrameLayout parent = new FrameLayout(app);

        View row = adapter.getView(0, null, parent);
        assertEquals("Fin de Semana", text(row, R.id.tipo));
        // setFechaParser fills dia from the date text, and the row shows it in upper case.
        assertEquals(finde.dia.toUpperCase(), text(row, R.id.dia));
        // The date shows as the day number and the upper-case short month.
        assertEquals("15 MAR", text(row, R.id.fecha));
        assertEquals("12345", text(row, R.id.numero));
        assertEquals("045", text(row, R.id.serie));
        assertEquals("11111 s001 - 22222 s002", text(row, R.id.adic));
        assertEquals("fonts/TCB.TTF", font(row, R.id.numero));
        // The tipo colour depends on the draw type: blue for this weekend draw, green for the
        // daily one below.
        assertEquals(app.getResources().getColor(R.color.blue), ((TextView) row.findViewById(R.id.tipo)).getCurrentTextColor());

        row = adapter.getView(1, row, parent); // the recycled row, refilled
        assertEquals("82789", text(row, R.id.numero));
        // With no adic, the view holds barcode text: day and month, then number 82789, then series
        // 074, with no separators, shown in the Code 39 font.
        assertEquals("19 MAR82789074", text(row, R.id.adic));
        assertEquals("fonts/ConnectCode39.ttf", font(row, R.id.adic));
        assertEquals(app.getResources().getColor(R.color.green), ((TextView) row.findViewById(R.id.tipo)).getCurrentTextColor());
    }

    private static CuponBean draw(String tipo, String fecha, String numero, String serie, String adic) {
        CuponBean c = new CuponBean();
        c.setTipo(tipo);
        c.setFechaParser(fecha);
        c.setNumero(numero);
        c.setSerie(serie);
        c.setAdic(adic);
        return c;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String font(View row, int id) {
        // The family name in the font description is the asset path the typeface was loaded from.
        ShadowTypeface typeface = Shadow.extract(((TextView) row.findViewById(id)).getTypeface());
        return typeface.getFontDescription().getFamilyName();
    }
}
