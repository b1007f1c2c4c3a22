/*
 * SMS broadcast receiver that handles remote commands and, optionally, SMS notification blocking.
 * Each message is rebuilt from its PDUs. If it starts with the configured keyword and contains the
 * stored passcode, the named apps are appended to the protected list, the protection type is set,
 * and the protection service is started or stopped, with an optional reply to the sender. After
 * that, if the service is running and blocking is enabled, the message is written to the SMS store
 * and the broadcast is aborted.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {

	private Context context;
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	/**
	 * Semicolon-separated package list appended in a single call for the "theft" command. The
	 * result already has the same ';' layout that appendSelectedApp writes.
	 */
	private final String defaultProtectedApps = "com.sec.android.app.controlpanel;com.android.settings;com.android.contacts;com.google.android.apps.maps;com.android.mms;com.sec.android.app.twlauncher;com.google.android.gm;com.google.android.talk;com.cooliris.media;com.sec.android.app.memo;com.android.vending";
	private String lockKeyword;
	/**
	 * Overwritten from preferences on every onReceive, so this initial value is never used for a
	 * decision.
	 */
	private boolean sendAcknowledgement = true;
	private SharedPreferences prefs;

	/**
	 * Detects the service by looking for its fully qualified class name among all running
	 * services. Renaming or moving the service class would silently make this return false.
	 */
	private static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.Quatetro.Apps.PrivacyMasterPremium.PrivacyMasterService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void setServiceState(String state) {
		SharedPreferences prefs = context.getSharedPreferences(prefsFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ServiceState", state);
		editor.commit();
	}

	private void setProtectionType(String type) {
		SharedPreferences prefs = context.getSharedPreferences(prefsFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ProtectionType", type);
		editor.commit();
	}

	/**
	 * Reads and rewrites "SelectedApps", adding the package and a ';'. With "a;" already stored,
	 * adding "b" gives "a;b;". Duplicates are not checked, so repeated commands append the same
	 * package again.
	 */
	private void appendSelectedApp(String packageName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SelectedApps", prefs.getString("SelectedApps", "")
				+ packageName + ";");
		editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String normalizedMsg = "";
		String sender = "";
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean sms_notification_block = prefs.getBoolean(
				"sms_notification_block", false);
		// Get the remote lock keyword.
		lockKeyword = prefs.getString("remote_lock_keyword", "PMPLock");
		sendAcknowledgement = prefs.getBoolean("remote_lock_acknowledgement",
				true);

		if (bundle != null) {
			// ---retrieve the SMS message received---
			Object[] pdus = (Object[]) bundle.get("pdus");
			// pdus is assumed present whenever extras exist; a missing "pdus" key throws
			// NullPointerException here.
			msgs = new SmsMessage[pdus.length];

			// Loop through all PDUs; the sender of the last one is kept and
			// the bodies of the parts are joined.
			for (int i = 0; i < msgs.length; i++) {
				// A long SMS arrives as several PDUs, so the bodies are joined in order to rebuild
				// the full text.
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				sender = msgs[i].getOriginatingAddress();
				normalizedMsg += msgs[i].getMessageBody();
			}

			// Check if the PassCode has already been set..
			SharedPreferences prefs = this.context.getSharedPreferences(
					prefsFileName, Context.MODE_PRIVATE);
			String passcode = prefs.getString("passcode", "");
			// The passcode counts as set when it is longer than 1 char.
			boolean passcodeSet = (passcode.length() > 1);
			// The keyword check ignores case and trims the keyword, but the passcode has to appear
			// with the exact same case. For example, with keyword "PMPLock" and passcode "1234",
			// "pmplock 1234 contacts on" is accepted.
			if (passcodeSet && normalizedMsg.toLowerCase().startsWith(lockKeyword.toLowerCase().trim())
					&& normalizedMsg.contains(passcode)) {
				// Add the apps named in the message to the protected apps.
				if (normalizedMsg.toLowerCase().contains("phone"))
					appendSelectedApp("com.sec.android.app.dialertab");
				if (normalizedMsg.toLowerCase().contains("contacts"))
					appendSelectedApp("com.android.contacts");
				if (normalizedMsg.toLowerCase().contains("settings"))
					appendSelectedApp("com.android.settings");
				if (normalizedMsg.toLowerCase().contains("taskmanager")) {
					appendSelectedApp("com.sec.android.app.controlpanel");
					appendSelectedApp("com.htc.taskmanager");
				}
				if (normalizedMsg.toLowerCase().contains("gmail"))
					appendSelectedApp("com.google.android.gm");
				if (normalizedMsg.toLowerCase().contains("message"))
					appendSelectedApp("com.android.mms");
				if (normalizedMsg.toLowerCase().contains("gallery"))
					appendSelectedApp("com.cooliris.media");
				if (normalizedMsg.toLowerCase().contains("memo"))
					appendSelectedApp("com.sec.android.app.memo");
				if (normalizedMsg.toLowerCase().contains("gtalk"))
					appendSelectedApp("com.google.android.talk");
				if (normalizedMsg.toLowerCase().contains("usb")) {
					appendSelectedApp("com.android.systemui");
					appendSelectedApp("com.htc.android.psclient");
				}
				if (normalizedMsg.toLowerCase().contains("maps")) {
					appendSelectedApp("com.google.android.apps.maps");
				}
				if (normalizedMsg.toLowerCase().contains("theft")) {
					// Appends the whole default list in one call, followed by a ';'.
					appendSelectedApp(defaultProtectedApps);
				}

				// Any command message without "fake" resets the type to Authenticate, even if the
				// user chose Fake-Crash earlier.
				if (normalizedMsg.toLowerCase().contains("fake")) {
					setProtectionType("Fake-Crash");
				} else {
					setProtectionType("Authenticate");
				}

				// Matches "on" only as a whole word, across line breaks as well. "turn on"
				// matches, but "contacts" or "only" do not. It is tested before "off", so a
				// message that has both starts protection.
				if (normalizedMsg.toLowerCase().matches("(?s).*\\bon\\b.*")) {
					Intent i = new Intent(context, PrivacyMasterService.class);
					i.putExtra("pmp_remotecontrol_sms_received", true);
					context.startService(i);
					setServiceState("running");
					if (sendAcknowledgement) {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager
								.sendTextMessage(
										sender,
										null,
										"Privacy Master protection activated successfully",
										null, null);
					}
				} else if (normalizedMsg.toLowerCase().contains("off")) {
					// Service state is stored as "stopped" only if the service was actually
					// running, but the acknowledgement is sent either way.
					if (isServiceRunning(this.context)) {
						Intent i = new Intent(context,
								PrivacyMasterService.class);
						context.stopService(i);
						setServiceState("stopped");
					}
					if (sendAcknowledgement) {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager
								.sendTextMessage(
										sender,
										null,
										"Privacy Master protection deactivated successfully",
										null, null);
					}
				}
			}

			// Runs for every SMS, command or not. With blocking enabled and the service running,
			// the message is copied into the SMS store and other receivers are stopped from seeing
			// the broadcast. Otherwise any earlier abort is cleared.
			if (isServiceRunning(context) && sms_notification_block) {
				// Add the message to the inbox
				try {
					ContentValues values = new ContentValues();
					values.put("address", sender);
					values.put("body", normalizedMsg);
					context.getContentResolver().insert(
							Uri.parse("content://sms"), values);
				} catch (Exception e) {
				}

				abortBroadcast();
			} else {
				clearAbortBroadcast();
			}
		}
	}
}
