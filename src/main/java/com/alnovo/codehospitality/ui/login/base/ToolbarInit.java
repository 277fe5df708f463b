/*
 * Hook each toolbar fragment implements to configure its toolbar.
 */
package com.alnovo.codehospitality.ui.login.base;

public interface ToolbarInit {
    void initToolbar();
}
