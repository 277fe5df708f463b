package com.alnovo.codehospitality.utils;

import android.app.Activity;
import android.util.Patterns;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Form field checks. Each sets the error message on the field's layout, or clears it, and returns
 * whether the field is valid. The last argument, requestFocus, moves the focus to an invalid
 * field; the live checks in text watchers pass false so typing is not disturbed, and the forms
 * without it focus the field.
 */
public class EtValidator {

    private static boolean check(boolean valid, EditText field, TextInputLayout layout, String errorMsg, boolean requestFocus) {
        if (layout != null) layout.setError(valid ? null : errorMsg);
        if (!valid && requestFocus && field != null) field.requestFocus();
        return valid;
    }

    public static boolean isNotEmptyField(Activity activity, EditText field, TextInputLayout layout, String value, String errorMsg) {
        return isNotEmptyField(activity, field, layout, value, errorMsg, true);
    }

    public static boolean isNotEmptyField(Activity activity, EditText field, TextInputLayout layout, String value, String errorMsg, boolean requestFocus) {
        return check(value != null && value.trim().length() > 0, field, layout, errorMsg, requestFocus);
    }

    public static boolean isValidEmail(Activity activity, EditText field, TextInputLayout layout, String value, String errorMsg) {
        return isValidEmail(activity, field, layout, value, errorMsg, true);
    }

    public static boolean isValidEmail(Activity activity, EditText field, TextInputLayout layout, String value, String errorMsg, boolean requestFocus) {
        return check(value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches(), field, layout, errorMsg, requestFocus);
    }

    /**
     * At least 8 characters, with a letter and a digit.
     */
    public static boolean isValidPassword(Activity activity, EditText field, TextInputLayout layout, String value, String errorMsg) {
        return isValidPassword(activity, field, layout, value, errorMsg, true);
    }

    public static boolean isValidPassword(Activity activity, EditText field, TextInputLayout layout, String value, String errorMsg, boolean requestFocus) {
        boolean valid = value != null && value.length() >= 8 && value.matches(".*[a-zA-Z].*") && value.matches(".*[0-9].*");
        return check(valid, field, layout, errorMsg, requestFocus);
    }

    /**
     * The field's own text: digits, spaces, +, - and brackets, with at least 7 digits.
     */
    public static boolean isValidPhone(Activity activity, EditText field, TextInputLayout layout, String errorMsg, boolean requestFocus) {
        String value = field.getText() != null ? field.getText().toString().trim() : "";
        boolean valid = value.matches("[0-9 +\\-()]+") && value.replaceAll("[^0-9]", "").length() >= 7;
        return check(valid, field, layout, errorMsg, requestFocus);
    }

    /**
     * The field's text must equal the other value; a null other value never matches.
     */
    public static boolean confirmSame(Activity activity, EditText field, TextInputLayout layout, String otherValue, String errorMsg) {
        return confirmSame(activity, field, layout, otherValue, errorMsg, true);
    }

    public static boolean confirmSame(Activity activity, EditText field, TextInputLayout layout, String otherValue, String errorMsg, boolean requestFocus) {
        String value = field.getText() != null ? field.getText().toString() : null;
        return check(otherValue != null && otherValue.equals(value), field, layout, errorMsg, requestFocus);
    }
}
