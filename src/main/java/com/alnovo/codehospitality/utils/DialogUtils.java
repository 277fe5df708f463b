package com.alnovo.codehospitality.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

/**
 * Alert dialogs and snackbars.
 */
public class DialogUtils {

    /**
     * An alert with the message and OK. Nothing when the activity is gone.
     */
    public static void showError(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A snackbar on the activity's content view.
     */
    public static void showInfoSnackbar(Activity activity, int messageResId) {
        if (activity == null) return;
        show(activity, Snackbar.make(activity.findViewById(android.R.id.content), messageResId, Snackbar.LENGTH_LONG));
    }

    /**
     * Material's queue holds a snackbar that waits for the one shown only weakly, so the
     * activity's content view keeps it: a garbage collection meanwhile would drop the message.
     */
    public static void show(Activity activity, Snackbar snackbar) {
        activity.findViewById(android.R.id.content).setTag(snackbar);
        snackbar.show();
    }

    /**
     * A two-button dialog. A title of -1 means none; a null listener just closes the dialog.
     */
    public static void showChoiceDialog(Context context, int titleResId, int messageResId,
                                        DialogInterface.OnClickListener positive,
                                        DialogInterface.OnClickListener negative,
                                        int positiveTextResId, int negativeTextResId) {
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(positiveTextResId, positive)
                .setNegativeButton(negativeTextResId, negative);
        if (titleResId != -1) builder.setTitle(titleResId);
        builder.show();
    }
}
