package com.alnovo.codehospitality.views.fonts;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The app's text input layout, in the theme's font.
 */
public class GaleenTextInputLayout extends TextInputLayout {

    public GaleenTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
