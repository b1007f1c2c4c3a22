/*
 * Opens the system text-to-speech settings screen through its settings action when the preference
 * is clicked. It returns true so the click counts as handled.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Intent;
import android.preference.Preference;

final class SettingsConfigureTtsListener implements
        Preference.OnPreferenceClickListener {

    final SettingsPreferencesActivity activity;

    SettingsConfigureTtsListener(final SettingsPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        activity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
        return true;
    }

}
