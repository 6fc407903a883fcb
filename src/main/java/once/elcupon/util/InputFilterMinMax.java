package once.elcupon.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The value checked is the text as it would read after the edit: the typed text
            // replaces dest from dstart to dend. For example, with range 1–31, dest "3" plus "5"
            // gives 35, which is rejected.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        // Returning "" discards the typed characters. Non-numeric or int-overflowing text is
        // rejected the same way.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order: (31, 1) behaves like (1, 31).
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
