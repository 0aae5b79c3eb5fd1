// Stand-in for Circle-Progress-View (at.grabner.circleprogress): a ring whose arc shows value out of 100.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] barColors = {0xFF1E88E5};
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    /**
     * Jumps to the value at once; the library animates the arc there.
     */
    public void setValueAnimated(float value) {
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    public void setBarColor(int... colors) {
        barColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4f, getWidth() / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFFDFDFDF);
        canvas.drawArc(oval, 0, 360, false, paint);
        // Draws only the first colour; the library blends several.
        paint.setColor(barColors[0]);
        canvas.drawArc(oval, -90, 360f * Math.min(value, 100f) / 100f, false, paint);
    }
}
