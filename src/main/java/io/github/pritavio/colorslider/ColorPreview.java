package io.github.pritavio.colorslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one colour as a filled bar with round ends, inside the padding.
 */
public class ColorPreview extends View {
    private Paint paint;
    private RectF rect;

    public ColorPreview(Context context) {
        this(context, null);
    }

    public ColorPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = rect.height() / 2.0f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
