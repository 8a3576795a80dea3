/*
 * An AlertDialog that hosts a ColorSelector. The colour, presets, listener and background colour
 * sit in fields, filled by the setters or by Builder.create, and are handed to the selector only
 * in onCreate, so they must be set before the dialog is first shown. The window is then pinned to
 * the bottom of the screen at full width.
 */
package io.github.pritavio.colorslider;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

public class ColorPickerDialog extends AlertDialog {

    private int[] presetColors;
    private int color;
    private ColorSelector.OnColorChangedListener onColorChangedListener;
    private int backgroundColor;

    public ColorPickerDialog(@NonNull Context context) {
        // The one-argument constructor uses the library's ColorPickerDialog style.
        this(context, R.style.ColorPickerDialog);
        init();
    }

    public ColorPickerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    public ColorPickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {

    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int[] getPresetColors() {
        return presetColors;
    }

    public void setPresetColors(int[] presetColors) {
        this.presetColors = presetColors;
    }

    public ColorSelector.OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public void setOnColorChangedListener(ColorSelector.OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; setContentView below attaches it to the dialog.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.colorpicker_dialog, null, false);
        ColorSelector colorSelector = contentView.findViewById(R.id.color_selector);
        colorSelector.setColor(this.color);
        // A null preset array leaves the selector with no swatches.
        colorSelector.setPresetColors(presetColors);
        colorSelector.setOnColorChangedListener(onColorChangedListener);
        // The cast requires the selector's background, set from colorslider_bg in its constructor,
        // to be a GradientDrawable, so that its fill can be recoloured.
        Drawable background = colorSelector.getBackground();
        ((GradientDrawable)background).setColor(backgroundColor);

        colorSelector.setSlidersBackgroundColor(backgroundColor);
        setContentView(contentView);
        Window window = getWindow();
        // Changing gravity and width on the window attributes makes the dialog span the screen
        // width along the bottom edge.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Collects settings and copies them into a new dialog in create(); a colour that is never set
     * stays 0.
     */
    public static class Builder {
        private Context context;
        private int[] presetColors;
        private int color;
        private ColorSelector.OnColorChangedListener onColorChangedListener;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
            // Defaults to opaque black unless setBackgroundColor is called.
            backgroundColor = Color.parseColor("#000000");
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setPresetColors(int[] presetColors) {
            this.presetColors = presetColors;
            return this;
        }

        public Builder setOnColorChangedListener(ColorSelector.OnColorChangedListener onColorChangedListener) {
            this.onColorChangedListener = onColorChangedListener;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /**
         * Each call builds a separate dialog from the current values, and it always uses the
         * default dialog style.
         */
        public ColorPickerDialog create() {
            ColorPickerDialog dialog = new ColorPickerDialog(context);
            dialog.setColor(color);
            dialog.setPresetColors(presetColors);
            dialog.setOnColorChangedListener(onColorChangedListener);
            dialog.setBackgroundColor(backgroundColor);
            return dialog;
        }
    }
}
