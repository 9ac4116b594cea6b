// Stand-in for MPAndroidChart 3.x's AxisBase: the settings an axis shares (lines, labels, minimum,
// label step and label formatter).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private float axisMinimum = 0f;
    private float granularity = 1f;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** The smallest step between two labels, in axis units. */
    public void setGranularity(float granularity) {
        // The library also enables granularity here.
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    /** The most labels shown at once. */
    public void setLabelCount(int count) {
        // Taken as is; the library clamps the count to 2 through 25.
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The set formatter, or one that prints the value without decimals. */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            // A fresh whole-number formatter on every call; the library's default shows the axis's
            // computed decimals.
            return new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return String.valueOf(Math.round(value));
                }
            };
        }
        return valueFormatter;
    }
}
