// Stand-in for com.github.mikephil.charting.data.PieDataSet of MPAndroidChart (not served):
// the slices of a pie with their colours and spacing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace = 0f;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    /**
     * Space between slices, in dp.
     */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    /**
     * How far a highlighted slice moves out, in dp.
     */
    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Colours repeat when there are more slices than colours.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
