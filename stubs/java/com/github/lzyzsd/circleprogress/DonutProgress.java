// Replacement for the circle-progress library's donut view (not served by any registry here); not that library.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring: a grey background ring, an arc for the progress out of 100, and the percent in the middle. */
public class DonutProgress extends View {
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        oval.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
                (getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFCCCCCC);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF00897B);
        canvas.drawArc(oval, -90, Math.min(progress, 100) * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF00695C);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText((int) progress + "%", getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
