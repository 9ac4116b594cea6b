// Stand-in for MPAndroidChart 3.x's Legend. The stand-in chart draws no legend; the app only
// switches it off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
