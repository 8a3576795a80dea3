package io.github.pritavio.colorslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One HSV channel on a horizontal track: hue in 0..360, saturation and value in 0..100. The
 * channel comes from the slider_channel attribute. The track runs from the left padding to the
 * right padding, so the padding must leave room for the thumb. Example: a touch at the middle of
 * the track gives 180 on the hue slider and 50 on the others.
 */
public class ColorSlider extends View {
    private static final int CHANNEL_HUE = 0;

    private int channel;
    private float value;
    private int color;
    private Paint trackPaint;
    private Paint thumbPaint;
    private RectF trackRect;
    private OnValueChangedListener onValueChangedListener;

    public ColorSlider(Context context) {
        this(context, null);
    }

    public ColorSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorSlider);
        // The enum values 0, 1 and 2 are also the channel's index in an hsv array.
        channel = ta.getInt(R.styleable.ColorSlider_slider_channel, CHANNEL_HUE);
        ta.recycle();

        color = Color.WHITE;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackRect = new RectF();
    }

    private float getMax() {
        return channel == CHANNEL_HUE ? 360.0f : 100.0f;
    }

    /**
     * silent is true when the value comes from a colour being set: then no listener is fired.
     */
    public void setValue(float value, boolean silent) {
        this.value = value;
        invalidate();
        if (!silent && onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(this, value);
        }
    }

    /**
     * The colour the track is drawn from; only its other two channels show on the track.
     */
    public void setColor(int color) {
        this.color = color;
        updateShader();
        invalidate();
    }

    /**
     * The track's colour with this slider's channel set to its value, so the H slider's colour
     * tints the S track and the S slider's colour tints the V track.
     */
    public int getColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[channel] = channel == CHANNEL_HUE ? value : value / 100.0f;
        return Color.HSVToColor(hsv);
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    /**
     * Hue gets the full rainbow; saturation runs from grey to saturated and value from black to
     * full, both at the other channels of color.
     */
    private void updateShader() {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        if (right <= left) {
            return;
        }
        int[] colors;
        if (channel == CHANNEL_HUE) {
            colors = new int[7];
            for (int i = 0; i < colors.length; ++i) {
                colors[i] = Color.HSVToColor(new float[]{i * 60.0f, 1.0f, 1.0f});
            }
        } else {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            colors = new int[2];
            hsv[channel] = 0.0f;
            colors[0] = Color.HSVToColor(hsv);
            hsv[channel] = 1.0f;
            colors[1] = Color.HSVToColor(hsv);
        }
        trackPaint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        float cy = getPaddingTop() + radius;

        // The track is a third of the thumb's height, with round ends.
        float half = radius / 3.0f;
        trackRect.set(left, cy - half, right, cy + half);
        canvas.drawRoundRect(trackRect, half, half, trackPaint);

        float cx = left + (right - left) * value / getMax();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(cx, cy, radius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(radius / 6.0f);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius - radius / 12.0f, thumbPaint);
    }

    /**
     * A touch or drag maps x along the track to a value, clamped to the track's ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float width = getWidth() - getPaddingLeft() - getPaddingRight();
                float fraction = (event.getX() - getPaddingLeft()) / width;
                fraction = Math.max(0.0f, Math.min(1.0f, fraction));
                setValue(fraction * getMax(), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnValueChangedListener {
        void onValueChanged(ColorSlider slider, float value);
    }
}
