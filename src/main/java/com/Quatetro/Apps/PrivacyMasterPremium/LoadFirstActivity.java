/*
 * Routes the user when the app starts. If another edition's package is installed, it shows a toast
 * and finishes. Otherwise it opens AuthenticationActivity when a passcode is stored, or
 * ChangePasscode so one can be set first. It finishes itself after routing.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

public class LoadFirstActivity extends Activity {
	
	SharedPreferences prefs;
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.first_activity);

        prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);

    	if(!isOtherVersionInstalled()){
    		if(prefs != null){
    			
    			// The null default tells "never set" apart from any stored value, even an empty
    			// one. So only a missing key sends the user to ChangePasscode.
    			String passcode = prefs.getString("passcode", null);
    			
    			if(passcode != null){
    				Intent i = new Intent(getApplicationContext(), AuthenticationActivity.class);
    				startActivity(i);
    				finish();
    			}
    			
    			else{				
    				Intent i = new Intent(getApplicationContext(), ChangePasscode.class);
    				startActivity(i);
    				finish();
    			}
    			
    		}
    	}
    	else{
    		Toast.makeText(getApplicationContext(), "Please Uninstall other versions of Privacy Master " +
    				"installed in this device to proceed...", Toast.LENGTH_LONG).show();
    		finish();
    	}
	}
	
	/**
	 * Returns true only when the lookup of the fixed package name succeeds. NameNotFoundException
	 * leaves the result false.
	 */
	private boolean isOtherVersionInstalled(){
	   	boolean returnVal = false;
	    try{
	    	getPackageManager().getApplicationInfo("com.Quatetro.Apps.MasterAppPrivacy",0);
	    	returnVal = true;
	    }
	    catch(PackageManager.NameNotFoundException e){}
	    return returnVal;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
