/*
 * Draws a vertical picker of evenly spaced numbers that the user drags or flings, then eases the
 * nearest row onto the centre. All motion is one shared pixel offset. onTouchEvent adds finger
 * movement, computeScroll adds OverScroller fling steps, and animateTo eases to a whole row.
 * onDraw turns the offset into the current index and draws the rows, ticks and indicator around
 * it. init or reInit fixes the range and starting row, and measuring sets the row height and
 * scroll bounds. The listener gets the index of the centred row from inside drawing.
 */
package com.fenvavo.walkingpad.mvp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.fenvavo.s.walkingpadandroid.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * <p>
 * A custom scrollable view
 * with auto-centering, number indicator and scale ticks
 */
public class ChooseView extends View {

    /**
     * Filled by measureWidth and measureHeight rather than the framework's getters; drawing reads
     * them, and the height also sets unitHeight.
     */
    private int measuredWidth;
    private int measuredHeight;

    private float maxTextSize;
    private float minTextSize;

    /**
     * The highest index, so there are totalUnits + 1 rows, with index 0 showing minValue.
     */
    private int totalUnits;
    /**
     * Chooses formatValue's style: 1 plain, 2 zero-padded, 5 the value divided by 100 and 6 the
     * value divided by 10, both with two decimals. Any other value makes formatValue throw as soon
     * as a row is drawn.
     */
    private int numberType;
    /**
     * step, minValue and maxValue are stored truncated to int by init or reInit; the row at index
     * i shows minValue + i * step.
     */
    private int step;

    private int normalColor;
    private int selectedColor;

    private int minValue;
    private int maxValue;

    /**
     * initialIndex is the row shown at offset 0. currentIndex is recomputed from offset on every
     * draw and clamped to 0..totalUnits.
     */
    private int initialIndex;
    private int currentIndex;
    /**
     * Number of row slots drawn; visibleCount / 2 rows appear on each side of the centre, three
     * for the default 7.
     */
    private int visibleCount;

    private float density;

    /**
     * unitHeight is the height of one row in px. offset is the scroll distance in px. A positive
     * offset moves toward lower indices, because currentIndex = initialIndex - offset / unitHeight.
     */
    private float unitHeight;
    private float offset;
    private float minOffset;
    private float maxOffset;
    private float edgePadding;
    /**
     * The part of offset below one whole row, the same sign as offset; drawNumber shifts every row
     * by it.
     */
    private float offsetRemainder;
    /**
     * Shared by touch and fling: during a drag they hold the previous finger position, during a
     * fling the previous scroller position.
     */
    private float lastX;
    private float lastY;
    /**
     * The system's minimum fling speed in px per second; slower releases only snap.
     */
    private int minFlingVelocity;

    /**
     * Set by the cancel listener so the update listener stops writing offset once the finger has
     * cancelled the snap.
     */
    private boolean animationCanceled = false;
    private boolean animationIdle = true;
    private boolean pending = false;
    private boolean stopped = false;
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Both are set on release; computeScroll then snaps once when no fling is running, and clears
     * snapPending.
     */
    private boolean touchReleased = false;
    private boolean snapPending = true;

    private boolean showIndicator;
    /**
     * 0 puts the indicator text one row height right of centre, 1 puts it beyond the widest value,
     * and anything else puts it 100 px right of centre.
     */
    private int indicatorAlign;

    private int centerX;

    private Paint textPaint;
    private Paint indicatorPaint;
    private Paint linePaint;
    private Typeface typeface;

    private String indicatorText;
    private float indicatorTextSize;

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }

    private OnValueChangeListener valueListener;

    private ValueAnimator animator;

    private PaintFlagsDrawFilter drawFilter;

    private VelocityTracker velocityTracker;
    private OverScroller scroller;

    private int tickStyle;

    /**
     * Bounds are measured from the baseline; only their width and height are used here.
     */
    private Rect getTextBounds(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public ChooseView(Context context) {
        this(context, null);
    }

    public ChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        readAttributes(attrs);
    }

    private void notifyValueChange(int index) {
        if (valueListener != null) {
            valueListener.onValueChange(index);
        }
    }

    /**
     * Rounds each character's width up before adding, so widths 10.2 and 9.5 give 11 + 10 = 21;
     * null or empty text gives 0.
     */
    public int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * The offset may run from minOffset to maxOffset, which is up to index 0 and down to
     * totalUnits. For example, totalUnits 10, initialIndex 4 and unitHeight 50 give -300 to 200.
     */
    private void updateOffsets() {
        minOffset = -1 * unitHeight * (totalUnits - initialIndex);
        maxOffset = unitHeight * initialIndex;

        invalidate();
    }

    private void initPaints() {
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        indicatorPaint = new Paint();
        textPaint = new Paint();
        textPaint.setColor(normalColor);
        textPaint.setTextSize(minTextSize);
        linePaint = new Paint();
    }

    /**
     * Defaults are dp values scaled by density, so 34 dp text is 68 px at density 2. initPaints
     * runs last because it reads normalColor and minTextSize set here.
     */
    private void readAttributes(AttributeSet attrs) {
        density = getResources().getDisplayMetrics().density;
        edgePadding = 8 * density;
        // Not an attribute: it stays 1 until setNumberType changes it.
        numberType = 1;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ChooseView);
        if (ta != null) {
            minTextSize = ta.getDimension(R.styleable.ChooseView_minTextSize, 34 * density);
            maxTextSize = ta.getDimension(R.styleable.ChooseView_maxTextSize, 42 * density);
            normalColor = ta.getColor(R.styleable.ChooseView_normalColor, 0xFFFFFFFF);
            selectedColor = ta.getColor(R.styleable.ChooseView_selectedColor, Color.parseColor("#78d500"));
            indicatorText = ta.getString(R.styleable.ChooseView_indicatorText);
            indicatorTextSize = ta.getDimension(R.styleable.ChooseView_indicatorTextSize, 12 * density);
            indicatorAlign = ta.getInt(R.styleable.ChooseView_indicatorAlign, 0);
            visibleCount = ta.getInteger(R.styleable.ChooseView_visibleCount, 7);
            showIndicator = ta.getBoolean(R.styleable.ChooseView_showIndicator, true);
            // The default 3 draws no ticks at all; see drawUnits.
            tickStyle = ta.getInt(R.styleable.ChooseView_tickStyle, 3);

            ta.recycle();
        }
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        initPaints();
    }

    private void startFling(MotionEvent e) {
        // Velocity in px per second, capped at 3000 in either direction.
        velocityTracker.computeCurrentVelocity(1000, 3000);
        float yVelocity = velocityTracker.getYVelocity();
        // A slower release starts no fling, so computeScroll snaps straight away.
        if (Math.abs(yVelocity) > minFlingVelocity) {
            // Only the y axis moves; the scroller's limits are open because computeScroll itself
            // pins offset at minOffset and maxOffset.
            scroller.fling(0, 0, 0, (int) yVelocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // The fling starts at 0, so computeScroll measures its steps from there.
            lastX = 0;
            lastY = 0;
        }
    }

    private float getFlingFactor() {
        return 0.8f;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame adds the distance the fling moved since the last frame to offset.
        if (scroller.computeScrollOffset()) {
            float dx = scroller.getCurrX() - lastX;
            float dy = scroller.getCurrY() - lastY;

            float multiple = dx * getFlingFactor();
            // At a bound, movement further outward pins offset there, while movement back inward
            // is still applied.
            if (offset <= minOffset && dy < 0) {
                offset = minOffset;
            } else if (offset >= maxOffset && dy > 0) {
                offset = maxOffset;
            } else {
                offset += dy;

                if (scroller.isFinished()) {
                    // Snaps to the nearest row. So offset 130 with unitHeight 50 snaps to 150, and
                    // -110 snaps to -100.
                    animateTo(Math.round(offset / unitHeight) * unitHeight);
                } else {
                    postInvalidate();

                    lastX = scroller.getCurrX();
                    lastY = scroller.getCurrY();
                }
            }
        } else if (touchReleased && snapPending) {
            animateTo(Math.round(offset / unitHeight) * unitHeight);
            snapPending = false;
        }
    }

    /**
     * Eases offset from its current value to endValue over 600 ms. Each update writes offset and
     * redraws, so onDraw recomputes the index on every frame.
     */
    private void animateTo(float endValue) {
        animationCanceled = false;
        animator = ValueAnimator.ofFloat(offset, endValue);
        animator.setDuration(600);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!animationCanceled) {
                    offset = (float) animation.getAnimatedValue();
                    ChooseView.this.postInvalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animationCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationIdle = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animationIdle = false;
            }
        });
        animator.start();
    }

    private void drawIndicator(Canvas canvas) {
        indicatorPaint.setColor(selectedColor);
        indicatorPaint.setStrokeWidth(4);
        if (showIndicator) {
            final Path path = new Path();
            // 36 * 1.732 / 2 ≈ 31.2 px is the height of an equilateral triangle with a 36 px side.
            // So the arrow points right, one row height left of centre.
            path.moveTo(36 * 1.732f / 2 + (centerX - unitHeight), measuredHeight / 2);
            path.lineTo(centerX - unitHeight, measuredHeight / 2 - 18);
            path.lineTo(centerX - unitHeight, measuredHeight / 2 + 18);
            canvas.drawPath(path, indicatorPaint);
        }

        // The text is drawn whether or not showIndicator is set; only the triangle depends on it.
        indicatorPaint.setTextSize(indicatorTextSize);
        float indicatorX = 0;
        float indicatorY = 0;
        // indicatorText must be non-null by now, from the attribute or setIndicatorText, because
        // getTextBounds reads its length.
        Rect indicatorBounds = getTextBounds(indicatorPaint, indicatorText);
        if (indicatorAlign == 0) {
            indicatorX = centerX + unitHeight -indicatorBounds.width()/2;
            indicatorY = measuredHeight / 2 + indicatorBounds.height()/2;
        } else if (indicatorAlign == 1) {
            // Measures maxValue as plain digits for type 1, otherwise padded to two digits, so 5
            // is measured as "05".
            int textWidth = getTextWidth(indicatorPaint, numberType==1?String.valueOf(maxValue):maxValue<10?"0"+maxValue:maxValue+"");
            // With a 40 px value and a 20 px label, the text starts at centerX + 72 + 10.
            indicatorX = (float) (centerX + textWidth * 1.8 + getTextWidth(indicatorPaint, indicatorText)/2);
            indicatorY = measuredHeight / 2 - indicatorBounds.height()/2;
        } else {
            indicatorX = centerX +  100+ indicatorBounds.width()/4;
            indicatorY = measuredHeight / 2 + indicatorBounds.height()/2;
        }
        canvas.drawText(indicatorText,  indicatorX, indicatorY,indicatorPaint);
    }

    /**
     * Ticks sit in fixed slots around the centre and ignore offsetRemainder, so they stay still
     * while the numbers scroll past.
     */
    private void drawTicks(Canvas canvas) {
        int i, j;
        int line = 0;
        int subLineWidth = 30;
        int centerLineWidth = 50;
        int centerLineLongWidth = 80;
        for (i = -visibleCount / 2; i <= visibleCount / 2; i++) {
            float cellCenterY = i * unitHeight + measuredHeight / 2;
            // Alpha falls linearly with distance: with 7 slots, the centre gets 255 and slot ±3
            // gets (1 - 6/7) * 255 ≈ 36.
            int alpha = (int) ((1.0 - Math.abs((cellCenterY - measuredHeight / 2) * 1f / unitHeight) * 2.0 / visibleCount) * 255.0);
            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha > 255) {
                alpha = 255;
            }
            if (i == 0) {
                linePaint.setColor(selectedColor);
            } else {
                linePaint.setColor(normalColor);
            }
            linePaint.setAlpha(alpha);

            getTextBounds(textPaint, String.valueOf(maxValue));
            // tickStyle 4 makes only the centre tick longer, 80 px against 50.
            if (tickStyle == 4 && i == 0) {
                line = centerLineLongWidth;
                canvas.drawLine(0, cellCenterY, line, cellCenterY, linePaint);
            } else {
                line = centerLineWidth;
                canvas.drawLine(0, cellCenterY, line, cellCenterY, linePaint);
            }
            // tickStyle 5 adds four 30 px ticks at fifths of a row below each slot, but none below
            // the last slot.
            if (tickStyle == 5) {
                for (j = 1; j < 5; j++) {
                    float subCellStartY = cellCenterY + j * unitHeight / 5;
                    linePaint.setColor(normalColor);
                    linePaint.setAlpha(alpha);
                    if (i != visibleCount / 2) {
                        line = subLineWidth;
                        canvas.drawLine(0, subCellStartY, line, subCellStartY, linePaint);
                    }
                }
            }
        }
    }

    /**
     * onMeasure evaluates measureWidth before measureHeight, so the unitHeight used here is the one
     * from the previous pass. onSizeChanged recomputes the bounds through updateOffsets.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);
        int width = getSuggestedMinimumWidth();

        // AT_MOST and EXACTLY both take the whole offered width; UNSPECIFIED falls back to the
        // suggested minimum.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = width;
        }
        measuredWidth = result;

        minOffset = (totalUnits - initialIndex) * -1 * unitHeight;
        maxOffset = initialIndex * unitHeight;

        // The indicator and its text are placed relative to this; drawNumber computes its own copy
        // from measuredWidth.
        centerX = measuredWidth / 2;
        return result;
    }

    /**
     * With minValue 150 and step 10, index 2 is 170, shown as "170" for type 1, "1.70" for type 5
     * and "17.00" for type 6.
     */
    private String formatValue(int index) {
        int delta = step * index;
        String value = "";
        if (numberType == 1) {
            value = String.valueOf(delta + minValue);
        } else if (numberType == 2) {
            // Pads when step * index is below 10, so minValue 0, step 1 and index 5 give "05".
            if (delta < 10) {
                value = "0" + String.valueOf(delta + minValue);
            } else {
                value = String.valueOf(delta + minValue);
            }
        } else if (numberType == 5) {
            // Passing through String.valueOf keeps the float's short decimal form, so 170 / 100f
            // enters BigDecimal as 1.7 rather than its long binary expansion.
            value = decimalFormat.format(new BigDecimal(String.valueOf((delta + minValue) / 100.0f)));
        } else if (numberType == 6) {
            value = decimalFormat.format(new BigDecimal(String.valueOf((delta + minValue) / 10.0f)));
        } else {
            throw new RuntimeException();
        }
        return value;
    }

    private void drawNumber(Canvas canvas, int index, String value, float offset) {
        int relativeIdx = index - currentIndex;
        int centerX = measuredWidth / 2;
        int centerY = measuredHeight / 2;

        // Rows are spaced one unitHeight from the centre row, all shifted by the remainder. With
        // unitHeight 50 and remainder 30, the row two below currentIndex sits 130 px below centre.
        float cellCenterY = relativeIdx * unitHeight + centerY + offset;
        float rY = cellCenterY - measuredHeight / 2;

        // Within one row of the centre the size is interpolated, so min 34, max 42 and rY of half
        // a row give 38.
        if (Math.abs(rY) < unitHeight) {
            float diff = maxTextSize - minTextSize;
            float percent = 1.f - Math.abs(rY) / unitHeight;
            textPaint.setTextSize(minTextSize + percent * diff);
        } else {
            textPaint.setTextSize(minTextSize);
        }

        Rect bounds = getTextBounds(textPaint, value);

        if (textWidth == 0) {
            textWidth = bounds.width();
            textHeight = bounds.height();
        }

        float textX = centerX - bounds.width() / 2;
        float textY = bounds.height() / 2 + cellCenterY;
        // Fading uses the baseline, half the text height below the row centre, so rows fade a
        // little faster below the centre than above it.
        float ratioOfRadius = (textY - measuredHeight / 2) * 1.f / unitHeight;
        double percent = 1 - Math.abs(ratioOfRadius) * 2.0 / visibleCount;

        int alpha = (int) (percent * 255);

        if (alpha < 0) {
            alpha = 0;
        }

        if (alpha > 255) {
            alpha = 255;
        }

        // A row whose centre is within half a unit of the centre counts as selected, the row a
        // release snaps to. The listener is called from onDraw, so it can fire on every frame with
        // the same index. It receives this row's index, not the value.
        if (Math.abs(rY) < unitHeight / 2) {
            textPaint.setColor(selectedColor);
            linePaint.setColor(selectedColor);
            notifyValueChange(index);
        } else {
            textPaint.setColor(normalColor);
            linePaint.setColor(normalColor);
        }

        textPaint.setAlpha(alpha);
        linePaint.setAlpha(alpha);
        canvas.drawText(value, textX, textY, textPaint);
    }

    private int textWidth;
    private int textHeight;

    private void drawUnits(Canvas canvas) {
        int integerPart;
        // Rounding toward zero keeps offsetRemainder the same sign as offset and smaller than
        // unitHeight. For example, 130 / 50 gives integerPart 2 and remainder 30, and -130 gives -2
        // and -30.
        if (offset > 0) {
            integerPart = (int) Math.floor(offset / unitHeight);
        } else {
            integerPart = (int) Math.ceil(offset / unitHeight);
        }
        offsetRemainder = offset - integerPart * unitHeight;
        // Offset 130 with unitHeight 50 and initialIndex 4 gives integerPart 2 and currentIndex 2.
        currentIndex = initialIndex - integerPart;

        // Clamped because one drag or fling step can carry offset past a bound before the bound
        // checks stop it.
        if (currentIndex > totalUnits) {
            currentIndex = totalUnits;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        textPaint.setColor(normalColor);

        // Visits currentIndex ± visibleCount / 2 and skips indices outside 0..totalUnits, so fewer
        // rows appear near either end.
        for (int idx = currentIndex - visibleCount / 2; idx <= currentIndex + visibleCount / 2; idx++) {
            if (idx >= 0 && idx <= totalUnits) {
                drawNumber(canvas, idx, formatValue(idx), offsetRemainder);
            }
        }
        // The default tickStyle 3 skips ticks entirely.
        if (tickStyle!=3){
            drawTicks(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filter turns on anti-aliasing and bitmap filtering for all drawing. Numbers go
        // first, so ticks and the indicator paint over them.
        canvas.setDrawFilter(drawFilter);
        drawUnits(canvas);
        drawIndicator(canvas);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                result = 0;
                break;
            case MeasureSpec.AT_MOST:
                // min(0, size) is 0 for any non-negative size, so only an EXACTLY spec gives the
                // view a height and positive rows.
                result = Math.min(0, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                result = Math.max(0, heightSize);
                break;
        }
        measuredHeight = result;
        // edgePadding already includes density. With height 700, density 2 and 7 rows, this gives
        // (700 - 32) / 7 ≈ 95.4 px per row.
        unitHeight = (measuredHeight - 2 * edgePadding) / visibleCount;
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateOffsets();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Obtained on the first event of a gesture and given back on release or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the fling and cancelling the snap lets the finger take over from the
                // current offset. The position stored below makes the first MOVE measure from
                // here.
                touchReleased = false;
                scroller.forceFinished(true);
                if (animator != null) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchReleased = false;
                float dy = y - lastY;
                float dx = x - lastX;
                // Once offset is at a bound, outward drags are ignored but inward drags still
                // apply.
                if ((offset <= minOffset && dy < 0)
                        || (offset >= maxOffset && dy > 0)) {
                } else {
                    offset = offset + dy;
                }

                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchReleased = true;
                snapPending = true;
                startFling(event);
                // The tracker goes back to the pool; the next touch obtains one again.
                velocityTracker.recycle();
                velocityTracker = null;
                // Returning here skips storing the release position, so the zero start that
                // startFling set for the fling is kept.
                return false;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Sets the range, the start row and the listener but not the scroll bounds, which the next
     * measure computes. From 0 to 100 with step 5 and default 35, totalUnits is 20 and the start
     * index is 20 * 35 / 100 = 7.
     */
    public void init(float from, float to, float defaultVal, float step, OnValueChangeListener listener) {
        this.step = (int) step;
        this.minValue = (int) from;
        this.maxValue = (int) to;
        totalUnits = (int) ((to - from) / step);

        // Truncates, so a default between rows picks the lower one: 37 gives 7.4, index 7.
        // Defaults outside the range are clamped to the ends.
        currentIndex = (int) (totalUnits * (defaultVal - from) / (to - from));
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex > totalUnits) {
            currentIndex = totalUnits;
        }
        initialIndex = currentIndex;

        valueListener = listener;
    }

    /**
     * Like init, but it keeps the listener and recomputes the bounds at once. It leaves offset
     * alone, so the current scroll carries over relative to the new start row; setCurrentIdx
     * clears it.
     */
    public void reInit(float from, float to, float defaultVal, float step) {
        this.step = (int) step;
        this.minValue = (int) from;
        this.maxValue = (int) to;
        totalUnits = (int) ((to - from) / step);
        currentIndex = (int) (totalUnits * (defaultVal - from) / (to - from));
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex > totalUnits) {
            currentIndex = totalUnits;
        }
        initialIndex = currentIndex;

        updateOffsets();
    }


    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
    }

    /**
     * Makes currentIdx the row at offset 0, using the index as given.
     */
    public void setCurrentIdx(int currentIdx) {
        offset = 0f;
        this.currentIndex = currentIdx;
        initialIndex = currentIndex;
        updateOffsets();
    }

    public void setIndicatorText(String indicatorText) {
        this.indicatorText = indicatorText;
    }

    /**
     * Returns the picker to initialIndex by clearing offset and recomputing the bounds.
     */
    public void setCurrentValue(float currentValue) {
        offset = 0f;
        updateOffsets();
    }

    /**
     * Follows the index from the last drawn frame, so minValue 0, step 5 and index 7 give 35.
     */
    public int getSelectedValue() {
        return minValue + currentIndex * step;
    }

    public int getNumberType() {
        return numberType;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }



}
