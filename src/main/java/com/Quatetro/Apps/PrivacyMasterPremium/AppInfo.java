/*
 * Mutable holder for one installed app in the protection list: package name, display label,
 * category text, icon, and whether the user has checked it for protection.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.graphics.drawable.Drawable;

public final class AppInfo {

    public String category;
    public Drawable icon;
    public String label;
    public String packageName;
    /**
     * Flipped by AppRowCheckedListener when the row's checkbox changes. AppListAdapter reads it to
     * redraw the checkbox and to build the selected-package string.
     */
    public boolean selected;

    public AppInfo(final String packageName, final String label,
            final String category, final Drawable icon, final boolean selected) {
        this.packageName = packageName;
        this.label = label;
        this.category = category;
        this.icon = icon;
        this.selected = selected;
    }
}
