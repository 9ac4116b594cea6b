// Stand-in for MPAndroidChart 3.x's BarChartRenderer: draws the bars in view of a BarChart and,
// for data sets that draw values, the formatted value above each bar. Subclasses change how a
// bar or its value looks by overriding drawBar and drawValue.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer {

    protected final BarChart chart;
    protected final ChartAnimator animator;
    protected final ViewPortHandler viewPortHandler;
    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.chart = chart;
        this.animator = animator;
        this.viewPortHandler = viewPortHandler;
        // Fixed for all sets; the library reads value text size and colour from each data set.
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(Utils.convertDpToPixel(9f));
        valuePaint.setColor(Color.WHITE);
    }

    /** Draws each bar that is at least partly in view, then its value. */
    public void drawData(Canvas c) {
        BarData data = chart.getData();
        RectF content = viewPortHandler.getContentRect();
        Highlight h = chart.getHighlight();
        for (int d = 0; d < data.getDataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF bar = chart.getBarBounds(e);
                if (bar.right < content.left || bar.left > content.right) {
                    continue;
                }
                boolean highlighted = set.isHighlightEnabled() && h != null
                        && h.getDataSetIndex() == d && h.getX() == e.getX();
                drawBar(c, set, bar, highlighted);
                // Highlight and value are drawn here in the same pass as the bar; the library
                // draws them in separate drawHighlighted and drawValues calls.
                drawValue(c, set, d, i, bar, highlighted);
            }
        }
    }

    /** Fills the bar with the set's colour, or with its highlight colour and alpha. */
    protected void drawBar(Canvas c, IBarDataSet set, RectF bar, boolean highlighted) {
        barPaint.setStyle(Paint.Style.FILL);
        if (highlighted) {
            int color = set.getHighLightColor();
            barPaint.setColor(Color.argb(set.getHighLightAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            barPaint.setColor(set.getColor());
        }
        c.drawRect(bar, barPaint);
    }

    /**
     * Draws the entry at index of the set (the set at dataSetIndex) above its bar, formatted by
     * the set's value formatter, if the set draws values.
     */
    protected void drawValue(Canvas c, IBarDataSet set, int dataSetIndex, int index, RectF bar, boolean highlighted) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        BarEntry e = set.getEntryForIndex(index);
        String text = set.getValueFormatter().getFormattedValue(e.getY(), e, dataSetIndex, viewPortHandler);
        c.drawText(text, bar.centerX(), bar.top - valuePaint.descent() - Utils.convertDpToPixel(2f), valuePaint);
    }
}
