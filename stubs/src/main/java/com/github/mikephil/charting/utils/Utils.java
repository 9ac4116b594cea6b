// Stand-in for MPAndroidChart 3.x's Utils: dp/pixel conversion with the screen's density.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    public static float convertPixelsToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init, unlike the library.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
