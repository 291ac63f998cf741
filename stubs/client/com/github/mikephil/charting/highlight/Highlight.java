// Stand-in for com.github.mikephil.charting.highlight.Highlight of MPAndroidChart (not served):
// which entry of which data set is highlighted.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int dataSetIndex;

    /**
     * x is the entry's index in its data set.
     */
    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
