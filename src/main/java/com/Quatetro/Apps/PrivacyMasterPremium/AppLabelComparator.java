package com.Quatetro.Apps.PrivacyMasterPremium;

import java.util.Comparator;

final class AppLabelComparator implements Comparator {
    final AppListActivity activity;

    AppLabelComparator(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
        final AppInfo app1 = (AppInfo) arg0;
        final AppInfo app2 = (AppInfo) arg1;
        return app1.label.compareToIgnoreCase(app2.label);
    }
}
