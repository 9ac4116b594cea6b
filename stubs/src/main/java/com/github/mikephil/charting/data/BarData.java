// Stand-in for MPAndroidChart 3.x's BarData: the data sets a bar chart shows and their bar width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        this(Arrays.asList(dataSets));
    }

    public BarData(List<IBarDataSet> dataSets) {
        // Copies the list; the library keeps the caller's list itself, so later changes to it
        // show.
        this.dataSets = new ArrayList<>(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The set at this index, or null if there is none. */
    public IBarDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(IBarDataSet set) {
        dataSets.add(set);
    }

    /** Removes every data set. */
    public void clearValues() {
        dataSets.clear();
    }

    /** Nothing is cached: the chart reads the sets afresh each time it draws. */
    public void notifyDataChanged() {
    }

    /** Gives every current data set this formatter. */
    public void setValueFormatter(IValueFormatter formatter) {
        for (IBarDataSet set : dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    /** Width of a bar in x units. */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
