// Stand-in for MPAndroidChart 3.x's Description. The stand-in chart draws no description; the app
// only clears it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
