// Stand-in for MPAndroidChart 3.x's YAxis. The stand-in chart draws no y axis; the left axis's
// minimum is the base of the bars.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
