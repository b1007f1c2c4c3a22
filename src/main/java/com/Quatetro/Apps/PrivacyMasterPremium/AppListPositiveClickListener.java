/*
 * Handles the positive button of the app list's licence dialogs. Built with retry set, it asks the
 * activity to check the licence again; otherwise it opens the store page of the app's own package.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AppListPositiveClickListener implements
        DialogInterface.OnClickListener {
    final AppListActivity activity;
    final boolean retry;

    AppListPositiveClickListener(final AppListActivity activity,
            final boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (retry) {
            activity.checkLicense();
        } else {
            // The link is built from the activity's package name, so it always points at whatever
            // package the app runs as.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + activity.getPackageName())));
        }
    }
}
