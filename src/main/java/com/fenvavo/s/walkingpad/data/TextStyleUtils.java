/*
 * Builds label text: a plain pass-through for the guide bar, a bold span over the whole text, and
 * a half-size span over a number's decimal part.
 */
package com.fenvavo.s.walkingpad.data;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Text styling for labels.
 */
public class TextStyleUtils {

    /**
     * Text for the guide's top bar. The bar takes a plain String, which cannot carry a colour, so
     * the text comes back as it is and the bar's own title colour applies.
     */
    public static String tintText(String text) {
        return text;
    }

    /**
     * The whole text in bold.
     */
    public static CharSequence boldText(String text) {
        SpannableString s = new SpannableString(text);
        // Start 0 and end length cover every character of the text.
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * A number with its decimal part, from the point or comma on, at half size: "1.50" shows a
     * full-size "1" and a small ".50". Text without a point comes back unstyled.
     */
    public static CharSequence shrinkPoint(String number) {
        SpannableString s = new SpannableString(number);
        // Whichever separator comes last wins, so "1,234.5" shrinks only ".5" and "3,5" shrinks
        // ",5"; both searches giving -1 means there is no separator.
        int point = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        if (point >= 0) {
            // 0.5f sets the text size relative to the rest of the text, so the decimal part stays
            // half as large whatever size the view uses.
            s.setSpan(new RelativeSizeSpan(0.5f), point, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
