/*
 * Button handler that cancels the dialog. Any OnCancelListener registered on that dialog then runs
 * as well.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;

final class AppListDismissListener implements DialogInterface.OnClickListener {
    final AppListActivity activity;

    AppListDismissListener(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
