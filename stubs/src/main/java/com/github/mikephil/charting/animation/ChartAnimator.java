// Stand-in for MPAndroidChart 3.x's ChartAnimator: the phase (0 to 1) bar heights are drawn at.
// The app starts no animation, so the phase stays at 1 (full height).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    private float phaseY = 1f;

    public float getPhaseY() {
        return phaseY;
    }
}
