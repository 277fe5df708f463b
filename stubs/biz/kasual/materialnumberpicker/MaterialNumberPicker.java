// Stand-in for the MaterialNumberPicker library: an android.widget.NumberPicker whose Builder applies range, value, colours, text size, wrap and focusability.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    /** Values not given keep NumberPicker's own. The text size is in sp. */
    public static class Builder {
        private final Context context;
        private Integer minValue;
        private Integer maxValue;
        private Integer defaultValue;
        private Integer backgroundColor;
        private Integer separatorColor;
        private Integer textColor;
        private Integer textSize;
        private Boolean focusability;
        private Boolean wrapSelectorWheel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int value) {
            minValue = value;
            return this;
        }

        public Builder maxValue(int value) {
            maxValue = value;
            return this;
        }

        public Builder defaultValue(int value) {
            defaultValue = value;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder separatorColor(int color) {
            separatorColor = color;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder textSize(int sp) {
            textSize = sp;
            return this;
        }

        public Builder enableFocusability(boolean enabled) {
            focusability = enabled;
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            wrapSelectorWheel = wrap;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(context);
            if (minValue != null) picker.setMinValue(minValue);
            if (maxValue != null) picker.setMaxValue(maxValue);
            if (defaultValue != null) picker.setValue(defaultValue);
            if (backgroundColor != null) picker.setBackgroundColor(backgroundColor);
            if (separatorColor != null) picker.applySeparatorColor(separatorColor);
            if (textColor != null) picker.applyTextColor(textColor);
            if (textSize != null) picker.applyTextSize(textSize);
            if (focusability != null) {
                // Without focusability the number cannot be typed, only scrolled.
                picker.setDescendantFocusability(focusability
                        ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
            }
            // Set after the range, which NumberPicker checks when wrapping.
            if (wrapSelectorWheel != null) picker.setWrapSelectorWheel(wrapSelectorWheel);
            return picker;
        }
    }

    private void applyTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
        } else {
            EditText input = findInput();
            if (input != null) input.setTextColor(color);
        }
    }

    private void applyTextSize(int sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(px);
        } else {
            EditText input = findInput();
            if (input != null) input.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** NumberPicker has no public setter for its divider, so its drawable field is set if found. */
    private void applySeparatorColor(int color) {
        try {
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(this, new ColorDrawable(color));
            invalidate();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // The default divider stays.
        }
    }

    private EditText findInput() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
        }
        return null;
    }
}
