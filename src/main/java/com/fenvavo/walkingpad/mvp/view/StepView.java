/*
 * Draws a stack of nine arched bands, each thinner than the one above, and lets a touch pick a
 * level. Bands below the finger take the progress colour, and the number of lit bands plus one is
 * reported as the step. onMeasure fixes the arc geometry from the width and each band's position
 * from the height. onDraw repeats the same arc at every band's rowY.
 */
package com.fenvavo.walkingpad.mvp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fenvavo.s.walkingpadandroid.R;

import java.util.ArrayList;
import java.util.List;

public class StepView extends View {

    /**
     * Also the left and right inset, the top band's thickness, and the source of offsetY, which is
     * half of it, 15 px above every band.
     */
    private int radius =30;// 半径，也代表左右边距
    private int topMargin = 12;
    private int normalColor;
    private int progressColor;
    private Paint paint;
    private int contentWidth;
    private double arcRadius;
    private RectF arcRect;
    private RectF itemRect;
    private double alphaAngle;
    private float sweepAngle;
    private double arcAngle;
    private int measuredHeight;
    private List<StepItem> items;
    private int itemCount = 9;
    private int progressCount = 0;
    private int offsetY=radius/2;
    private OnStepChangeListener listener;
    private int rowHeight;
    private int itemMargin; // item之间的距离

    public StepView(Context context) {
        super(context);
        initView();
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();

        //获取颜色
        normalColor = getResources().getColor(R.color.stepViewNormal);
        progressColor = getResources().getColor(R.color.stepViewProgress);

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#393e42"));

        arcRect = new RectF();
        itemRect = new RectF();
        items = new ArrayList<>();

        for (int i = 0; i < itemCount; i++) {
            StepItem item = new StepItem();
            items.add(item);
        }

        rowHeight = (radius-topMargin) / itemCount;

    }


    private void notifyValueChange(int value) {
        if (listener != null) {
            listener.onValueChange(value);
        }
    }

    private void handleTouch(MotionEvent e) {
        // Starts at 1 and adds one for each band but the last whose shifted top lies below the
        // finger. A touch above every band gives 9, one below them all gives 1, and the last band
        // keeps its measured colour.
        int currentStep = 1;
        //得出目标层
        for (int i = 0; i < items.size() - 1; i++) {
            StepItem item = items.get(i);
            if ((e.getY() -offsetY) < item.rowY) {
                item.color = progressColor;
            } else {
                item.color = normalColor;
            }
            if (item.color == progressColor) {
                currentStep++;
            }
        }
        notifyValueChange(currentStep);
        postInvalidate();
        // Every event reports onValueChange and redraws; onValueChosen fires only when the finger
        // lifts.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            //通知目标层值改变
            if (listener != null) {
                listener.onValueChosen(currentStep);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts drawing right by radius, so x coordinates below run from 0 to contentWidth.
        canvas.translate(radius, 0);

        // Each band is one arc moved down to its rowY. The arc belongs to a circle of arcRadius
        // centred on the content's middle and is stroked at the band's height. It runs from 270 -
        // arcAngle, left of the top, round to the matching angle on the right.
        for (StepItem item : items) {
            paint.setColor(item.color);

            //圆弧
            arcRect.set((float) (contentWidth * 0.5f - arcRadius), offsetY + item.rowY, (float) (contentWidth * 0.5f + arcRadius), (float) (offsetY + 2 * arcRadius) + item.rowY);
            paint.setStyle(Paint.Style.FILL);
            //两个小点
            float startDotX = (float) (contentWidth * 0.5f + Math.sin(Math.toRadians(arcAngle)) * arcRadius);
            // Both dots sit where the arc ends, arcAngle either side of the top. Each has the
            // band's height as its diameter, so it rounds off the stroke's square end.
            float startDotY = (float) (offsetY + item.rowY + arcRadius - Math.cos(Math.toRadians(arcAngle)) * arcRadius);

            paint.setColor(item.color);
            canvas.drawCircle((float) (contentWidth * 0.5f - Math.sin(Math.toRadians(arcAngle)) * arcRadius), startDotY, item.height * 0.5f, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(item.height);
            canvas.drawArc(arcRect, (float) (270 - arcAngle), sweepAngle, false, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(startDotX, startDotY, item.height * 0.5f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        contentWidth = getMeasuredWidth() - radius * 2;//去掉半径，左右内边距
        measuredHeight = getMeasuredHeight();
        // With height 600 this is (600 - 15 - 42 * 4.5) / 8 = 49.5, truncated to 49 px between
        // bands.
        itemMargin = (int) ((measuredHeight - offsetY - (radius + topMargin) * (itemCount * 0.5)) / (itemCount - 1));
        // The steps below fit an arc to contentWidth. Width 360 gives contentWidth 300, alphaAngle
        // atan(150 / 30) ≈ 78.7°, arcAngle ≈ 22.6°, sweepAngle ≈ 45.2° and arcRadius 150 / tan
        // 22.6° ≈ 360. The arc's ends then lie about 138 px either side of the middle.
        Log.e("TAG", "ItemMargin: "+itemMargin);

        // 1、顶点角度
        alphaAngle = Math.toDegrees(Math.atan((contentWidth * 0.5) / (1.0 * radius)));
        // 2、圆弧的圆心角
        arcAngle = 180 - alphaAngle * 2;
        // 3、圆弧的扫过角度
        sweepAngle = (float) (arcAngle * 2);
        // 同时 1 2 3可以互相推导

        Log.e("TAG", "alphaAngle" + alphaAngle + ",sweepAngle: " + sweepAngle);

        // 4、圆弧的半径
        arcRadius = (contentWidth / 2) / Math.tan(Math.toRadians(arcAngle));
        Log.e("TAG", "r" + arcRadius);

        // 5、设置圆弧区域
        arcRect.set((float) (contentWidth * 0.5f - arcRadius), 200, (float) (contentWidth * 0.5f + arcRadius), (float) (arcRadius * 2));

        double rowStep = (measuredHeight - radius - radius * 0.5 - topMargin * 0.5) / (itemCount - 1);

        for (int i = 0; i < items.size(); i++) {
            StepItem item = items.get(i);
            // Bands thin by 3 px per step, from 30 at the top to 6 at the bottom.
            item.height = radius - i * 3;
            if (i == 0) {
                item.rowY = 0 + itemMargin * i;
                item.headY = (int) (item.height + item.height * 0.5);
            } else {
                // Each top sits below the previous band's top plus its height and the margin, so a
                // margin of 49 gives tops 0, 79, 155 and so on.
                item.rowY = items.get(i - 1).rowY+items.get(i - 1).height+itemMargin;
                item.headY = (int) (items.get(i - 1).headY + rowStep);
            }
            // Lights the bottom progressCount bands without resetting others; a new progress shows
            // only after the next measure.
            if (i >= (items.size() - progressCount)) {
                item.color = progressColor;
            }
        }

        Log.e("TAG", items.toString());
    }

    /**
     * 画布分层
     */
    private class StepItem {
        int height; // 画布高度（上下如果能够连接圆滑的曲线，此处可理解为矩形的高度）
        int rowY;// top坐标
        int headY;
        /**
         * Copied from the outer normalColor when the item is built, so initView must create the
         * items after reading the colours.
         */
        int color = normalColor;

        @Override
        public String toString() {
            return "Item{" +
                    "height=" + height +
                    ", rowY=" + rowY +
                    ", headY=" + headY +
                    ", color=" + color +
                    '}';
        }
    }

    /**
     * 当值改变时回调
     */
    public interface OnStepChangeListener {
        /**
         * 实时回调
         */
        void onValueChange(int value);

        /**
         * 完成回调
         */
        void onValueChosen(int value);
    }

    public void setListener(OnStepChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前进度，默认强制1级
     *
     * @param progress 进度
     */
    public void setProgressCount(int progress) {
        // Stores one more than progress for 1 to 9, so 3 lights four bands; below 1 lights one
        // band and above 9 lights nine.
        progressCount = progress;
        if(progressCount < 1){
            progressCount = 1;
        }else if(progressCount > 9){
            progressCount = 9;
        }else {
            progressCount = progress+1;
        }
    }
}
