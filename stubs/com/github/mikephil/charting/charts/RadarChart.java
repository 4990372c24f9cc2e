// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;

public class RadarChart extends Chart<RadarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    /**
     * The web line settings are ignored; the library applies them when drawing.
     */
    public void setWebLineWidth(float width) {
    }

    public void setWebLineWidthInner(float width) {
    }

    public void setWebAlpha(int alpha) {
    }
}
