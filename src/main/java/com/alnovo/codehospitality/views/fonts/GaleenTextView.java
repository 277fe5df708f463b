package com.alnovo.codehospitality.views.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, in the theme's font.
 */
public class GaleenTextView extends AppCompatTextView {

    public GaleenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
