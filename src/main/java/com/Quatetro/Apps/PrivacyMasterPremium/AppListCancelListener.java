/*
 * When the dialog is cancelled, including through back or dialog.cancel(), the dialog is closed
 * and the owning app-list activity is finished.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;

final class AppListCancelListener implements DialogInterface.OnCancelListener {
    final AppListActivity activity;

    AppListCancelListener(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.finish();
    }
}
