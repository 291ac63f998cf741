// Stand-in for com.github.mikephil.charting.data.PieEntry of MPAndroidChart (not served):
// one slice of a pie, its value and its label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
