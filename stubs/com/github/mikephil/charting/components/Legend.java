// Stand-in for the MPAndroidChart chart library: lets the code run; a chart keeps the data, axes and legend it is given and draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /** Where the legend goes. */
    public enum LegendPosition {
        BELOW_CHART_CENTER, RIGHT_OF_CHART_CENTER, LEFT_OF_CHART
    }

    /** The shape drawn beside each label. */
    public enum LegendForm {
        SQUARE
    }

    /**
     * The library defaults to BELOW_CHART_LEFT, a value missing here, and keeps the form size and
     * spacings this stub ignores.
     */
    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private LegendForm form = LegendForm.SQUARE;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setFormSize(float size) {
    }

    public void setFormToTextSpace(float space) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }
}
