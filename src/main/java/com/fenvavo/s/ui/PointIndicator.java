/*
 * Draws one dot per page in a LinearLayout and recolors them as a ViewPager changes page. The
 * constructor adds count ImageViews with the first one selected. onPageSelected then marks the dot
 * at position modulo count, so pages beyond count wrap around onto the dots. The constructor
 * stores pager but does not register itself on it, so page changes reach it only once it is added
 * as the pager's listener.
 */
package com.fenvavo.s.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvavo.s.walkingpadandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PointIndicator implements ViewPager.OnPageChangeListener {

    private Context context;
    private int selectedPoint = R.drawable.point_black;
    private int unselectedPoint = R.drawable.point_gray;
    /**
     * Dot width and height in pixels, written straight into each dot's layout params.
     */
    private int pointSize = 15;
    private ViewPager pager;
    private LinearLayout container;
    private int count;
    private List<ImageView> points = new ArrayList<>();

    public PointIndicator(Context context, ViewPager pager, LinearLayout container, int count) {
        this.context = context;
        this.pager = pager;
        this.container = container;
        this.count = count;

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.height = pointSize;
            params.width = pointSize;
            params.gravity = Gravity.CENTER_VERTICAL;

            if (i == 0)
                imageView.setBackgroundResource(selectedPoint);
            else
                imageView.setBackgroundResource(unselectedPoint);
            container.addView(imageView, params);
            points.add(imageView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < count; i++) {
            // With count 3, page 4 gives 4 % 3 = 1, so the second dot is selected; with count 0
            // the loop never runs, so there is no modulo by zero.
            if (position % count == i) {
                points.get(i).setBackgroundResource(selectedPoint);
            } else {
                points.get(i).setBackgroundResource(unselectedPoint);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
