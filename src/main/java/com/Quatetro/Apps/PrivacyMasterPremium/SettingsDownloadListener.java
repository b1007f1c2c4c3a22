/*
 * Dialog button handler that asks the platform's text-to-speech engine to install its voice data.
 * The dialog and button id are ignored, so the same action runs for whichever button it is
 * attached to.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

final class SettingsDownloadListener implements DialogInterface.OnClickListener {

    final SettingsPreferencesActivity activity;

    SettingsDownloadListener(final SettingsPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        activity.startActivity(new Intent(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
    }

}
