package com.alnovo.codehospitality.views.fonts;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.alnovo.codehospitality.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * The app's text field, in the theme's font.
 */
public class GaleenTextInputEditTextView extends TextInputEditText {

    public GaleenTextInputEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a hidden password or hides a shown one, and labels the toggle for the field's new
     * state, so several fields can share one label.
     */
    public static void showHidePass(EditText field, TextView label) {
        boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
        field.setTransformationMethod(hidden ? null : PasswordTransformationMethod.getInstance());
        field.setSelection(field.getText().length());
        if (label != null) label.setText(hidden ? R.string.hide_password : R.string.show_password);
    }
}
