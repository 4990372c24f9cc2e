// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x axis labels and the data sets of a chart. */
public abstract class ChartData<T extends DataSet<?>> {

    private final List<String> xVals;
    private final List<T> dataSets = new ArrayList<T>();

    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) {
            set.setValueTextColor(color);
        }
    }
}
