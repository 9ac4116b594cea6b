/*
 * One scrolling lane marker. initLayout sizes it from the scene once that size is known. logic
 * advances a LineAnimation to the frame time and moves the destination rectangle, and draw paints
 * the numbered or plain bitmap at the current y. setAnimTime and restart rebuild the animation,
 * and deltaY offsets its start so that several lines can run staggered. A number that is a
 * multiple of 100 posts a Marker on RxBus once the line passes two thirds of the scene height.
 */
package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.fenvavo.s.walkingpad.data.DensityUtil;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpadandroid.R;

/**
 * A line that scrolls down the scene, optionally labelled with a number.
 */
public class MovingLine extends AnimObject {

    private Paint textPaint;
    private Rect textBounds;
    private float lineWidth = 0;
    private float lineHeight = 0;
    private int leftX = 0;
    private int y = 0;
    private boolean initialized = false;
    private Bitmap lineBitmap = null;
    private Rect srcRect = null;
    private Rect dstRect = null;
    private Paint bitmapPaint = null;
    private LineAnimation animation = null;
    private int sceneWidth;
    private int sceneHeight;
    /**
     * Set by setDeltaY and setAnimTime. While it is set and deltaY is non-zero, the animation
     * tracks deltaY from its own position and clears the flag once the line leaves the bottom.
     */
    private boolean dirty = false;
    private String num;

    /**
     * Start position, half a scene above the top: -800 on a 1600 px scene.
     */
    public int baseY;
    /**
     * Offset of the current start from baseY, read by setAnimTime and restart when they build a
     * new animation.
     */
    public float deltaY = 0;
    private int animTime = 0;
    private boolean needStar = false;
    private Bitmap lineBitmapNoNum = null;

    public MovingLine(View view, Context context) {
        super(view, context);
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        // With no size yet, layout waits for onSizeChange, and until then draw paints nothing.
        if (getAnimSceneWidth() != 0 && getAnimSceneHeight() != 0) {
            initLayout();
        }
    }

    private void initLayout() {

        if (!initialized) {
            textPaint = new Paint();
            textPaint.setStrokeWidth(3);
            textPaint.setTextSize(40);

            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setAlpha(150);
            textPaint.setAntiAlias(true);

            lineBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.moving_line);
            lineBitmapNoNum = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.moving_line_no_num);
            sceneWidth = getAnimSceneWidth();
            sceneHeight = getAnimSceneHeight();
            baseY = -sceneHeight / 2;
            lineWidth = sceneWidth;
            // The drawn strip is 5/8 of the scene tall: 1000 px on a 1600 px scene.
            lineHeight = sceneHeight * 5 / 8;
            leftX = DensityUtil.dip2px(getContext(), 100);
            y = baseY;
            srcRect = new Rect(-DensityUtil.dip2px(getContext(), 100), 0, lineBitmap.getWidth(), (int) lineHeight);
            // Inset 100 dp from each side, with its top at y.
            dstRect = new Rect(leftX, y, sceneWidth - DensityUtil.dip2px(getContext(), 100), (int) (lineHeight + y));
            initialized = true;

        }
    }

    public void clearNum() {
        this.num = "";
    }

    @Override
    public void draw(Canvas canvas, int sceneWidth, int sceneHeight) {
        if (initialized) {
            if (num != null && !num.isEmpty()) {
                canvas.drawBitmap(lineBitmap, srcRect, dstRect, bitmapPaint);
                textBounds = new Rect();
                textPaint.getTextBounds(num, 0, num.length(), textBounds);
                // The text is centred on the scene width and sits 56 dp below the line's top.
                canvas.drawText(num, lineWidth / 2 - textBounds.width() / 2, y + DensityUtil.dip2px(getContext(), 56), textPaint);
            } else {
                canvas.drawBitmap(lineBitmapNoNum, srcRect, dstRect, bitmapPaint);
            }
            if (isNeedStar()) {
                // Fires once, because needStar is cleared after the first post until setNum sets
                // it again.
                if(getY()>getAnimSceneHeight()*2/3){
                    RxBus.getDefault().post(new Models.Marker());
                    needStar = false;
                }
            }
        }
    }

    public int getY() {
        return y;
    }

    public boolean isNeedStar() {
        return needStar;
    }

    @Override
    public void logic(long currentTime, long deltaTime) {
        if (animation != null) {
            // The first call after a new animation fixes its start time. Once the duration ends, y
            // stays at the end value until restart or setAnimTime builds another animation; the
            // null Transformation is never used by applyTransformation.
            animation.getTransformation(currentTime, null);
            dstRect.set(leftX, y, sceneWidth - DensityUtil.dip2px(getContext(), 100), (int) (lineHeight + y));
        }
    }

    class LineAnimation extends Animation {
        public int from = 0;
        public int to = 0;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // With dirty set, deltaY becomes the distance from baseY. Once y passes sceneHeight,
            // both dirty and deltaY reset so that later rebuilds start from baseY; a run from 0 to
            // 2400 on a 1600 px scene resets at y 1601.
            if (dirty && deltaY != 0) {
                y = (int) (from + (to - from) * interpolatedTime);
                deltaY = y - baseY;
                if (y > sceneHeight) {
                    dirty = false;
                    deltaY = 0;
                }
            } else {
                // Otherwise deltaY is the distance travelled from 'from'.
                deltaY = (to - from) * interpolatedTime;
                y = (int) (from + deltaY);
            }
        }
    }

    /**
     * Restarts from baseY with no offset, so on a 1600 px scene the line runs from -800 to 1600
     * over animTime ms.
     */
    public void restart() {
        deltaY = 0;
        y = baseY;
        animation = new LineAnimation();
        animation.from = (int) (baseY + deltaY);
        animation.to = (int) (sceneHeight + deltaY);
        animation.setDuration(animTime);
        animation.setInterpolator(new LinearInterpolator());
    }

    public void setDeltaY(float deltaY) {
        this.deltaY = deltaY;
        dirty = true;
    }

    @Override
    public void onSizeChange(int newW, int newH) {
        super.onSizeChange(newW, newH);
        // Layout happens only once, so later size changes do not resize the line.
        initLayout();
    }

    public void setNum(String num) {
        this.num = num;
        if (this.num != null && !this.num.isEmpty()) {
            // A non-empty num must parse as an int or Integer.valueOf throws; "300" sets the star
            // flag and "250" clears it.
            needStar = Integer.valueOf(num) % 100 == 0;
        } else {
            needStar = false;
        }
    }

    public void setAnimTime(int animTime) {
        // The same value is ignored and the running animation continues. A new value rebuilds it
        // shifted by deltaY: deltaY 800 on a 1600 px scene gives a run from 0 to 2400.
        if (animTime != this.animTime) {
            this.animTime = animTime;
            dirty = true;
            animation = new LineAnimation();
            animation.from = (int) (baseY + deltaY);
            animation.to = (int) (sceneHeight + deltaY);
            animation.setDuration(this.animTime);
            animation.setInterpolator(new LinearInterpolator());
        }
    }
}
