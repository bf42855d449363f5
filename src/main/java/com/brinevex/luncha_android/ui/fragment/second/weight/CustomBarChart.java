/*
 * Draws a bar chart from the data passed to setData. The chart has a left axis of horizontal grid
 * lines with shortened number labels and one x label per slot along the bottom. Each series
 * becomes a row of gradient-filled bars, with the value of its tallest bar written above it.
 * setData only stores the arrays and lists and asks for a redraw. All layout is worked out in
 * onDraw from the current view size, so the same data refits after a resize.
 */
package com.brinevex.luncha_android.ui.fragment.second.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart. x holds one label per slot, bar k of each series standing in slot k + 1; y holds
 * the axis labels from the bottom (y[0]) to the top, the top label giving the axis maximum. Each
 * series takes three colour resources: gradient top, gradient bottom, and the tallest bar's value.
 */
public class CustomBarChart extends View {

    private String[] xLabels = new String[0];
    private String[] yLabels = new String[0];
    private List<double[]> series = new ArrayList<>();
    private List<Integer> colorRes = new ArrayList<>();
    /**
     * Used as the axis maximum only when there are fewer than two y labels or the top label is not
     * a number.
     */
    private double maxValue;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(0xFF8C8C8C);
        textPaint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(0xFFE8E8E8);
    }

    /**
     * colorRes needs three entries per series (indexes 3s, 3s+1 and 3s+2), or onDraw throws
     * IndexOutOfBoundsException.
     */
    public void setData(String[] x, String[] y, List<double[]> series, List<Integer> colorRes, double max) {
        this.xLabels = x;
        this.yLabels = y;
        this.series = series;
        this.colorRes = colorRes;
        this.maxValue = max;
        invalidate();
    }

    /**
     * Numbers from 10^4 get 万 and numbers from 10^8 get 亿, with at most two decimals: "25000"
     * gives "2.5万", "123456789" gives "1.23亿" and "7" gives "7". Labels that are not numbers come
     * back unchanged.
     */
    private static String shortNumber(String label) {
        try {
            double v = Double.parseDouble(label);
            if (Math.abs(v) >= 1e8) {
                return new DecimalFormat("0.##").format(v / 1e8) + "亿";
            } else if (Math.abs(v) >= 1e4) {
                return new DecimalFormat("0.##").format(v / 1e4) + "万";
            }
            return new DecimalFormat("0.##").format(v);
        } catch (NumberFormatException e) {
            return label;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (xLabels.length == 0) {
            return;
        }
        // The text size in pixels serves as the line height for the layout below.
        float textHeight = textPaint.getTextSize();
        float left = 0;
        for (String label : yLabels) {
            left = Math.max(left, textPaint.measureText(shortNumber(label)));
        }
        // The plot starts to the right of the widest y label, plus a 4dp gap.
        left += 4 * density;
        float top = textHeight * 1.5f;
        // Leaves room under the plot for the x labels, whose baseline sits 2dp above the view's
        // bottom edge.
        float bottom = getHeight() - textHeight - 6 * density;
        float width = getWidth() - left;
        double axisMax = maxValue;
        if (yLabels.length > 1) {
            try {
                axisMax = Double.parseDouble(yLabels[yLabels.length - 1]);
            } catch (NumberFormatException ignored) {
            }
        }
        // Guards the division in the bar heights: a zero or negative maximum becomes 1.
        if (axisMax <= 0) {
            axisMax = 1;
        }
        for (int i = 0; i < yLabels.length; i++) {
            // Label 0 sits on the bottom line and the last label on the top line; with five
            // labels, label 2 lies halfway. A single label goes at the bottom.
            float y = yLabels.length > 1 ? bottom - (bottom - top) * i / (yLabels.length - 1) : bottom;
            canvas.drawLine(left, y, getWidth(), y, linePaint);
            // Adding textHeight / 3 to the baseline roughly centres the text on its grid line.
            canvas.drawText(shortNumber(yLabels[i]), 0, y + textHeight / 3, textPaint);
        }
        float slot = width / xLabels.length;
        for (int i = 0; i < xLabels.length; i++) {
            String label = xLabels[i];
            canvas.drawText(label, left + slot * (i + 0.5f) - textPaint.measureText(label) / 2, getHeight() - 2 * density, textPaint);
        }
        // The bars of all series share 70% of a slot, starting 15% in. With a 100px slot and two
        // series, each bar is 35px wide: series 0 spans 15–50 and series 1 spans 50–85.
        float barWidth = slot * 0.7f / Math.max(1, series.size());
        for (int s = 0; s < series.size(); s++) {
            double[] values = series.get(s);
            int top0 = getResources().getColor(colorRes.get(3 * s));
            int bottom0 = getResources().getColor(colorRes.get(3 * s + 1));
            barPaint.setShader(new LinearGradient(0, top, 0, bottom, top0, bottom0, Shader.TileMode.CLAMP));
            int tallest = -1;
            // Bar k goes in slot k + 1, so slot 0 never has a bar, and values beyond the last slot
            // are dropped.
            for (int k = 0; k < values.length && k + 1 < xLabels.length; k++) {
                float x = left + slot * (k + 1) + slot * 0.15f + barWidth * s;
                // Negative values draw at zero height, and values above axisMax rise past the top
                // grid line.
                float h = (float) (Math.max(0, values[k]) / axisMax) * (bottom - top);
                canvas.drawRect(x, bottom - h, x + barWidth, bottom, barPaint);
                // The strict > keeps the first of several equal maxima.
                if (tallest < 0 || values[k] > values[tallest]) {
                    tallest = k;
                }
            }
            barPaint.setShader(null);
            if (tallest >= 0) {
                String text = shortNumber(String.valueOf(values[tallest]));
                float x = left + slot * (tallest + 1) + slot * 0.15f + barWidth * s + barWidth / 2;
                float h = (float) (Math.max(0, values[tallest]) / axisMax) * (bottom - top);
                int old = textPaint.getColor();
                textPaint.setColor(getResources().getColor(colorRes.get(3 * s + 2)));
                // The value is centred over its bar but clamped, so the text stays between the
                // plot's left edge and the view's right edge.
                canvas.drawText(text, Math.max(left, Math.min(getWidth() - textPaint.measureText(text), x - textPaint.measureText(text) / 2)),
                        bottom - h - 2 * density, textPaint);
                // Restores the grey axis text colour for later drawing.
                textPaint.setColor(old);
            }
        }
    }
}
