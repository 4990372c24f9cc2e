// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/** A chart view: its data, description and legend. */
public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    /**
     * Starts empty, whereas the library starts with a placeholder description text.
     */
    private String description = "";
    private String noDataTextDescription;
    private final Legend legend = new Legend();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        // Null is stored here; the library logs an error and keeps its old data.
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescriptionTextSize(float size) {
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public String getNoDataTextDescription() {
        return noDataTextDescription;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
