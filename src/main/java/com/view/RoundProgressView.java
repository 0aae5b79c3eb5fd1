/*
 * Draws a grey full ring, an orange arc from 12 o'clock sized to progress out of 5, and the
 * progress number centred in the same orange.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled to a score out of 5, with the score in its middle. */
public class RoundProgressView extends View {
    private static final int MAX = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side and its stroke is size/12 but at least 3 px; size 120
        // gives stroke 10 and an oval from 10 to 110, inset so the stroke stays inside.
        float size = Math.min(getWidth(), getHeight()), stroke = Math.max(3f, size / 12f);
        oval.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFDFDFDF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFE8532F);
        // The sweep is clamped at MAX: progress 3 sweeps 216°, 7 fills the whole ring while the
        // text still shows 7.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, MAX) / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(progress), size / 2f, size / 2f + size / 9f, paint);
    }
}
