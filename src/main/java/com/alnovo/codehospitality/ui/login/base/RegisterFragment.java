/*
 * Base for the form steps of a registration flow, which share a User through the host activity. On
 * view creation it fetches the current user and keeps the root view if it is a ScrollView. It then
 * hooks the enter or done action of the last field and focuses the first field with the keyboard
 * shown. That enter action calls the subclass's goNext: on success the keyboard is hidden,
 * otherwise the form scrolls to its bottom. The keyboard is also hidden on pause.
 */
package com.alnovo.codehospitality.ui.login.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.utils.SystemUtils;

public abstract class RegisterFragment extends BaseToolbarFragment {
    /**
     * Set in onAttach and cleared in onDetach.
     */
    public OnFragmentInteractionListener baseListener;
    public User user;
    /**
     * Null when the root view is not a ScrollView; the scroll helpers then do nothing.
     */
    protected ScrollView scrollView;
    EditText lastClickableEt;

    // Last field of the form; its enter or done action completes the form
    public abstract EditText getLastClickableEt();

    // Called on the enter or done action of the last field
    public abstract boolean goNext();

    // Field that gets focus and the keyboard once the view is created
    public abstract EditText getFirstFocusableEt();

    public void hideKeyboard() {
        SystemUtils.hideKeyboard(this, lastClickableEt);
    }

    /**
     * Returns true, consuming the editor action, only when goNext fails. After a successful goNext
     * it hides the keyboard and returns false, so the action's default handling still runs.
     */
    protected boolean handleEnterAction() {
        if (goNext()) {
            hideKeyboard();
            return false;
        }
        scrollToBottom();
        return true;
    }

    protected void scrollToTop() {
        scrollContentTo(0);
    }

    protected void scrollToBottom() {
        // Guards the getChildAt call below.
        if (scrollView == null) {
            return;
        }
        // Uses the content's height as y; ScrollView clamps it to its own scroll range.
        scrollContentTo(scrollView.getChildAt(0).getHeight());
    }

    protected void scrollContentTo(int y) {
        if (scrollView == null) {
            return;
        }
        scrollView.scrollTo(0, y);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            baseListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard of the last field whenever the fragment leaves the foreground.
        hideKeyboard();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user is fetched from the host on each view creation, so a recreated view sees the
        // host's current user.
        if (baseListener != null)
            user = baseListener.getCurrentUser();
        if (view instanceof ScrollView) {
            scrollView = (ScrollView) view;
        }
        // Must come after the subclass has its views, since getLastClickableEt is read here.
        setLastClickableView();
        // getFirstFocusableEt is called twice, so it must return the same field both times.
        if (getFirstFocusableEt() != null) {
            getFirstFocusableEt().requestFocus();
            SystemUtils.showKeyboard(getActivity());
        }
    }

    public void setLastClickableView() {
        lastClickableEt = getLastClickableEt();

        if (lastClickableEt == null) {
            return;
        }

        // Replaces any editor-action listener the field already had.
        lastClickableEt.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Enter key or IME done action
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                return handleEnterAction();
            }
            return false;
        });
    }

    /**
     * The host supplies the shared User; registerGoPrevious takes a User.
     */
    public interface OnFragmentInteractionListener {
        void registerGoPrevious(User user);

        User getCurrentUser();
    }
}
