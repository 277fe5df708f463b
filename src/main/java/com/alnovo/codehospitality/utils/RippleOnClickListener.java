package com.alnovo.codehospitality.utils;

import android.view.View;

/**
 * A click listener for views with a ripple; subclasses handle the click in onClickListener.
 */
public abstract class RippleOnClickListener implements View.OnClickListener {

    public abstract void onClickListener(View v);

    @Override
    public void onClick(View v) {
        onClickListener(v);
    }
}
