package com.alnovo.codehospitality.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.testing.AppRunner;
import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * What the login-side tests do on screen: the fragment on top of LoginActivity's container, its
 * views, the toolbar's Next button, the texts shown, the last dialog and intents to other apps.
 */
final class Screens {

    private Screens() {
    }

    static LoginActivity login() {
        return (LoginActivity) AppRunner.current();
    }

    static Fragment top() {
        Activity current = AppRunner.current();
        return current instanceof LoginActivity
                ? ((LoginActivity) current).getSupportFragmentManager().findFragmentById(R.id.container) : null;
    }

    /**
     * Runs until a fragment of this type is on top and resumed.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T runUntilTop(Class<T> type) {
        AppRunner.runUntil(() -> type.isInstance(top()) && top().isResumed() && !AppRunner.current().isFinishing());
        return (T) top();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(int id) {
        return (T) AppRunner.current().findViewById(id);
    }

    static void click(int id) {
        View view = view(id);
        if (!view.performClick()) throw new AssertionError("nothing handles a click on " + view);
    }

    /**
     * The toolbar's right button: Next, Finish or Save.
     */
    static void next() {
        click(R.id.ivToolbarRight);
    }

    static void type(int id, String text) {
        EditText field = view(id);
        field.setText(text);
    }

    static String error(int inputId) {
        CharSequence error = ((TextInputLayout) view(inputId)).getError();
        return error == null ? null : error.toString();
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static String string(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    static boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The texts shown in the window, snackbars included.
     */
    static List<String> texts() {
        return AppRunner.visibleTexts(AppRunner.current().getWindow().getDecorView());
    }

    static boolean showsText(int res, Object... args) {
        return texts().contains(string(res, args));
    }

    /**
     * The message of the last dialog shown, or null when none is showing.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Takes the intent of the screen the app has just asked for, before AppRunner follows it (the
     * app's own screens) or drops it (other apps: a browser, a mail app).
     */
    static Intent takeStartedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Answers the camera that the app has just opened with a small photo, as the camera app
     * does when it is given no file to write to.
     */
    static void answerCamera() {
        Activity activity = AppRunner.current();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) throw new AssertionError(request.intent);
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, photo);
    }
}
