// Stand-in for VoiceLineView: a horizontal wave line whose height follows the last volume set.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0, 150, 136));
    }

    /** volume: the recorder's level in dB (0..100); the line's amplitude grows with it. */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        phase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        float amplitude = (getHeight() / 2f - paint.getStrokeWidth()) * volume / MAX_VOLUME;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 1; x <= w; x += 2) {
            double t = (double) x / w;
            double envelope = Math.sin(Math.PI * t);
            path.lineTo(x, (float) (mid + amplitude * envelope * Math.sin(4 * Math.PI * t + phase)));
        }
        canvas.drawPath(path, paint);
    }
}
