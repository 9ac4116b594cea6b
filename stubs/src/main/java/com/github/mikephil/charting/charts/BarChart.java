// Stand-in for MPAndroidChart 3.x's BarChart: a view that draws one bar per entry, heights scaled
// to the largest value, shows at most the visible x range (scrolled by moveViewToX or by dragging),
// draws the x labels from the axis formatter, marks the highlighted bar and highlights a tapped bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private BarChartRenderer renderer;
    private BarData data;
    private String noDataText = "No chart data available.";
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private boolean dragEnabled = true;
    private float extraBottomOffsetDp;
    private float visibleXMin;
    private float visibleXMax = Float.MAX_VALUE;
    /** Requested left edge of the view in x units; clamped to the data when used. */
    private float viewStartX = -Float.MAX_VALUE;

    // x extent of the bars (half a bar width beyond the outer entries) and the largest value
    private float xMin;
    private float xMax;
    private float yMax;

    private float lastTouchX;
    private boolean dragging;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new BarChartRenderer(this, animator, viewPortHandler);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Labels, axis and grid lines all use this white paint, while the library draws them in
        // the axis's own colors, with black text by default.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows this data (null shows the no-data text) and clears the highlight. */
    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    /** Re-reads the data's extent after its sets or entries changed. */
    public void notifyDataSetChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMax = 0f;
        if (data != null) {
            for (int d = 0; d < data.getDataSetCount(); d++) {
                IBarDataSet set = data.getDataSetByIndex(d);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    // Half a bar width is always added here. The library does so only with
                    // setFitBars(true); otherwise its axis runs from the first to the last x,
                    // cutting the outer bars in half.
                    xMin = Math.min(xMin, e.getX() - data.getBarWidth() / 2);
                    xMax = Math.max(xMax, e.getX() + data.getBarWidth() / 2);
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        invalidate();
    }

    private boolean hasEntries() {
        return data != null && xMin <= xMax;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The stand-in draws no description, so there is nothing to set. */
    public void setDescription(Description desc) {
    }

    /** The stand-in writes no log, draws no grid background and no markers, and does not zoom. */
    public void setLogEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawMarkers(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /** Whether a horizontal drag scrolls the bars. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The left axis's minimum is the value at the foot of the bars. */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Room below the bars, in dp (for labels a renderer draws there). */
    public void setExtraBottomOffset(float offsetDp) {
        extraBottomOffsetDp = offsetDp;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXMax = maxXRange;
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        visibleXMin = minXRange;
    }

    /** Scrolls so that the view's left edge is at x, or as near as the data allows. */
    public void moveViewToX(float x) {
        viewStartX = x;
        invalidate();
    }

    /** Width of the view in x units: the data's width, kept within the visible range limits. */
    private float getVisibleXRange() {
        return Math.max(visibleXMin, Math.min(visibleXMax, xMax - xMin));
    }

    public float getLowestVisibleX() {
        float maxStart = Math.max(xMin, xMax - getVisibleXRange());
        return Math.max(xMin, Math.min(viewStartX, maxStart));
    }

    private float getPixelsPerX() {
        return viewPortHandler.getContentRect().width() / getVisibleXRange();
    }

    /** Where the bar of this entry is drawn, in pixels. */
    public RectF getBarBounds(BarEntry e) {
        RectF content = viewPortHandler.getContentRect();
        float left = content.left + (e.getX() - data.getBarWidth() / 2 - getLowestVisibleX()) * getPixelsPerX();
        float base = axisLeft.getAxisMinimum();
        // The tallest bar reaches the top of the content, while the library leaves room above it
        // for the y axis's top spacing.
        float share = yMax > base ? Math.max(0f, (e.getY() - base) / (yMax - base)) : 0f;
        float top = content.bottom - share * content.height() * animator.getPhaseY();
        return new RectF(left, top, left + data.getBarWidth() * getPixelsPerX(), content.bottom);
    }

    /**
     * Highlights the entry with this x in the set at dataSetIndex and tells the listener; if there
     * is no such entry, clears the highlight and tells the listener that nothing is selected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        IBarDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        BarEntry e = set == null ? null : set.getEntryForX(x);
        highlight = e == null ? null : new Highlight(x, dataSetIndex);
        if (listener != null) {
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, highlight);
            }
        }
        invalidate();
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setRenderer(BarChartRenderer renderer) {
        this.renderer = renderer;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    private boolean drawsXLabels() {
        return xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
    }

    private void updateContentRect() {
        textPaint.setTextSize(Utils.convertDpToPixel(xAxis.getTextSize()));
        float bottom = getHeight() - getPaddingBottom() - Utils.convertDpToPixel(extraBottomOffsetDp);
        if (drawsXLabels()) {
            bottom -= textPaint.getFontSpacing() + Utils.convertDpToPixel(4f);
        }
        viewPortHandler.setContentRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            textPaint.setTextSize(Utils.convertDpToPixel(12f));
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        updateContentRect();
        RectF content = viewPortHandler.getContentRect();
        int saved = canvas.save();
        canvas.clipRect(content.left, 0, content.right, getHeight());
        // Only drawData is called, so no value texts, y axes or legend appear, though the library
        // draws all of them by default.
        renderer.drawData(canvas);
        if (xAxis.isEnabled()) {
            drawXAxis(canvas, content);
        }
        canvas.restoreToCount(saved);
    }

    /** Axis line, then a grid line and label every step (granularity, fewer if labelCount asks). */
    private void drawXAxis(Canvas canvas, RectF content) {
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, textPaint);
        }
        float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float step = granularity * (float) Math.ceil(getVisibleXRange() / Math.max(1, xAxis.getLabelCount()) / granularity);
        float low = getLowestVisibleX();
        float high = low + getVisibleXRange();
        for (float x = (float) Math.ceil(low / step) * step; x <= high; x += step) {
            float px = content.left + (x - low) * getPixelsPerX();
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, content.top, px, content.bottom, textPaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.getValueFormatter().getFormattedValue(x, xAxis);
                // Labels always sit below the bars here, while the library's x axis is at the top
                // unless set otherwise.
                canvas.drawText(label, px, content.bottom + Utils.convertDpToPixel(4f) - textPaint.ascent(), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) {
            return super.onTouchEvent(event);
        }
        updateContentRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                if (dragEnabled && (dragging || Math.abs(dx) > touchSlop)) {
                    dragging = true;
                    viewStartX = getLowestVisibleX() - dx / getPixelsPerX();
                    lastTouchX = event.getX();
                    invalidate();
                }
                break;
            // Scrolling stops when the finger lifts, while the library by default carries on with
            // a slowing fling.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    highlightAt(event.getX());
                }
                break;
        }
        return true;
    }

    /** Highlights the bar in view whose horizontal extent holds this pixel x, if any. */
    private void highlightAt(float px) {
        // Only a tap within a bar's width highlights, and tapping the highlighted bar again keeps
        // it. The library also takes the nearest bar, and a repeated tap clears its highlight.
        RectF content = viewPortHandler.getContentRect();
        if (px < content.left || px > content.right) {
            return;
        }
        for (int d = 0; d < data.getDataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; set.isHighlightEnabled() && i < set.getEntryCount(); i++) {
                RectF bar = getBarBounds(set.getEntryForIndex(i));
                if (px >= bar.left && px <= bar.right) {
                    highlightValue(set.getEntryForIndex(i).getX(), d);
                    return;
                }
            }
        }
    }
}
