// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet extends DataSet<Entry> {

    public RadarDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Both ignored; the library stores them.
     */
    public void setLineWidth(float width) {
    }

    public void setDrawFilled(boolean enabled) {
    }
}
