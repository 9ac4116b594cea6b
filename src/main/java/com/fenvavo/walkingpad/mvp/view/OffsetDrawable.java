/*
 * Wraps another drawable and, at draw time, shifts it vertically by an offset worked out from its
 * TextView callback's first line. Alpha, colour filter and opacity pass straight through to the
 * wrapped drawable.
 */
package com.fenvavo.walkingpad.mvp.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Wraps a bullet drawable for a TextView's left compound drawable. TextView centres that drawable
 * on the whole text; this wrapper moves the bullet up so it is centred on the first line.
 * <p>
 * The TextView it was last set on (its callback) gives the font's line height and top padding. One
 * instance may serve several TextViews of the same style: the canvas clip, which starts at the
 * top of the view being drawn, gives each its own offset.
 */
public class OffsetDrawable extends Drawable {

    private final Drawable drawable;
    private final Rect clip = new Rect();

    public OffsetDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        float dy = 0;
        // With no TextView callback, or when getClipBounds reports an empty clip, dy stays 0 and
        // the bullet is drawn where the TextView placed it.
        if (getCallback() instanceof TextView && canvas.getClipBounds(clip)) {
            TextView textView = (TextView) getCallback();
            Rect bounds = getBounds();
            // All terms are in the canvas's current coordinates, so any translation the TextView
            // applied cancels out. For example, clip top 0, top padding 10, line height 40 and a
            // bullet 12 tall with bounds top 0 give dy = 10 + 14 = 24.
            dy = clip.top + textView.getCompoundPaddingTop()
                    + (textView.getPaint().getFontMetricsInt(null) - bounds.height()) / 2f - bounds.top;
        }
        // save and restore keep the translation from leaking into whatever the TextView draws
        // next.
        canvas.save();
        canvas.translate(0, dy);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
