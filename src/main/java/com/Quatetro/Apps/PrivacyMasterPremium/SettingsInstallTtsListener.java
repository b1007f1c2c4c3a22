/*
 * Preference click handler that starts the text-to-speech install-data action, the same request
 * SettingsDownloadListener sends from a dialog button. It returns true to mark the click as
 * handled.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Intent;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;

final class SettingsInstallTtsListener implements
        Preference.OnPreferenceClickListener {

    final SettingsPreferencesActivity activity;

    SettingsInstallTtsListener(final SettingsPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        activity.startActivity(new Intent(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        return true;
    }

}
