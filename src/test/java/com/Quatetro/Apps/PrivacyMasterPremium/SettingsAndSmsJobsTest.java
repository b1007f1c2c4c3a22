/*
 * Drives the settings screen and the SMS remote control through Robolectric, checking stored
 * preferences, started activities and services, sent SMS replies and provider inserts. The
 * settings test feeds the screen's text-to-speech data check a passing and then a failing result,
 * and follows which preferences it enables and what it launches. The SMS test builds raw
 * SMS-DELIVER PDUs with pdu() and wraps them in an ordered SMS_RECEIVED broadcast with
 * receiveSms(). That helper reports whether the app let the broadcast go on to a lower-priority
 * receiver.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import static com.Quatetro.Apps.PrivacyMasterPremium.PasscodeJobsTest.lastStarted;
import static com.Quatetro.Apps.PrivacyMasterPremium.PasscodeJobsTest.prefs;
import static com.Quatetro.Apps.PrivacyMasterPremium.PasscodeJobsTest.setPasscode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 10 and 17: the settings screen and SMS remote control. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndSmsJobsTest {

    /**
     * Robolectric gives each test a fresh Application, so receivers and started services do not
     * carry over between tests.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsFollowTheVoiceDataCheck() {
        SettingsPreferencesActivity screen = Robolectric.setupActivity(SettingsPreferencesActivity.class);
        // Setting up the activity has already stored these defaults; autorun is read with default
        // true, so false proves a stored value.
        assertEquals("PMPLock", PasscodeJobsTest.settings().getString("remote_lock_keyword", null));
        assertFalse(PasscodeJobsTest.settings().getBoolean("autorun", true));
        // Creating the screen starts the voice-data check for a result, and the same intent is
        // replayed below with each outcome.
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        Preference voice = screen.findPreference("voice");
        Preference install = screen.findPreference("installTTS");
        Preference configure = screen.findPreference("configureTTS");

        shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertTrue(voice.isEnabled());
        assertTrue(configure.isEnabled());
        assertFalse(install.isEnabled());
        assertNull(ShadowDialog.getLatestDialog());

        // A failing result flips all three preferences and raises a dialog whose positive button
        // starts the data install.
        shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertFalse(voice.isEnabled());
        assertFalse(configure.isEnabled());
        assertTrue(install.isEnabled());
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        AppListJobsTest.click(missing, DialogInterface.BUTTON_POSITIVE);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, lastStarted());

        install.getOnPreferenceClickListener().onPreferenceClick(install);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, lastStarted());
        configure.getOnPreferenceClickListener().onPreferenceClick(configure);
        assertEquals("com.android.settings.TTS_SETTINGS", lastStarted());
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, national sender, 7-bit text. */
    static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not octets.
        out.write(sender.length());
        out.write(0x81);
        // Digits go in as swapped semi-octet pairs, with F padding an odd count: 5551234 gives
        // 0x55, 0x15, 0x32, 0xF4.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (sender.charAt(i) - '0'));
        }
        // Protocol identifier 0, then data coding scheme 0, which selects the default 7-bit
        // alphabet.
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // User data length counts characters (septets), not packed octets.
        out.write(body.length());
        int bits = 0;
        int pending = 0;
        // Each character's low seven bits go above the bits already pending, and whole octets are
        // flushed low byte first; for PMP the output is 0xD0, 0x26, 0x14.
        for (char c : body.toCharArray()) {
            pending |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                out.write(pending & 0xFF);
                pending >>= 8;
            }
        }
        // Leftover bits short of a full octet still take one final byte.
        if (bits > 0) {
            out.write(pending);
        }
        return out.toByteArray();
    }

    /** Sends the SMS, a PDU a part, ordered as Android does; says whether a later receiver got it. */
    boolean receiveSms(String... parts) {
        final boolean[] passedOn = {false};
        IntentFilter later = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 0 places this receiver late in the ordered broadcast, so it hears the message
        // only if no higher-priority receiver aborted it.
        later.setPriority(0);
        BroadcastReceiver inbox = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn[0] = true;
            }
        };
        app.registerReceiver(inbox, later);
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Every part comes from the same sender, and the app reads the parts as one message,
            // as the contacts off case below shows.
            pdus[i] = pdu("5551234", parts[i]);
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus);
        app.sendOrderedBroadcast(sms, null);
        // The ordered broadcast is delivered only once the main looper runs.
        ShadowLooper.idleMainLooper();
        app.unregisterReceiver(inbox);
        return passedOn[0];
    }

    @Test
    public void smsRemoteControl() throws Exception {
        // Without a passcode set, a keyword message selects no apps and starts no service.
        receiveSms("PMPLock on settings");
        assertEquals("", prefs().getString("SelectedApps", ""));
        assertNull(shadowOf(app).getNextStartedService());

        setPasscode();
        receiveSms("PMPLock on settings");
        assertNull(shadowOf(app).getNextStartedService());
        // Keyword, passcode, on, app names, then a protection word: settings and gmail map to
        // package names, fake maps to Fake-Crash, and the sender gets a confirmation SMS.
        assertTrue(receiveSms("PMPLock 1234 on settings gmail fake"));
        assertEquals("com.android.settings;com.google.android.gm;", prefs().getString("SelectedApps", null));
        assertEquals("Fake-Crash", prefs().getString("ProtectionType", null));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("pmp_remotecontrol_sms_received", false));
        assertEquals("running", prefs().getString("ServiceState", null));
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Privacy Master protection activated successfully",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        ProtectionJobsTest.serviceIsRunning(app);
        // From here the app aborts the broadcast and sends no reply, as the asserts below show.
        PasscodeJobsTest.settings().edit().putBoolean("sms_notification_block", true)
                .putBoolean("remote_lock_acknowledgement", false).commit();
        // The keyword matches in any letter case, and the two PDUs join into one body.
        assertFalse(receiveSms("pmplock 1234 contacts", " off"));
        // An aborted message is written to the SMS provider by the app itself, which needs
        // WRITE_SMS in the manifest.
        assertEquals("pmplock 1234 contacts off", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("body"));
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.WRITE_SMS"));
        // Off sets the protection type back to Authenticate and stops the service.
        assertEquals("Authenticate", prefs().getString("ProtectionType", null));
        assertEquals(PrivacyMasterService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("stopped", prefs().getString("ServiceState", null));
        // The last sent text is still the earlier reply, so no acknowledgement went out.
        assertEquals("Privacy Master protection activated successfully",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }
}
