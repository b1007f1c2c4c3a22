/*
 * Sorts AppInfo entries alphabetically by label, ignoring case; compare never uses the stored
 * activity.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import java.util.Comparator;

final class AppLabelComparator implements Comparator<AppInfo> {
    final AppListActivity activity;

    AppLabelComparator(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(final AppInfo app1, final AppInfo app2) {
        // A null label on app1 throws NullPointerException, so every AppInfo handed to a sort
        // needs a label.
        return app1.label.compareToIgnoreCase(app2.label);
    }
}
