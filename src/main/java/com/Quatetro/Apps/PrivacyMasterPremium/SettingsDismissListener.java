/*
 * Button handler that cancels the dialog it belongs to, used for the "Later" choice in the missing
 * speech-data prompt.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;

final class SettingsDismissListener implements DialogInterface.OnClickListener {

    final SettingsPreferencesActivity activity;

    SettingsDismissListener(final SettingsPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }

}
