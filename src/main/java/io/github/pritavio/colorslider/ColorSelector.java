/*
 * An HSV colour picker made of hue, saturation and value sliders, a preview and a row of preset
 * swatches. The hsv array holds the current colour. Each slider listener writes one component,
 * passes the slider colour down the chain from h to s to v, and calls onHSVChanged, which
 * recomputes color, refreshes the preview and swatch selection, and notifies the listener.
 * setColor works the other way, converting a colour to hsv and pushing it into the sliders through
 * updateViews. Preset swatches are rebuilt whenever setPresetColors is called.
 */
package io.github.pritavio.colorslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ColorSelector extends LinearLayout {
    private ColorSlider hSlider;
    private ColorSlider sSlider;
    private ColorSlider vSlider;
    private ColorPreview preview;
    private LinearLayout presetColorContainer;
    private OnColorChangedListener onColorChangedListener;
    private int color;
    private int[] presetColors;
    private float[] hsv;

    public ColorSelector(Context context) {
        this(context, null);
    }

    public ColorSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.colorslider_group, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorSelector);
        // Falls back to white when the layout gives no selector_color attribute.
        color = ta.getColor(R.styleable.ColorSelector_selector_color, Color.WHITE);
        ta.recycle();

        setBackgroundResource(R.drawable.colorslider_bg);

        hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hSlider = findViewById(R.id.colorslider_h);
        sSlider = findViewById(R.id.colorslider_s);
        vSlider = findViewById(R.id.colorslider_v);
        preview = findViewById(R.id.preview);
        presetColorContainer = findViewById(R.id.preset_color_container);

        hSlider.setOnValueChangedListener(new ColorSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(ColorSlider slider, float value) {
                // Hue is stored as the slider gives it, in the degrees that Color.HSVToColor
                // expects.
                hsv[0] = value;
                sSlider.setColor(hSlider.getColor());
                vSlider.setColor(sSlider.getColor());

                onHSVChanged();
            }
        });

        sSlider.setOnValueChangedListener(new ColorSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(ColorSlider slider, float value) {
                // The saturation and value sliders work on a 0 to 100 scale, so a slider value of
                // 50 becomes 0.5.
                hsv[1] = value / 100.0f;
                vSlider.setColor(sSlider.getColor());

                onHSVChanged();
            }
        });

        vSlider.setOnValueChangedListener(new ColorSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(ColorSlider slider, float value) {
                hsv[2] = value / 100.0f;

                onHSVChanged();
            }
        });

        updateViews();
        // presetColors is still null here, so this only empties the container.
        setupPresetColors();
    }

    private void setupPresetColors() {
        // Old swatches are removed first, so repeated calls never stack rows.
        presetColorContainer.removeAllViews();
        if (presetColors != null) {
            for (int i = 0; i < presetColors.length; ++i) {
                ColorView colorView = (ColorView) LayoutInflater.from(getContext()).inflate(R.layout.colorview, presetColorContainer, false);
                colorView.setColor(presetColors[i]);
                presetColorContainer.addView(colorView);
                // A swatch starts selected only when its int colour equals the current colour
                // exactly.
                if (color == presetColors[i]) {
                    colorView.setSelected(true);
                } else {
                    colorView.setSelected(false);
                }
                colorView.setClickable(true);
                colorView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the swatch that is already selected does nothing and fires no
                        // callback.
                        if (!v.isSelected()) {
                            onClickColorView((ColorView) v);
                        }
                    }
                });
            }
        }
    }

    private void onClickColorView(ColorView colorView) {
        // setColor moves the sliders and preview to the swatch colour before the selection is
        // swapped.
        setColor(colorView.getColor());
        for (int i = 0; i < presetColorContainer.getChildCount(); ++i) {
            if (presetColorContainer.getChildAt(i) instanceof ColorView) {
                ColorView child = (ColorView) presetColorContainer.getChildAt(i);
                if (child.isSelected()) {
                    child.setSelected(false);
                    // Stops after the first selected swatch it finds.
                    break;
                }
            }
        }
        colorView.setSelected(true);
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color);
        }
    }

    private void updateViews() {
        hSlider.setValue(hsv[0], true);
        // Saturation and value are scaled back to the sliders' 0 to 100 range.
        sSlider.setValue(hsv[1] * 100.0f, true);
        vSlider.setValue(hsv[2] * 100.0f, true);
        hSlider.setColor(color);
        sSlider.setColor(hSlider.getColor());
        vSlider.setColor(sSlider.getColor());
        // The preview shows the colour rebuilt from hsv, not the stored int.
        preview.setColor(getColor());
    }

    private void onHSVChanged() {
        color = Color.HSVToColor(hsv);
        preview.setColor(color);

        for (int i = 0; i < presetColorContainer.getChildCount(); ++i) {
            if (presetColorContainer.getChildAt(i) instanceof ColorView) {
                ColorView child = (ColorView) presetColorContainer.getChildAt(i);
                // Selection follows exact equality, so dragging a slider off a preset's colour
                // clears its highlight.
                child.setSelected(child.getColor() == color);
            }
        }
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color);
        }
    }

    public float[] getHsv() {
        // Returns the live array, so writes to it change the selector's state without refreshing
        // any view.
        return hsv;
    }

    public int getColor() {
        // Recomputed from hsv on each call instead of returning the color field.
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        this.color = color;
        // Writes into the existing hsv array, so callers already holding it from getHsv see the
        // new values.
        Color.colorToHSV(color, this.hsv);
        updateViews();
    }

    public int[] getPresetColors() {
        return presetColors;
    }

    public void setPresetColors(int[] presetColors) {
        this.presetColors = presetColors;
        setupPresetColors();
    }

    public void setSlidersBackgroundColor(int color) {
        hSlider.setBackgroundColor(color);
        sSlider.setBackgroundColor(color);
        vSlider.setBackgroundColor(color);
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
