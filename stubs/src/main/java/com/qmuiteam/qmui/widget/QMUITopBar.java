// Stand-in for QMUI 1.x's QMUITopBar: a title bar with a centred title and image buttons at both
// ends, built from plain views.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class QMUITopBar extends FrameLayout {

    private final LinearLayout titleContainer;
    private final LinearLayout leftContainer;
    private final LinearLayout rightContainer;
    private final View divider;
    private final TextView titleView;

    public QMUITopBar(Context context) {
        this(context, null);
    }

    public QMUITopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(QMUIDisplayHelper.dp2px(getContext(), 56));
        // The title sits in a LinearLayout so callers may give it LinearLayout.LayoutParams.
        titleContainer = new LinearLayout(context);
        titleContainer.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleContainer.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        leftContainer = new LinearLayout(context);
        addView(leftContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        rightContainer = new LinearLayout(context);
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    /** Sets the title text and returns the title view. */
    public TextView setTitle(String title) {
        titleView.setText(title);
        return titleView;
    }

    /** The title view always exists here, so the flag does not matter. */
    public TextView getTitleView(boolean isCreateIfNotExist) {
        return titleView;
    }

    /** Adds a button with the image and id after the existing left buttons. */
    public ImageButton addLeftImageButton(int drawableResId, int viewId) {
        ImageButton button = createImageButton(drawableResId, viewId);
        leftContainer.addView(button);
        return button;
    }

    /** Adds a button with the image and id before the existing right buttons. */
    public ImageButton addRightImageButton(int drawableResId, int viewId) {
        ImageButton button = createImageButton(drawableResId, viewId);
        rightContainer.addView(button, 0);
        return button;
    }

    /** Sets the alpha (0-255) of the bar's background drawable, if it has one. */
    public void setBackgroundAlpha(int alpha) {
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setAlpha(alpha);
        }
    }

    /** Shows or hides the divider line at the bottom of the bar. */
    public void setBackgroundDividerEnabled(boolean enabled) {
        divider.setVisibility(enabled ? VISIBLE : GONE);
    }

    private ImageButton createImageButton(int drawableResId, int viewId) {
        ImageButton button = new ImageButton(getContext());
        button.setId(viewId);
        button.setImageResource(drawableResId);
        button.setBackground(null);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setLayoutParams(new LinearLayout.LayoutParams(QMUIDisplayHelper.dp2px(getContext(), 48), LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }
}
