// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** A labelled series of values, with the colours and the value formatter it is drawn with. */
public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private final String label;
    /**
     * Starts empty; the library starts with one default colour.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors = new ArrayList<Integer>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Value text size and colour are ignored; the library stores both for drawing.
     */
    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
