/*
 * Draws a ring in a square centred in the view, with a stroke one eighth of the square's side. The
 * ring is split into arcs sized by each percent's share of the sum, not by the raw numbers, so the
 * percents need not add up to 100. setData stores the colours and hands the percents to setPers,
 * which alone triggers the redraw.
 */
package com.brinevex.luncha_android.ui.fragment.second.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring split into coloured arcs in proportion to the percents, clockwise from the top.
 */
public class PercentageCircle extends View {

    /**
     * Colours are used in order; with fewer colours than percents, they repeat from the start.
     */
    private List<Integer> colors = new ArrayList<>();
    private List<Float> percents = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PercentageCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setData(List<Integer> colors, List<Float> percents) {
        this.colors = colors;
        setPers(percents);
    }

    public void setPers(List<Float> percents) {
        this.percents = percents;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 8f;
        paint.setStrokeWidth(stroke);
        // Insets the oval by half the stroke, so the stroke's outer edge touches the square and is
        // not clipped.
        oval.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
                (getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
        float total = 0;
        for (Float p : percents) {
            // Negative entries count as zero.
            total += Math.max(0, p);
        }
        if (total <= 0 || colors.isEmpty()) {
            return;
        }
        float start = -90;
        // With percents 1, 1 and 2, the sweeps are 90, 90 and 180 degrees, starting from -90 (the
        // top).
        for (int i = 0; i < percents.size(); i++) {
            float sweep = Math.max(0, percents.get(i)) / total * 360;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
