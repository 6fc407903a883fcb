/*
 * Checks under Robolectric that the rating dialog opens with its title and that a top rating
 * starts the store page. It also checks the counter: showAfter shows the dialog on the third call,
 * the negative button and a vote of 3 each push it back, and a vote under 3 turns it off, even for
 * a new instance on the same activity.
 */
package once.elcupon.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.RatingBar;

import once.elcupon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FiveStarsDialogTest {

    private Activity activity;
    private FiveStarsDialog stars;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stars = new FiveStarsDialog(activity);
    }

    @Test
    public void showOpensStarsAndTopRatingOpensMarket() {
        stars.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("\u00bfTe gusta? Puntuanos!", shadowOf(dialog).getTitle().toString());
        RatingBar bar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        bar.setRating(4); // the default upper bound
        assertEquals("market://details?id=once.elcupon", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** showAfter counts every call; "M\u00e1s tarde" sets the count to -60, VOTAR to -500, and VOTAR under 3 disables. */
    @Test
    public void counterPostponesAndDisables() {
        assertFalse(showsAfter(3));
        assertFalse(showsAfter(3));
        assertTrue(showsAfter(3));
        press(AlertDialog.BUTTON_NEGATIVE, 0); // Más tarde
        // Starting from -60, these 62 calls raise the count only to 2, so the next call is the
        // first to reach 3 and show.
        for (int i = 0; i < 62; i++) {
            assertFalse(showsAfter(3));
        }
        assertTrue(showsAfter(3));

        press(AlertDialog.BUTTON_POSITIVE, 3); // VOTAR with 3: postponed, not disabled
        assertFalse(showsAfter(1));
        // show() opens the dialog although the count is far below zero, which proves that the vote
        // of 3 postponed the dialog but did not disable it.
        assertTrue(shows());
        press(AlertDialog.BUTTON_POSITIVE, 2); // VOTAR under 3: never again
        // A fresh instance on the same activity still refuses to show, so the disabled state
        // outlives the object.
        stars = new FiveStarsDialog(activity);
        assertFalse(shows());
    }

    /**
     * Each helper clears the dialog that Robolectric last recorded, so a non-null result means
     * this very call opened one.
     */
    private boolean showsAfter(int n) {
        ShadowAlertDialog.reset();
        stars.showAfter(n);
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }

    private boolean shows() {
        ShadowAlertDialog.reset();
        stars.show();
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }

    private static void press(int button, float rating) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(rating);
        dialog.getButton(button).performClick();
        // Runs the main looper so that any work posted by the click finishes before the next call
        // or assertion.
        shadowOf(getMainLooper()).idle();
    }
}
