/*
 * Button handler that finishes the app-list activity; which button was clicked makes no
 * difference.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;

final class AppListFinishClickListener implements
        DialogInterface.OnClickListener {
    final AppListActivity activity;

    AppListFinishClickListener(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
