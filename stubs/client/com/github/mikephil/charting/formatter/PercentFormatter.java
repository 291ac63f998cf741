// Stand-in for com.github.mikephil.charting.formatter.PercentFormatter of MPAndroidChart (not
// served): writes a value with one decimal and a percent sign, e.g. 12.5 %.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
