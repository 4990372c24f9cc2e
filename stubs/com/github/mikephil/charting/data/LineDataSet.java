// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * These line styling setters are ignored; the library stores each.
     */
    public void setLineWidth(float width) {
    }

    public void setCircleSize(float size) {
    }

    public void setCircleColor(int color) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setFillColor(int color) {
    }
}
