/*
 * Settings screen built from the settingsprefs XML. onCreate launches a text-to-speech data check
 * and registers click handlers for installing and configuring speech. onActivityResult enables the
 * voice-related preferences when speech data exists. When it does not, it disables them, enables
 * the install option and offers a download dialog.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

public class SettingsPreferencesActivity extends PreferenceActivity implements
        TextToSpeech.OnInitListener {

    private SharedPreferences prefs;

    /**
     * Never read in this class; only the default preferences are loaded.
     */
    private final String prefsFileName = "PrivacyMasterPrefsFileName";

    private SharedPreferences contextPrefs;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // 83 is the request code passed to startActivityForResult in onCreate, so the two values
        // have to stay equal.
        if (requestCode == 83) {
            // Any result other than the pass code, including a cancelled check, is treated as
            // missing speech data.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // Audio data exists so enable the preferences.
                getPreferenceScreen().findPreference("voice").setEnabled(true);
                getPreferenceScreen()
                        .findPreference("configureTTS")
                        .setEnabled(true);
                getPreferenceScreen().findPreference("installTTS").setEnabled(
                        false);
            } else {
                // Audio data doesn't exist, so disable settings and give the
                // option to download or to do it later.
                getPreferenceScreen().findPreference("voice").setEnabled(false);
                getPreferenceScreen().findPreference("configureTTS").setEnabled(
                        false);
                getPreferenceScreen().findPreference("installTTS").setEnabled(
                        true);
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                // The dialog cannot be cancelled, so the user has to pick Download or Later.
                builder.setMessage(
                        "To use Voice Alerts please download the Text-To-Speech Data")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Text-To-Speech Data Not Available")
                        .setCancelable(false)
                        .setPositiveButton("Download",
                                new SettingsDownloadListener(this))
                        .setNegativeButton("Later",
                                new SettingsDismissListener(this));
                builder.create().show();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // The preferences have to be loaded before the findPreference calls below, or those calls
        // return null and throw.
        addPreferencesFromResource(R.xml.settingsprefs);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both calls return default preferences: one for the activity, one for the application
        // context.
        contextPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        final Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The result arrives later in onActivityResult with request code 83; until then the voice
        // preferences keep their XML state.
        startActivityForResult(checkIntent, 83);
        findPreference("installTTS").setOnPreferenceClickListener(
                new SettingsInstallTtsListener(this));
        findPreference("configureTTS").setOnPreferenceClickListener(
                new SettingsConfigureTtsListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onInit(final int status) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
