/*
 * Renders a perspective running track on a SurfaceView from its own thread. About every 20ms it
 * clears the surface and draws two edge lines converging on a central gap at the top, with a
 * shaded area under them. It also draws five dashed lane lines whose dashes scroll downward, and a
 * number that grows as it travels from top to bottom. setSpeed sets the per-frame scroll step, and
 * setNum restarts the number's travel. When a changed number that is a multiple of 100 finishes
 * its travel, a Models.Marker is posted on RxBus. The surface callbacks start the render thread
 * and end its loop through isRunning.
 */
package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;

/**
 * Custom view that displays a scrolling track and animated number display.
 */
public class RunningView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    // Drawing tools
    private SurfaceHolder surfaceHolder;
    private PaintFlagsDrawFilter drawFilter;
    private Paint trackPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private Paint gradientPaint;

    // View dimensions
    private int viewWidth;
    private int viewHeight;
    /**
     * One sixth of the width, set in measureWidth; the width of the central gap where the lines
     * converge at the top.
     */
    private int stepWidth;
    private int maxWidth;

    // Track control variables
    private boolean isRunning;
    private boolean isScrolling;
    private boolean numChanged;
    /**
     * Two fifths of the height; the edge lines meet the sides of the view at viewHeight −
     * trackOffset.
     */
    private int trackOffset;
    private int speed = 0;
    private int num = 0;
    private float scrollStep;
    /**
     * Lane scroll phase in pixels, kept below viewHeight by updateScroll while the step is at most
     * viewHeight.
     */
    private float scrollPosition;
    /**
     * Pixels the number has travelled since setNum. This value does not wrap, and the number stops
     * being drawn once it reaches viewHeight.
     */
    private float numProgress;
    private float textSize;
    private float density;
    private float lineSpacing;
    private int textColor;

    /**
     * Constructor with context.
     */
    public RunningView(Context context)
    {
        this(context, null);
    }

    /**
     * Constructor with context and attributes.
     */
    public RunningView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Constructor with context, attributes and default style.
     */
    public RunningView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Interpolates X coordinate for given Y using line equation.
     * A nearly vertical line returns x1.
     */
    private float interpolateX(float x1, float y1, float x2, float y2, float targetY)
    {
        if (Math.abs(x2 - x1) < 0.0001)
        {
            return x1;
        }
        // The line runs through both points: with intercept b = y1 − slope*x1, x = (targetY −
        // b)/slope. For (0,0) and (10,20) with targetY 10: slope 2, b 0, so x is 5.
        float slope = (y2 - y1) / (x2 - x1);
        return (targetY - (y1 - slope * x1)) / slope;
    }


    /**
     * Scales Y value using cubic function for perspective effect.
     */
    private float cubicScale(int radius, float y)
    {
        // Maps y in [0, radius] onto [0, viewHeight] along a cubic, so values near 0 stay
        // compressed: radius 3 and y 1.5 give viewHeight/8.
        return y * y * y * viewHeight / radius / radius / radius;
    }

    /**
     * Handles view width measurement.
     */
    private int measureWidth(int widthMeasureSpec)
    {
        int width = 0;
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int minWidth = getSuggestedMinimumWidth();
        switch (measureMode)
        {
            case MeasureSpec.AT_MOST:
                width = measureWidth;
                break;
            case MeasureSpec.EXACTLY:
                // The width is exact
                width = measureWidth;
                break;
            default:
                // UNSPECIFIED falls back to the suggested minimum width.
                width = minWidth;
                break;
        }
        viewWidth = width;
        // For example, width 600 gives stepWidth 100.
        stepWidth = viewWidth / 6;
        maxWidth = viewWidth;
        return width;
    }

    private Rect measureText(Paint paint, String text)
    {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Handles view height measurement.
     */
    private int measureHeight(int heightMeasureSpec)
    {
        int height = 0;
        int measureMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        switch (measureMode)
        {
            // AT_MOST and EXACTLY take the given size, as the width does; UNSPECIFIED gives 0.
            case MeasureSpec.AT_MOST:
                height = measureHeight;
                break;
            case MeasureSpec.EXACTLY:
                // The height is exact
                height = Math.max(0, measureHeight);
                break;
            default:
                height = 0;
                break;
        }
        viewHeight = height;
        // For example, height 500 gives trackOffset 200, so the edge lines meet the sides at y
        // 300.
        trackOffset = viewHeight * 2 / 5;
        return height;
    }

    /**
     * Initializes paint objects.
     */
    private void initPaints()
    {
        // Adds anti-aliasing and bitmap filtering to every draw on a canvas that uses this filter.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        trackPaint = new Paint();
        strokePaint = new Paint();

        textPaint = new Paint();
        // textColor and textSize have already been read from attributes, since initAttributes
        // calls this after reading them.
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        gradientPaint = new Paint();
        gradientPaint.setStrokeWidth(3);
    }

    /**
     * start the scroll
     */
    private void startScroll()
    {
        // The step follows the speed already set, as in setSpeed. Below speed 20, or before any
        // speed, the period is 2000: integer division then gives 10px per frame for 1000px, and
        // heights under 100px give 0, so nothing moves.
        int period = speed < 20 ? 2000 : 43200 / speed;
        scrollStep = viewHeight / (period / 20);
        isScrolling = true;
    }

    /**
     * Updates the scroll position.
     */
    private void updateScroll()
    {
        if (!isScrolling)
            return;
        scrollPosition += scrollStep;
        // Subtracting instead of resetting keeps the leftover distance, so the scroll stays even
        // across the wrap.
        if (scrollPosition >= viewHeight)
        {
            scrollPosition -= viewHeight;
        }
        numProgress += scrollStep;
        if (numProgress >= viewHeight)
        {
            // The marker is posted at most once per setNum, because numChanged is cleared on the
            // first frame the travel completes. For example, 200 posts a marker and 150 does not.
            if (numChanged && num % 100 == 0)
            {
              RxBus.getDefault().post(new Models.Marker());
            }
            numChanged = false;
        }
    }


    /**
     * Draws the scrolling track with dynamic effects.
     */
    private void drawTrack(Canvas canvas)
    {
        // Gradient for track lines
        int[] colors = {
                Color.parseColor("#44666666"),
                Color.parseColor("#11666666"),
                Color.parseColor("#08666666"),
                Color.parseColor("#00666666")
        };
        float[] positions = {
                0, 0.7f, 0.9f, 1f
        };
        // The gradient runs from bottom to top, so lane lines fade out toward the far end; the
        // gradient is rebuilt every frame.
        LinearGradient trackGradient = new LinearGradient(0, viewHeight, 0, 0, colors, positions, Shader.TileMode.MIRROR);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setShader(trackGradient);

        updateScroll();
        float dashStartX, dashEndX;
        // Only the first three of the four dash pairs built below are drawn.
        int positionsLength = 3;
        float radius = 3, period = 3;
        float dashOffset, y1, y2; // the offset and the scaled Y values

        for (int i = 0; i < 5; i++)
        {
            // x1 is the left edge of the central gap. x2 spreads the five lanes across that gap at
            // the top, at (i+1) sixths of stepWidth. x3 spaces the bottom ends a quarter of the
            // width apart, from 0 to viewWidth. With width 600, lane 0 runs from (266.7, 0) to (0,
            // viewHeight).
            float x1 = viewWidth / 2f - stepWidth / 2f;
            float x2 = stepWidth / 6f * (i + 1) + x1;
            float x3 = i * (viewWidth / 4f);
            float y3 = viewHeight;

            // A full scroll of viewHeight moves the offset by one period (3). Each lane is offset
            // by a further 0.9 period, so the dashes alternate between lanes.
            dashOffset = scrollPosition * period / viewHeight + period * 0.3f * i; //offset,make the position change
            // The pairs are dash start and end: each dash is 0.7 period long, and dashes start one
            // period apart.
            float[] dashes = {
                    dashOffset - period * 2, dashOffset - period * 0.3f - period,
                    dashOffset - period, dashOffset - period * 0.3f,
                    dashOffset, period * (1f - 0.3f) + dashOffset,
                    period + dashOffset, dashOffset + period * (2f - 0.3f)
            };

            for (int j = 0; j < positionsLength; j++)
            {
                float dashStart = dashes[j * 2];
                float dashEnd = dashes[j * 2 + 1];
                // Only dashes with an end inside (0, radius) are drawn. The clamp keeps them
                // within the track, and cubicScale then turns dash units into screen y.
                if (dashStart < radius && dashStart > 0 || (dashEnd > 0 && dashEnd < radius))
                {
                    if (dashStart < 0)
                    {
                        dashStart = 0;
                    }
                    if (dashEnd > radius)
                    {// clamp to the end of the track
                        dashEnd = radius;
                    }
                    y1 = cubicScale((int) radius, dashStart);
                    // dashStartX and dashEndX are where the line from (x2, 0) to (x3, viewHeight)
                    // crosses each scaled y.
                    dashStartX = interpolateX(x2, 0, x3, y3, y1);
                    y2 = cubicScale((int) radius, dashEnd);
                    dashEndX = interpolateX(x2, 0, x3, y3, y2);
                    canvas.drawLine(dashStartX, y1, dashEndX, y2, trackPaint);
                }
            }
        }

        // Draw central number with effects
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.parseColor("#666666"));
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.parseColor("#666666"));
        float baseY = viewHeight - trackOffset;
        float startX = viewWidth / 2 - stepWidth / 2;
        //numProgress is the distance the number has travelled down the view
        if (numProgress < viewHeight)
        {
            // y1 is the travel fraction cubed times the height: at half travel it is viewHeight/8,
            // so the number starts small near the top and speeds up.
            y1 = cubicScale(3, (numProgress / viewHeight) * 3);
            // This is the x where the left edge line, from (0, baseY) to the gap's left edge at
            // the top, reaches y1.
            startX = interpolateX(0, baseY, startX, 0, y1);

            // As the number moves down, alpha goes from 0 to 100 of 255 and stroke width from
            // density to twice density. Text size reaches twice textSize at the bottom.
            strokePaint.setAlpha((int) ((y1 / viewHeight) * 100));
            strokePaint.setStrokeWidth((density + density * y1 / viewHeight));
            textPaint.setTextSize(textSize * (y1 / viewHeight) * 2);
            String text = String.valueOf(num);
            Rect bounds = measureText(textPaint, text);

            canvas.drawText(text, viewWidth / 2 - bounds.width() / 2, y1 + bounds.height() / 2, textPaint);
            // Splits the space between the edge line and the text into 30 steps and draws every
            // even step. This gives 15 dashes on each side, the right side mirrored from the
            // text's right edge.
            float step = (viewWidth / 2 - startX - bounds.width() / 2) / 30;
            for (int i = 0; i < 30; i += 2)
            {
                //startX,y1,stopX,stopY,paint
                canvas.drawLine(startX + i * step, y1, startX + (i + 1) * step, y1, strokePaint);
                canvas.drawLine(viewWidth / 2 + bounds.width() / 2 + i * step, y1, viewWidth / 2 + bounds.width() / 2 + (i + 1) * step, y1, strokePaint);
            }
        }
    }

    /**
     * Initializes attributes.
     */
    private void initAttributes(AttributeSet attrs)
    {
        density = getResources().getDisplayMetrics().density;
        lineSpacing = 8 * density;
        // obtainStyledAttributes also accepts null attrs, which the one-argument constructor
        // passes. The defaults are 18dp text and black.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ChooseView);
        if (array != null)
        {
            textSize = array.getDimension(R.styleable.ChooseView_minTextSize, 18 * density);
            textColor = array.getColor(R.styleable.ChooseView_normalColor, Color.BLACK);
            array.recycle();
        }
        initPaints();
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

 /**
  * Draws the fading edges
  */
    private void drawFadeEdges(Canvas c)
    {
        // Left and right edge gradients
        int[] colors = {Color.parseColor("#ffffffff"), Color.parseColor("#55ffffff"), Color.parseColor("#22ffffff"), Color.parseColor("#00ffffff")};
        float[] positions = {0, 0.7f, 0.95f, 1};
        LinearGradient lgLeftShade = new LinearGradient(0,viewHeight, 0, 0, colors, positions, Shader.TileMode.MIRROR);
        RadialGradient rgLeftShade = new RadialGradient(viewWidth/2, viewHeight,viewHeight , colors, positions, Shader.TileMode.CLAMP);
        gradientPaint.setShader(lgLeftShade);
        // Each edge line joins a side of the view at baseY with the matching edge of the central
        // gap at the top.
        c.drawLine(0,viewHeight - trackOffset, viewWidth/2 - stepWidth/2, 0 , gradientPaint);
        c.drawLine(viewWidth,viewHeight - trackOffset, viewWidth/2 + stepWidth/2, 0 , gradientPaint);

        int[] colors1 = {Color.parseColor("#60696969"), Color.parseColor("#20696969"), Color.parseColor("#00666666"), Color.parseColor("#00696969")};
        float[] positions1 = {0, 0.5f, 0.99f, 1};
        LinearGradient lgShade = new LinearGradient(0,viewHeight, 0, 0, colors1, positions1, Shader.TileMode.REPEAT);
        gradientPaint.setShader(lgShade);
        Path path = new Path();

        // A closed six-point polygon, made of the two edge lines and the view's bottom corners,
        // filled with a gray gradient that fades upward.
        path.moveTo(viewWidth/2 - stepWidth/2, 0);
        path.lineTo(0,viewHeight - trackOffset);
        path.lineTo(0,viewHeight);
        path.lineTo(viewWidth, viewHeight);
        path.lineTo(viewWidth, viewHeight - trackOffset);
        path.lineTo(viewWidth/2 + stepWidth/2, 0);
        c.drawPath(path, gradientPaint);
    }
    /**
     * Sets the number to display.
     */
    public void setNum(int num)
    {
        // Ignores zero, negative values and repeats. A new number restarts its travel from the top
        // and sets numChanged so updateScroll can post the marker.
        if(this.num!=num&&num>0)
        {
            numProgress=0;
            this.num = num;
            numChanged = true;
        }
    }

    /**
     * Sets the display speed.
     */
    public void setSpeed(int speed)
    {
        // Repeating the current speed does nothing, so the step is not recomputed; speed 0 calls
        // stop instead.
        if(this.speed!=speed)
        {
            this.speed = speed;
            if (speed == 0)
            {
                stop();
                return;
            }
            // For example, speed 60 gives period 720, and 720/20 = 36 frames, so height 720 gives
            // 20px per frame. Below speed 20, the 2000 period gives 100 frames per full scroll.
            int period=43200/speed;
            if(speed<20)
                period=2000;
            // A nonzero speed starts scrolling again after a stop. startScroll recomputes the step
            // from this speed when the render thread starts.
            scrollStep = viewHeight / (period / 20);
            isScrolling = true;
        }
    }

    /**
     * Stops scrolling and resets the number.
     */
    public void stop()
    {
        isScrolling = false;
        // numProgress is kept, but setting num to 0 lets the same number be accepted by setNum
        // again afterwards.
        num = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure helpers also set viewWidth, viewHeight, stepWidth and trackOffset, which all
        // the drawing uses.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        isRunning = true;
        // Each surface creation starts a new render thread; isRunning is set first so that
        // thread's loop runs.
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        synchronized (this)
        {
            // Takes the lock the render loop draws under, so this waits for a frame in progress to
            // finish before the loop is told to end.
            isRunning = false;
        }
    }
    @Override
    public void run()
    {
        // Recomputes the step from the speed set before the surface existed, when viewHeight may
        // still have been 0.
        startScroll();
        while (isRunning)
        {
            // A failure while drawing a frame is printed, and the loop goes on to the next frame.
            try
            {
                synchronized (this)
                {
                    Canvas c = surfaceHolder.lockCanvas();
                    c.setDrawFilter(drawFilter);
                    // SRC mode replaces every pixel, so nothing of the previous frame remains.
                    c.drawColor(Color.parseColor("#000c17"), PorterDuff.Mode.SRC);//clear
                    drawFadeEdges(c);
                    drawTrack(c);
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // The 20ms sleep matches the period/20 frame count used for the scroll step;
                // drawing time is not taken into account.
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
