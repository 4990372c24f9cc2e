// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.utils;

/** Turns a value into the text shown for it. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
