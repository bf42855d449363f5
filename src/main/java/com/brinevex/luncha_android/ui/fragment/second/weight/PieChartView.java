/*
 * Draws filled pie wedges inside the padded content area. Each PieceDataHolder takes a share of
 * 360 degrees equal to its share of the summed values, starting at the top and going clockwise.
 * Its slice text is written in white near the middle of its wedge. When the values sum to zero or
 * less, a grey disc is drawn instead of the pie.
 */
package com.brinevex.luncha_android.ui.fragment.second.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie of PieceDataHolder slices, clockwise from the top; a slice's label is written on it.
 */
public class PieChartView extends View {

    /**
     * Holds a slice's value, its colour, the text drawn on the slice and a separate legend text;
     * onDraw reads only the first three.
     */
    public static class PieceDataHolder {
        public final double value;
        public final int color;
        public final String sliceText;
        public final String legendText;

        public PieceDataHolder(double value, int color, String sliceText, String legendText) {
            this.value = value;
            this.color = color;
            this.sliceText = sliceText;
            this.legendText = legendText;
        }
    }

    private List<PieceDataHolder> pieces = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<PieceDataHolder> pieces) {
        this.pieces = pieces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the smaller side of the area inside the padding, so the pie fits both
        // ways.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        double total = 0;
        for (PieceDataHolder piece : pieces) {
            total += Math.max(0, piece.value);
        }
        // This also covers an empty list, since total then stays 0.
        if (total <= 0) {
            paint.setColor(0xFFE0E0E0);
            canvas.drawCircle(cx, cy, radius, paint);
            return;
        }
        float start = -90;
        for (PieceDataHolder piece : pieces) {
            // Values 3 and 1 give sweeps of 270 and 90 degrees; a negative value gives 0.
            float sweep = (float) (Math.max(0, piece.value) / total * 360);
            paint.setColor(piece.color);
            // With useCenter true, each wedge is filled to the centre instead of drawing a bare
            // arc.
            canvas.drawArc(oval, start, sweep, true, paint);
            if (piece.sliceText != null && !piece.sliceText.isEmpty()) {
                // The text goes at 65% of the radius along the wedge's middle angle; for the
                // 270-degree wedge above, that angle is 45 degrees, which is the lower right.
                double angle = Math.toRadians(start + sweep / 2);
                // Adding textSize / 3 lowers the baseline so the centre-aligned text sits roughly
                // on that point.
                canvas.drawText(piece.sliceText, cx + (float) (Math.cos(angle) * radius * 0.65),
                        cy + (float) (Math.sin(angle) * radius * 0.65) + textPaint.getTextSize() / 3, textPaint);
            }
            start += sweep;
        }
    }
}
