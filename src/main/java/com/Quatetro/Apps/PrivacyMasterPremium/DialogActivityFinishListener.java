/*
 * Dialog button handler that finishes the hosting DialogActivity whichever button is pressed.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;

final class DialogActivityFinishListener implements
        DialogInterface.OnClickListener {
    final DialogActivity activity;

    DialogActivityFinishListener(final DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        activity.finish();
    }
}
