/*
 * Tests CuponDatabase on the Robolectric application: what saveCupones inserts, skips or updates,
 * and what getCupones and getLastCupon return. A fresh database is opened before each test. row
 * reads a bean back through the unfiltered getCupones and flattens it to tipo|fecha|numero|adic,
 * so one string compare checks four columns.
 */
package once.elcupon.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CuponDatabaseTest {

    private CuponDatabase db;

    @Before
    public void open() {
        db = new CuponDatabase(RuntimeEnvironment.getApplication()).open();
    }

    private static CuponBean draw(long id, String tipo, String fecha, String numero, String adic) {
        CuponBean c = new CuponBean();
        c.setId(id);
        // Assigns the field directly, so a null type reaches saveCupones unchanged.
        c.tipo = tipo;
        c.setFecha(fecha);
        c.setNumero(numero);
        c.setSerie("001");
        c.setAdic(adic);
        return c;
    }

    private String row(long id) {
        for (CuponBean c : db.getCupones(true, true, true)) {
            if (c.getId() == id) {
                return c.getTipo() + "|" + c.getFecha() + "|" + c.getNumero() + "|" + c.getAdic();
            }
        }
        // Null means no stored row has that id.
        return null;
    }

    @Test
    public void saveCuponesInsertsNewDrawsAndUpdatesOnlyJackpotOrDateOfKnownOnes() {
        String lunes = "Lunes, 14/12/2026";
        String martes = "Martes, 15/12/2026";
        // saveCupones returns the number of rows inserted: 5 of the 7, because id 0 and the null
        // type are skipped.
        assertEquals(5, db.saveCupones(new ArrayList<CuponBean>(Arrays.asList(
                draw(1, "7/39", lunes, "1,2,3,4,5,6,7", "1.000.000"),
                draw(2, "Eurojackpot", lunes, "1,2,3,4,5", "10.000.000"),
                draw(3, "Triplex", lunes, "123", ""),
                draw(4, "Super Once", lunes, "1,2,3", ""),
                draw(5, "Cuponazo", lunes, "12345", "11111001"),
                draw(0, "Cuponazo", lunes, "99999", ""),          // no id: skipped
                draw(6, null, lunes, "99999", "")))));            // no type: skipped

        // the same draws again with other values, and one new draw
        assertEquals(1, db.saveCupones(new ArrayList<CuponBean>(Arrays.asList(
                draw(1, "7/39", martes, "9,9,9,9,9,9,9", "2.000.000"),
                draw(2, "Eurojackpot", martes, "9,9,9,9,9", "20.000.000"),
                draw(3, "Triplex", martes, "999", "x"),
                draw(4, "Super Once", martes, "9,9,9", "x"),
                draw(5, "Cuponazo", martes, "99999", "22222002"),
                draw(7, "Mi Día", martes, "0101200005", "")))));

        // The rules by type: 7/39 and Eurojackpot take only the new adic value, Triplex and Super
        // Once take only the new date, and Cuponazo keeps everything it had.
        assertEquals("7/39|" + lunes + "|1,2,3,4,5,6,7|2.000.000", row(1));        // jackpot only
        assertEquals("Eurojackpot|" + lunes + "|1,2,3,4,5|20.000.000", row(2));
        assertEquals("Triplex|" + martes + "|123|", row(3));                        // date only
        assertEquals("Super Once|" + martes + "|1,2,3|", row(4));
        assertEquals("Cuponazo|" + lunes + "|12345|11111001", row(5));              // unchanged
        assertEquals("Mi Día|" + martes + "|0101200005|", row(7));
        assertEquals(null, row(0));
        assertEquals(null, row(6));
    }

    @Test
    public void getCuponesLeavesOutTheTypesNotWantedNewestFirst() {
        String[] tipos = {"Cuponazo", "Super Once", "Super 11", "Triplex", "Mi Día", "7/39"};
        ArrayList<CuponBean> all = new ArrayList<CuponBean>();
        for (int i = 0; i < tipos.length; i++) {
            all.add(draw(i + 1, tipos[i], "Lunes, 14/12/2026", "12345", ""));
        }
        // An empty table gives an empty bean rather than null.
        assertEquals(null, db.getLastCupon().getNumero()); // empty table: an empty bean
        db.saveCupones(all);
        // The last coupon is the one with the highest id, 6 here.
        assertEquals(6, db.getLastCupon().getId());
        // getFechaDiaMes is the stored date without the year.
        assertEquals("Lunes, 14/12", all.get(0).getFechaDiaMes());

        // Newest first means highest id first, so the list is the reverse of the insert order.
        assertEquals("7/39 Mi Día Triplex Super 11 Super Once Cuponazo", tipos(db.getCupones(true, true, true)));
        // The first flag keeps Super Once and Super 11, the second keeps Triplex, and the third
        // keeps Mi Día; 7/39 and Cuponazo are never filtered out.
        assertEquals("7/39 Mi Día Triplex Cuponazo", tipos(db.getCupones(false, true, true)));
        assertEquals("7/39 Mi Día Super 11 Super Once Cuponazo", tipos(db.getCupones(true, false, true)));
        assertEquals("7/39 Triplex Super 11 Super Once Cuponazo", tipos(db.getCupones(true, true, false)));
        // With no arguments, all three optional groups are left out.
        assertEquals("7/39 Cuponazo", tipos(db.getCupones()));
    }

    private static String tipos(ArrayList<CuponBean> cupones) {
        StringBuilder sb = new StringBuilder();
        for (CuponBean c : cupones) {
            sb.append(sb.length() > 0 ? " " : "").append(c.getTipo());
        }
        return sb.toString();
    }
}
