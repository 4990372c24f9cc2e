// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.components;

/** A part of a chart that can be shown or hidden. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        // Kept as given; the library bounds it and converts dp to pixels.
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
