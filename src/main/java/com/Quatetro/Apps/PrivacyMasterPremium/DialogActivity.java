/*
 * Shows a crash-style alert naming the app whose package arrives in the launching intent's
 * "package" extra. It turns the package into a display label through the PackageManager. The
 * dialog's key listener and "Force close" listener both get this activity, and Back finishes it.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class DialogActivity extends Activity {
	
	private String packageName;
	Bundle 	extras;

	/**
	 * Must run after onCreate has read packageName. If the package is not installed, the lookup
	 * throws, ai stays null and "(unknown)" is returned instead of a label.
	 */
	private String getAppLabel() {
		final PackageManager pm = getApplicationContext().getPackageManager();
    	ApplicationInfo ai = null;
    	try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {} 
    	return ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        
        extras = getIntent().getExtras();
		// With no extras, packageName stays null and the message shows "(null)" after the label.
		if(extras != null){
			packageName = extras.getString("package");
		}
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sorry!")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setOnKeyListener(new DialogActivityKeyListener(this))
        .setMessage("The application " + getAppLabel() + " (" + packageName + ") has stopped unexpectedly.")
        .setNeutralButton("Force close", new DialogActivityFinishListener(this));
        builder.create().show();        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean returnVal = false;
		// Back is consumed by returning true after finishing. Every other key goes to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			returnVal = true;
		}
		else
			returnVal = super.onKeyDown(keyCode, msg);
		return returnVal;
	}
}
