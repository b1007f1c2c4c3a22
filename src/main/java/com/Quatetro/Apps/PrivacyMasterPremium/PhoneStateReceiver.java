/*
 * Forwards screen on and off broadcasts to PrivacyMasterService as a boolean "screen_state" extra.
 * It starts the service on every broadcast it receives.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStateReceiver extends BroadcastReceiver {

	private String appName = "PRIVACY MASTER";
	
	/**
	 * Any action other than screen on or off keeps the last value, which starts as false.
	 */
	private Boolean screenOn = false;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)){
			screenOn = false;
		}
		else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)){
			screenOn = true;
		}
		
		Intent i = new Intent(context.getApplicationContext(),PrivacyMasterService.class);
		i.putExtra("screen_state", screenOn);
		context.startService(i);
	}
}
