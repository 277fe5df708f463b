/*
 * Keeps a fragment's toolbar configuration and pushes it to the host activity, which must
 * implement ToolbarEvents. Subclasses fill the fields in initToolbar, which onViewCreated calls
 * just before updateToolbar sends them all in one setToolbar call. setToolbar does the same later,
 * for changes made after the view exists. showToolbar works as a three-state Boolean. It starts
 * null, hideToolbar sets it to null or false, and both initToolbar overloads set it to true.
 * setTitleOnly changes only the title without resending anything else.
 */
package com.alnovo.codehospitality.ui.login.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.ui.base.BaseFragment;

public abstract class BaseToolbarFragment extends BaseFragment implements ToolbarInit {

    private ToolbarEvents mToolbarListener;
    /**
     * Null at first. hideToolbar(true) gives null, hideToolbar(false) gives false, and either
     * initToolbar overload gives true.
     */
    private Boolean showToolbar;
    private boolean visibleLeft;
    private boolean visibleRight;
    private String title;
    private View.OnClickListener leftClick;
    private View.OnClickListener rightClick;
    private String rightButtonText = null;
    private String leftButtonText = null;
    /**
     * Backgrounds and text colors start at -1, and only the longer initToolbar overload changes
     * them.
     */
    private int leftButtonBkg = -1, rightButtonBkg = -1;
    private int leftButtonTextColor = -1, rightButtonTextColor = -1;

    public interface ToolbarEvents {
        void setToolbar(Boolean showToolbar, boolean left, boolean right, String text, View.OnClickListener leftClick,
                        View.OnClickListener rightClick, String textRight, String textLeft, int rightButtonBkg,
                        int leftButtonBkg, int rightButtonTextColor, int leftButtonTextColor);

        void setTitle(String text);
    }

    /**
     * Sends nothing while detached, because mToolbarListener is null then.
     */
    private void updateToolbar() {
        if (mToolbarListener != null) {
            mToolbarListener.setToolbar(showToolbar, visibleLeft, visibleRight, title, leftClick, rightClick,
                    rightButtonText, leftButtonText, rightButtonBkg, leftButtonBkg,
                    rightButtonTextColor, leftButtonTextColor);
        }
    }

    /**
     * Leaves button texts, backgrounds and colors as they were. Values from an earlier longer call
     * or from setRightButtonText therefore carry over.
     */
    public void initToolbar(boolean left, boolean right, String text, View.OnClickListener leftClick,
                            View.OnClickListener rightClick) {
        showToolbar = true;
        visibleLeft = left;
        visibleRight = right;
        title = text;
        this.leftClick = leftClick;
        this.rightClick = rightClick;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarEvents) {
            mToolbarListener = (ToolbarEvents) context;
        } else {
            throw new RuntimeException(context + " must implement ToolbarEvents");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that later updateToolbar or setTitleOnly calls do nothing.
        mToolbarListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass hook has to run first so that updateToolbar sends its values.
        initToolbar();
        updateToolbar();
    }

    public void setToolbar(boolean left, boolean right, String text, View.OnClickListener leftClick,
                           View.OnClickListener rightClick, String textRight, String textLeft,
                           int rightButtonBkg, int leftButtonBkg, int rightButtonTextColor, int leftButtonTextColor) {
        // Stores the values and sends them at once, whereas initToolbar only stores them.
        initToolbar(left, right, text, leftClick, rightClick, textRight, textLeft,
                rightButtonBkg, leftButtonBkg, rightButtonTextColor, leftButtonTextColor);
        updateToolbar();
    }

    public void initToolbar(boolean left, boolean right, String text, View.OnClickListener leftClick,
                            View.OnClickListener rightClick, String textRight, String textLeft,
                            int rightButtonBkg, int leftButtonBkg, int rightButtonTextColor, int leftButtonTextColor) {
        showToolbar = true;
        visibleLeft = left;
        visibleRight = right;
        title = text;
        this.leftClick = leftClick;
        this.rightClick = rightClick;
        this.rightButtonBkg = rightButtonBkg;
        this.rightButtonText = textRight;
        this.leftButtonBkg = leftButtonBkg;
        this.leftButtonText = textLeft;
        this.leftButtonTextColor = leftButtonTextColor;
        this.rightButtonTextColor = rightButtonTextColor;
    }

    public void hideToolbar(boolean completely) {
        // For example, hideToolbar(true) stores null and hideToolbar(false) stores false.
        showToolbar = completely ? null : false;
    }

    /**
     * The text is only stored; it reaches the toolbar on the next updateToolbar, from
     * onViewCreated or setToolbar.
     */
    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public void setTitleOnly(String title) {
        if (mToolbarListener != null) {
            mToolbarListener.setTitle(title);
        }
    }
}
