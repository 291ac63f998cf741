// Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart (not served):
// where and how a chart lists its entries' colours and labels.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean wordWrapEnabled;
    private boolean drawInside;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private float yOffset = 3f;

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    /**
     * Lets a horizontal legend continue on a new line when it runs out of width.
     */
    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    /**
     * true draws the legend over the chart; false keeps room for it beside the chart.
     */
    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    /**
     * Space between entries of a horizontal legend, in dp.
     */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /**
     * Space between entries of a vertical legend, in dp.
     */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    /**
     * Distance from the top or bottom edge, in dp.
     */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public float getYOffset() {
        return yOffset;
    }
}
