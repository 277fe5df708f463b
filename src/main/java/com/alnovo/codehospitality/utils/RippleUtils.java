package com.alnovo.codehospitality.utils;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;

/**
 * Touch feedback: the platform's selectable-item ripple, drawn over the view (API 23+) or, on
 * older versions, as the background of a view that has none.
 */
public class RippleUtils {

    private static View setRipple(View view, int attr) {
        if (view == null) return null;
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(attr, value, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForeground(view.getContext().getDrawable(value.resourceId));
        } else if (view.getBackground() == null) {
            view.setBackgroundResource(value.resourceId);
        }
        return view;
    }

    public static void setRippleEffect(View view) {
        setRipple(view, android.R.attr.selectableItemBackground);
    }

    public static void setRippleEffectSquare(View view) {
        setRipple(view, android.R.attr.selectableItemBackground);
    }

    public static void setRippleEffectCircle(View view) {
        setRipple(view, android.R.attr.selectableItemBackgroundBorderless);
    }

    /**
     * Returns the view to show or hide with the ripple: the view itself.
     */
    public static View setRippleEffectCircleInAdapter(View view) {
        return setRipple(view, android.R.attr.selectableItemBackgroundBorderless);
    }

    public static View setRippleEffectSquareInAdapter(View view) {
        return setRipple(view, android.R.attr.selectableItemBackground);
    }
}
