package com.alnovo.codehospitality.model.unguarded;

import android.view.View;

/**
 * Toolbar view status definition.
 */
public class ToolbarStatus extends BaseViewGroupStatus{

    /**
     * Wheter the toolbar's left button is visible.
     */
    private boolean visibleLeft;
    /**
     * Resource of the left button.
     */
    private int resLeft;
    /**
     * Onclick for left button.
     */
    private View.OnClickListener leftClick;

    /**
     * Wheter the toolbar's right1 button is visible.
     */
    private boolean visibleRight1;
    /**
     * Resource of the right1 button.
     */
    private int resRight1;
    /**
     * Onclick for right1 button.
     */
    private View.OnClickListener right1Click;

    /**
     * Wheter the toolbar's right2 button is visible.
     */
    private boolean visibleRight2;
    /**
     * Resource of the right2 button.
     */
    private int resRight2;
    /**
     * Onclick for right2 button.
     */
    private View.OnClickListener right2Click;

    /**
     * Wheter the toolbar's spinner is visible.
     */
    private boolean visibleSpinner;

    /**
     * Title to be shown on the toolbar's center.
     */
    private String title;

    /**
     * Starts false, so a toolbar is not in jobs mode unless setJobs(true) is called.
     */
    private boolean isJobs=false;


    /**
     * Resource ids and listeners stay 0 or null until set. Android never assigns 0 as a resource
     * id.
     */
    public View.OnClickListener getLeftClick() {
        return leftClick;
    }

    public int getResLeft() {
        return resLeft;
    }

    public int getResRight2() {
        return resRight2;
    }

    public View.OnClickListener getRight1Click() {
        return right1Click;
    }

    public View.OnClickListener getRight2Click() {
        return right2Click;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisibleLeft() {
        return visibleLeft;
    }

    public boolean isVisibleRight1() {
        return visibleRight1;
    }

    public boolean isVisibleRight2() {
        return visibleRight2;
    }

    public boolean isVisibleSpinner() {
        return visibleSpinner;
    }

    public ToolbarStatus setJobs(boolean jobs) {
        isJobs = jobs;
        return this;
    }

    public boolean isJobs() {
        return isJobs;
    }

    /**
     * This object holds strong references to the listeners, so anything they reference stays
     * reachable as long as this status does.
     */
    public ToolbarStatus setLeftClick(View.OnClickListener leftClick) {
        this.leftClick = leftClick;
        return this;
    }

    public ToolbarStatus setResLeft(int resLeft) {
        this.resLeft = resLeft;
        return this;
    }

    public ToolbarStatus setResRight2(int resRight2) {
        this.resRight2 = resRight2;
        return this;
    }

    public ToolbarStatus setRight1Click(View.OnClickListener right1Click) {
        this.right1Click = right1Click;
        return this;
    }

    public ToolbarStatus setRight2Click(View.OnClickListener right2Click) {
        this.right2Click = right2Click;
        return this;
    }

    /**
     * The Boolean is passed unchanged to the base class; this override only makes chaining return
     * ToolbarStatus.
     */
    public ToolbarStatus setShowToolbar(Boolean showToolbar){
        super.setShowView(showToolbar);
        return this;
    }

    public ToolbarStatus setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Visibility flags default to false. Each one is independent of its resource id and listener,
     * so a visible button with no resource id set still has id 0.
     */
    public ToolbarStatus setVisibleLeft(boolean visibleLeft) {
        this.visibleLeft = visibleLeft;
        return this;
    }

    public ToolbarStatus setVisibleRight1(boolean visibleRight1) {
        this.visibleRight1 = visibleRight1;
        return this;
    }

    public ToolbarStatus setVisibleRight2(boolean visibleRight2) {
        this.visibleRight2 = visibleRight2;
        return this;
    }

    public ToolbarStatus setVisibleSpinner(boolean visibleSpinner) {
        this.visibleSpinner = visibleSpinner;
        return this;
    }
}
