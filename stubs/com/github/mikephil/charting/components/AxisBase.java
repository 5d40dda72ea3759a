// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): an axis, with its range,
// labels, grid lines and axis line. Without a granularity, labelCount evenly spaced labels are
// drawn; with one, a label at each of its steps.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected int gridColor = Color.GRAY;
    protected float gridLineWidth = 1f;
    protected int labelCount = 6;
    protected boolean granularityEnabled;
    protected float granularity = 1f;
    protected Float axisMinimum;
    protected Float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setLabelCount(int count) {
        // Only the lower bound of 2 is kept; the library also caps the count at 25.
        labelCount = Math.max(2, count);
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** Where labels and grid lines go between min and max. */
    public float[] labelValues(float min, float max) {
        if (granularityEnabled && granularity > 0 && (max - min) / granularity <= 100) {
            int first = (int) Math.ceil(min / granularity);
            int last = (int) Math.floor(max / granularity);
            float[] values = new float[Math.max(0, last - first + 1)];
            for (int i = 0; i < values.length; i++) {
                values[i] = (first + i) * granularity;
            }
            return values;
        }
        float[] values = new float[labelCount];
        for (int i = 0; i < labelCount; i++) {
            values[i] = min + (max - min) * i / (labelCount - 1);
        }
        return values;
    }

    public float minimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public float maximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }
}
