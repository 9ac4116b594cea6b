// Stand-in for MPAndroidChart 3.x's ComponentBase: the on/off switch and text size that the
// chart's parts share.
package com.github.mikephil.charting.components;

public class ComponentBase {

    private boolean enabled = true;
    private float textSizeDp = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // Stored as dp, unclamped; the library clamps and stores pixels.
        textSizeDp = size;
    }

    public float getTextSize() {
        return textSizeDp;
    }
}
