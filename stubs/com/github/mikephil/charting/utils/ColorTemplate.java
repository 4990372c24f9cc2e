// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour sets. */
public class ColorTemplate {

    /**
     * These five colours differ from the library's own set.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(120, 200, 120), Color.rgb(240, 200, 80), Color.rgb(240, 150, 90),
            Color.rgb(100, 170, 230), Color.rgb(220, 110, 130)
    };
}
