/*
 * Plain bean holding four strings in two pairs, each a normal value and a selected variant. A
 * no-argument constructor and setters fill them, and nothing here validates or derives one value
 * from another.
 */
package com.alnovo.codehospitality.model.unguarded;

public class MainIcons {

    private String aroundMeIcon;
    private String aroundMeIconSelected;
    private String whatsNewIcon;
    private String whatsNewIconSelected;

    public MainIcons() {
    }

    public String getAroundMeIcon() {
        return aroundMeIcon;
    }

    public String getAroundMeIconSelected() {
        return aroundMeIconSelected;
    }

    public String getWhatsNewIcon() {
        return whatsNewIcon;
    }

    public String getWhatsNewIconSelected() {
        return whatsNewIconSelected;
    }

    public void setAroundMeIcon(String aroundMeIcon) {
        this.aroundMeIcon = aroundMeIcon;
    }

    public void setAroundMeIconSelected(String aroundMeIconSelected) {
        this.aroundMeIconSelected = aroundMeIconSelected;
    }

    public void setWhatsNewIcon(String whatsNewIcon) {
        this.whatsNewIcon = whatsNewIcon;
    }

    public void setWhatsNewIconSelected(String whatsNewIconSelected) {
        this.whatsNewIconSelected = whatsNewIconSelected;
    }
}
