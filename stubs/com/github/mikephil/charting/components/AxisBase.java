// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.components;

/** An axis. */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawLabels = true;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /**
     * Axis line colour and width are ignored; the library keeps both.
     */
    public void setAxisLineColor(int color) {
    }

    public void setAxisLineWidth(float width) {
    }
}
