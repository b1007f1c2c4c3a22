/*
 * Makes the back key on the dialog finish the hosting activity; every other key is left to default
 * handling.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogActivityKeyListener implements DialogInterface.OnKeyListener {
    final DialogActivity activity;

    DialogActivityKeyListener(final DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            // Returning true consumes the back event, so the dialog does not also handle it.
            return true;
        }
        return false;
    }
}
