/*
 * Calls each parser over the network and checks only the shape of what comes back, since the live
 * values change. CuponParser reads the latest results and the historic file, SorteosParser reads
 * the draw list, and CSRFParamParser reads a form token.
 */
package once.elcupon.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import once.elcupon.util.CuponUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data calls, each against the stand-in server's page or file. */
@RunWith(RobolectricTestRunner.class)
public class CuponParserTest {

    @Test
    public void latestResultsPage() {
        ArrayList<CuponBean> last = new CuponParser(RuntimeEnvironment.getApplication()).parse(true);
        assertFalse(last.isEmpty());
        for (CuponBean c : last) {
            // Every result needs a number, a date and a non-zero id; the message names the type
            // and date of the bean that failed.
            assertFalse(c.getTipo() + " " + c.getFecha(), c.getNumero().isEmpty() || c.getFecha().isEmpty() || c.getId() == 0);
        }
    }

    @Test
    public void historicFile() {
        ArrayList<CuponBean> historico = new CuponParser(RuntimeEnvironment.getApplication()).parseHistorico();
        assertFalse(historico.isEmpty());
        long newest = 0;
        for (CuponBean c : historico) {
            assertFalse(c.getTipo() + " " + c.getFecha(), c.getNumero().isEmpty() || c.getId() == 0);
            newest = Math.max(newest, c.getId());
        }
        // The historic file may hold only past draws, so its highest id must be earlier than
        // today's midnight.
        assertTrue(newest < CuponUtil.getTimeTodayWithoutHour());
    }

    @Test
    public void drawFormPage() {
        HashMap<String, String> sorteos = new SorteosParser().parse();
        assertFalse(sorteos.isEmpty());
        for (String code : sorteos.values()) {
            // Every draw code must start with ORD, the prefix the CuponUtil decoders expect.
            assertTrue(code, code.startsWith("ORD"));
        }
        String token = new CSRFParamParser().parse();
        assertFalse(token == null || token.isEmpty());
        // Two calls must give different tokens, so a token cannot be kept and reused.
        assertNotEquals(token, new CSRFParamParser().parse());
    }
}
