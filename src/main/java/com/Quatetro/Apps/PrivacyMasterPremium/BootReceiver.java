/*
 * On boot completion, starts PrivacyMasterService when the "autorun" default preference is on.
 * Before starting it, records "running" under "ServiceState" in the named preference file and
 * marks the intent with "boot_start".
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
	
	private String title = "PRIVACY MASTER";
	private SharedPreferences prefs;
	private final String prefsFileName =  "PrivacyMasterPrefsFileName";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//Retrieve properties in Shared Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	
		// The action is compared ignoring case, and "autorun" defaults to false, so nothing starts
		// on boot until that setting has been turned on.
		if ((intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) && (prefs.getBoolean("autorun", false))) {
			
			// Start the service when boot completes
			Intent serviceIntent = new Intent(context.getApplicationContext(), PrivacyMasterService.class);
			serviceIntent.putExtra("boot_start", true);

			//Update the service state
			SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
			// The local prefs hides the field: the field holds the default preferences, while this
			// one is the named file that AppListActivity and AuthenticationActivity read.
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("ServiceState", "running");
			prefsEditor.commit();
			
			context.startService(serviceIntent);
		}
		
	}
}
