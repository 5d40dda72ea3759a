// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): draws the data sets of its
// LineData as lines over the left axis's range, with the axes' grid lines, labels and axis lines.
// At most visibleXRangeMaximum of the x range shows at once, starting at the x that moveViewToX
// asked for (kept inside the data). It draws no description or legend and answers no touch: drag,
// scale, pinch and highlight settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Kept but never drawn, even while enabled; the library's LineChart draws a right axis by
     * default.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private Float viewLeft;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        viewLeft = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /** Makes x the left edge of what shows. */
    public void moveViewToX(float x) {
        viewLeft = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setColor(Color.GRAY);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        // The y range is the data's own or the set bounds, with no margin; the library's y axes
        // add 10% of the range above and below by default.
        float yMin = axisLeft.minimum(data.getYMin());
        float yMax = axisLeft.maximum(data.getYMax());
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        float xMin = xAxis.minimum(data.getXMin());
        float xMax = xAxis.maximum(data.getXMax());
        float range = Math.max(Math.min(xMax - xMin, visibleXRangeMaximum), 1f);
        float left = viewLeft == null ? xMin : Math.max(xMin, Math.min(viewLeft, xMax - range));

        float textHeight = textPaint.getTextSize();
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float[] yValues = axisLeft.labelValues(yMin, yMax);
        float labelWidth = 0;
        if (yLabels && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            for (float v : yValues) {
                labelWidth = Math.max(labelWidth, textPaint.measureText(label(v)) + textHeight / 2);
            }
        }
        RectF area = new RectF(getPaddingLeft() + labelWidth, getPaddingTop() + textHeight / 2,
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - (xLabels ? textHeight * 1.5f : 0));
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(area, paint);
        }
        Mapper map = new Mapper(area, left, range, yMin, yMax);

        paint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v : yValues) {
            float y = map.y(v);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                line(canvas, area.left, y, area.right, y, axisLeft.getGridColor(), axisLeft.getGridLineWidth());
            }
            if (yLabels) {
                textPaint.setColor(axisLeft.getTextColor());
                float x = axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART
                        ? area.left - textHeight / 4 : area.left + textPaint.measureText(label(v)) + textHeight / 4;
                canvas.drawText(label(v), x, y + textHeight / 3, textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : xAxis.labelValues(left, left + range)) {
            float x = map.x(v);
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                line(canvas, x, area.top, x, area.bottom, xAxis.getGridColor(), xAxis.getGridLineWidth());
            }
            if (xLabels) {
                textPaint.setColor(xAxis.getTextColor());
                float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? area.bottom + textHeight * 1.2f : area.top - textHeight / 4;
                canvas.drawText(label(v), x, y, textPaint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            // The axis line takes the grid's colour and width here; the library gives an axis line
            // its own colour and width.
            line(canvas, area.left, area.top, area.left, area.bottom, axisLeft.getGridColor(), axisLeft.getGridLineWidth());
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? area.bottom : area.top;
            line(canvas, area.left, y, area.right, y, xAxis.getGridColor(), xAxis.getGridLineWidth());
        }

        canvas.save();
        canvas.clipRect(area);
        // Data sets that implement ILineDataSet some other way are skipped; the library draws any
        // ILineDataSet.
        for (ILineDataSet set : data.getDataSets()) {
            if (set instanceof LineDataSet) {
                drawSet(canvas, (LineDataSet) set, map, area);
            }
        }
        canvas.restore();
    }

    private void drawSet(Canvas canvas, LineDataSet set, Mapper map, RectF area) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = map.x(entries.get(i).getX());
            float y = map.y(entries.get(i).getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // The fill always goes down to the area's bottom; the library's default fill stops at
            // zero for a line that crosses it and fills upward for one wholly below zero.
            fill.lineTo(map.x(entries.get(entries.size() - 1).getX()), area.bottom);
            fill.lineTo(map.x(entries.get(0).getX()), area.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : entries) {
            float x = map.x(e.getX());
            float y = map.y(e.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleRadius(), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                // The hole is always half the circle's radius; the library keeps a separate hole
                // radius, 4 by default, so the two agree only at the default radius of 8.
                canvas.drawCircle(x, y, set.getCircleRadius() / 2, paint);
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getColor());
                canvas.drawText(label(e.getY()), x, y - set.getCircleRadius() - 2, textPaint);
            }
        }
    }

    private void line(Canvas canvas, float x0, float y0, float x1, float y1, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private static String label(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    /** From chart values to pixels in area. */
    private static class Mapper {
        final RectF area;
        final float left;
        final float range;
        final float yMin;
        final float yMax;

        Mapper(RectF area, float left, float range, float yMin, float yMax) {
            this.area = area;
            this.left = left;
            this.range = range;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        float x(float value) {
            return area.left + (value - left) / range * area.width();
        }

        float y(float value) {
            return area.bottom - (value - yMin) / (yMax - yMin) * area.height();
        }
    }
}
