// Stand-in for MPAndroidChart 3.x's IBarDataSet: what the chart and its renderer read from a set
// of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The first entry with this x, or null. */
    BarEntry getEntryForX(float x);

    int getColor();

    int getHighLightColor();

    int getHighLightAlpha();

    boolean isHighlightEnabled();

    boolean isDrawValuesEnabled();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();
}
