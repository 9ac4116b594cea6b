// Stand-in for MPAndroidChart 3.x's XAxis: the horizontal axis whose labels the chart draws under
// the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels go; the stand-in chart has them at the bottom only. */
    public enum XAxisPosition {
        /**
         * The library has four more positions.
         */
        BOTTOM
    }

    /** Labels are always drawn at the bottom, the one position there is. */
    public void setPosition(XAxisPosition pos) {
    }
}
