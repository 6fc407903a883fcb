/*
 * Drives the user's path from the main screen's info menu item into the Info activity, then checks
 * Info's privacy text, its mail button and its options menu. The static database helper is reset
 * first, CuponActivity is built, and Host.settle waits for its startup work. Info is then built
 * from the intent that the menu click queued. Each later check reads the next intent queued on
 * Info's shadow, so the checks must follow the order of the clicks.
 */
package once.elcupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import once.elcupon.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void infoFromMainMenu() {
        CuponActivity.mDbHelper = null; // static, kept by the sandbox between tests
        CuponActivity main = Robolectric.buildActivity(CuponActivity.class).setup().get();
        Host.settle(60000);
        // Drops the intents the main screen started during setup, so the intent read on the next
        // line is the one the info menu item started.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.menu_info);
        Info info = Robolectric.buildActivity(Info.class, shadowOf(main).getNextStartedActivity()).setup().get();

        TextView politica = (TextView) info.findViewById(R.id.politica);
        assertTrue(politica.getText().toString().startsWith("Esta aplicaci\u00f3n NO requiere ning\u00fan tipo de registro"));
        // The cast only works if the view holds styled text; the first URLSpan must both point at
        // the policy page and cover exactly the link title.
        Spanned text = (Spanned) politica.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://sites.google.com/view/japolicy/", links[0].getURL());
        assertEquals("Pol\u00edtica de Privacidad", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Without LinkMovementMethod the link would be drawn but a tap would not open it.
        assertTrue(politica.getMovementMethod() instanceof LinkMovementMethod);

        info.findViewById(R.id.send_button).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send button wraps the mail in a chooser, so the mail intent is read from the
        // chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The body carries the app name and version string, so a version change in the app must be
        // matched here.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ONCE - El Cup\u00f3n v.2.6.002 Info "));

        shadowOf(info).clickMenuItem(R.id.menu_compartir);
        assertTrue(shadowOf(info).getNextStartedActivity() != null);
        shadowOf(info).clickMenuItem(R.id.menu_vota);
        assertEquals(info.getString(R.string.appMarketLink), shadowOf(info).getNextStartedActivity().getDataString());
        shadowOf(info).clickMenuItem(R.id.menu_inicio);
        Intent home = shadowOf(info).getNextStartedActivity();
        assertEquals(CuponActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse the main screen already in the task and drop
        // the activities above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
