/*
 * Integer codes for the three pages SettingsWebViewFragment can show.
 */
package com.alnovo.codehospitality.ui.main.settings;

public class SettingsWebViewConstants {
    public static final int CLUB_RULES = 0;
    public static final int CONTACT_CODE = 1;
    public static final int APPLY_JOB_POLICY = 2;
}
