/*
 * Dialog that places its content at the top, center or bottom of the window and animates it on
 * show and dismiss. setContentView keeps the content view so animateIn and animateOut can run a
 * 200 ms fade, with a slide added for TOP and BOTTOM. dismiss does not close the dialog at once:
 * it plays the exit animation, and the real Dialog.dismiss is posted to the content view once that
 * animation ends. onCreate sets the window width to the shorter screen side.
 */
package com.fenvavo.s.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.QMUILog;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class Sheet extends Dialog {
    /**
     * CUSOTME keeps the theme's height and gravity and gets only the fade, with no slide.
     */
    public enum SheetStyle {TOP, CENTER, BOTTOM, CUSOTME}
    public interface ShowListener {
        void onShow();
    }

    private View contentView;
    private SheetStyle style;
    /**
     * True while the exit animation runs; dismiss checks it so repeated calls don't restart the
     * animation.
     */
    private boolean animating = false;

    private ShowListener showListener;

    public Sheet(Context context, SheetStyle style) {
        super(context, R.style.QMUI_BottomSheet);
        this.style = style;
    }

    private void animateIn() {
        if (contentView != null) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(new AlphaAnimation(0f, 1f));
            switch (style) {
                case TOP:
                    // Starts one full content height above its final place and slides down into
                    // it.
                    animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
                    break;
                case BOTTOM:
                    // Starts one full content height below its final place and slides up into it.
                    animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0));
                    break;
                case CENTER:
                    break;
                case CUSOTME:
                    break;
            }
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setDuration(200);
            // fillAfter keeps the end state once the animation finishes, so the view does not jump
            // back.
            animationSet.setFillAfter(true);

            contentView.startAnimation(animationSet);
        }
    }

    private void animateOut() {
        if (contentView != null) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(new AlphaAnimation(1f, 0f));
            switch (style) {
                case TOP:
                    animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f));
                    break;
                case BOTTOM:
                    animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
                    break;
                case CENTER:

                    break;
                case CUSOTME:
                    break;
            }
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // The real dismiss is posted rather than called inside the animation callback,
                    // and an exception from it is logged, not rethrown.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Sheet.super.dismiss();
                            } catch (Exception e) {
                                QMUILog.w("Sheet", "dismiss error\n" + Log.getStackTraceString(e));
                            }
                        }
                    });
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            contentView.startAnimation(animationSet);
        }
    }

    @Override
    public void dismiss() {
        // While the exit animation runs, further dismiss calls are ignored; the pending one still
        // closes the dialog.
        if (!animating) {
            animateOut();
        }
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the decor padding lets the content reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        switch (style) {
            case TOP:
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case CENTER:
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                break;
            case BOTTOM:
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case CUSOTME:
                break;
        }
        int width = QMUIDisplayHelper.getScreenWidth(getContext());
        int height = QMUIDisplayHelper.getScreenHeight(getContext());
        // Takes the shorter side: a 1080x1920 portrait screen gives 1080, and a 1920x1080
        // landscape screen also gives 1080.
        lp.width = width < height ? width : height;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout params on the XML root are not applied.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(contentView, params);
    }

    public void setOnTopSheetShowListener(ShowListener listener) {
        showListener = listener;
    }

    @Override
    public void show() {
        // The window is shown before the entrance animation starts, and the listener fires right
        // after the animation starts, not when it ends.
        super.show();
        animateIn();
        if (showListener != null)
            showListener.onShow();
    }
}
