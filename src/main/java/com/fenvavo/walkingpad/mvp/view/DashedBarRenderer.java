/*
 * Draws the history chart's bars through the chart library's renderer, adds a dashed outline to
 * every bar that is not highlighted, and replaces the value text with a label under the content
 * area. Both paints are set up once in the constructor and sized in dp; only their colours change
 * on each call.
 */
package com.fenvavo.walkingpad.mvp.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bar renderer for the history chart. The highlighted bar is filled with the highlight colour;
 * the others are filled with the set's colour and get a dashed outline in that colour made opaque.
 * Under each bar goes the label that the set's value formatter gives, called with the bar's index
 * in its set (which is its index in the fragment's records) as the third argument.
 */
public class DashedBarRenderer extends BarChartRenderer {

    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashedBarRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        float dp = Utils.convertDpToPixel(1f);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(dp);
        // Dashes are 4 dp long with 3 dp gaps, scaled by the same dp factor as the stroke width,
        // so at a density of 2 they are 8 px on and 6 px off.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4 * dp, 3 * dp}, 0));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(10 * dp);
    }

    @Override
    protected void drawBar(Canvas c, IBarDataSet set, RectF bar, boolean highlighted) {
        super.drawBar(c, set, bar, highlighted);
        if (!highlighted) {
            // OR-ing in 0xff000000 sets the alpha byte to full and keeps the RGB, so a fill colour
            // of 0x40336699 gives an outline of 0xff336699.
            dashPaint.setColor(set.getColor() | 0xff000000);
            c.drawRect(bar, dashPaint);
        }
    }

    /** Draws the label below the bars' base line, white for the highlighted bar, grey otherwise. */
    @Override
    protected void drawValue(Canvas c, IBarDataSet set, int dataSetIndex, int index, RectF bar, boolean highlighted) {
        BarEntry e = set.getEntryForIndex(index);
        String label = set.getValueFormatter().getFormattedValue(e.getY(), e, index, viewPortHandler);
        labelPaint.setColor(highlighted ? Color.WHITE : Color.LTGRAY);
        // ascent is negative, so subtracting it lowers the baseline by the text's height above it.
        // The top of the text then sits 4 dp below the content's bottom edge, whatever the bar's
        // own height.
        float y = viewPortHandler.getContentRect().bottom + Utils.convertDpToPixel(4f) - labelPaint.ascent();
        c.drawText(label, bar.centerX(), y, labelPaint);
    }
}
