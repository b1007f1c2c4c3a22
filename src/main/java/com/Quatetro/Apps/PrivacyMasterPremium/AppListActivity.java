/*
 * Shows every launchable app except this one as a checkable list, lets the user pick which to
 * protect and how (authenticate or fake crash), and starts or stops PrivacyMasterService. onCreate
 * builds the list from launcher activities, restores earlier picks from the shared preference
 * file, syncs the start button with whether the service is really running, and then starts a
 * license check. The selected packages ("SelectedApps"), the protection type and "ServiceState"
 * all go into the same preference file that AuthenticationActivity, BootReceiver and
 * ChangePasscode also use. onPause and onStop save the selection, so it persists whenever the
 * screen leaves the foreground.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppListActivity extends Activity implements android.view.View.OnClickListener {

	// Private Instance Variables
	private String title = "PRIVACY MASTER";
	/**
	 * Static, so it outlives a single activity instance, but onCreate always resets it from the
	 * list of running services, so it follows the real service state rather than the last click.
	 */
	private static boolean serviceRunning = false;
	private ListView appList;
	private Button startButton;
	private Button settingsButton;
	private Button changePasscodeButton;
	private Button moreAppsButton;
	private Button rateButton;
	private RadioGroup protectionTypeGroup;
	RadioButton selectedRadio;
	int protectionTypeId;
	Vibrator vibrator;
	/**
	 * The same file name appears in AuthenticationActivity, BootReceiver and ChangePasscode;
	 * changing it here alone would split the stored settings between two files.
	 */
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	private final int maxAppCount = 50;
	private ArrayList<AppInfo> appItems = new ArrayList<AppInfo>();
	private AppListAdapter appAdapter;
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	LicenseCheckerCallback licenseCallback;
	LicenseChecker licenseChecker;
	Handler handler;
	String status;

	/**
	 * Posts the license check result to the UI thread
	 */
	static void postLicenseResult(AppListActivity activity, boolean retry) {
		// License results can arrive off the main thread, so the dialog work is posted through
		// handler; handler is created near the end of onCreate, before checkLicense is first
		// called.
		activity.handler.post(new ShowDialogRunnable(activity, retry));
	}

	/**
	 * Required overridden method from extending Activity
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Use a 32-bit RGBA window format
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * Listens for Button Click events and calls respective methods or
	 * performs actions
	 */
	@Override
	public void onClick(View v) {

		// START Button Click Work
		if (v == startButton) {
			// Save settings
			saveSettings();

			// Toggle: a click while stopped starts the service and records "running", a click
			// while running stops it and records "stopped". saveSettings runs before either
			// branch, so the stored selection matches the screen at the moment the service starts.
			if (!serviceRunning) {
				serviceRunning = true;
				startButton.setBackgroundResource(R.drawable.startbutton_on);

				Intent serviceIntent = new Intent(AppListActivity.this,
						PrivacyMasterService.class);
				// Marks this start as user-initiated, as opposed to the "boot_start" extra that
				// BootReceiver sends.
				serviceIntent.putExtra("start_button_clicked", true);
				startService(serviceIntent);
				setServiceState("running");

				String selectedPkgList = appAdapter.getSelectedPackages();
				// An empty selection (length 0) shows the "please mark" hint. Otherwise the count
				// after splitting on ';' picks the message: "com.a;" gives one entry (split drops
				// the trailing empty string) and the singular toast, while "com.a;com.b;" gives
				// two and the plural toast.
				if (selectedPkgList.length() > 1) {
					String[] apps = selectedPkgList.split(";");
					if (apps.length == 1) {
						Toast.makeText(getApplicationContext(),
								"Marked App is Protected!!!", Toast.LENGTH_SHORT).show();
					}else if (apps.length > 1) {
						Toast.makeText(getApplicationContext(),
								"Marked Apps are Protected!!!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please mark the apps to be protected...", Toast.LENGTH_SHORT).show();
				}
			} else if (serviceRunning) {

				// Reset the flag in the Service class
				PrivacyMasterService.taskRunning = false;
				// The service's static taskRunning flag is cleared just above, before stopService,
				// and the local flag and button image switch back to the stopped state.
				serviceRunning = false;
				startButton.setBackgroundResource(R.drawable.startbutton_off);
				stopService(new Intent(AppListActivity.this,
						PrivacyMasterService.class));
				setServiceState("stopped");
			}
			// Every start or stop gets the same short haptic pulse used by the other buttons.
			vibrator.vibrate(50);
		} // End of Start Button work

		// SETTINGS Button Click work
		else if (v == settingsButton) {
			startActivity(new Intent(getApplicationContext(),
					SettingsPreferencesActivity.class));
			vibrator.vibrate(50);
		} // SETTINGS Button work

		// CHANGE PASSCODE Button Click work
		else if (v == changePasscodeButton) {
			startActivity(new Intent(getApplicationContext(),
					ChangePasscode.class));
			vibrator.vibrate(50);
		} // CHANGE PASSCODE Button work

		// RATE APP Button Click work
		else if (v == rateButton) {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // Opens this app's own store page by package name through a market: URI.
	        intent.setData(Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
	        startActivity(intent);
	        vibrator.vibrate(50);
		} // RATE APP Button work

		// MORE App Button Click work
		else if (v == moreAppsButton) {
			startActivity(new Intent(getApplicationContext(),
					MoreAppsGalleryActivity.class));
			vibrator.vibrate(50);
		} // MORE App Button work

	}

	/**
	 * Restore preferences of the previously selected app
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		appList = (ListView) findViewById(R.id.lv_app_list);

		startButton = (Button) findViewById(R.id.b_start);
		settingsButton = (Button) findViewById(R.id.b_settings);
		moreAppsButton = (Button) findViewById(R.id.b_more);
		rateButton = (Button) findViewById(R.id.b_rate);
		changePasscodeButton = (Button) findViewById(R.id.b_change_pwd);
		protectionTypeGroup = (RadioGroup) findViewById(R.id.rg_protection_type);

		startButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		changePasscodeButton.setOnClickListener(this);
		moreAppsButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		
		// Restores the radio choice from the saved "ProtectionType". Any value not starting with
		// "Fake", including the "Authenticate" default, checks the authenticate button. The change
		// listener is attached only afterwards, so this initial check cannot trigger it.
		if (this.getProtectionType() != null && this.getProtectionType().startsWith("Fake")) {
			this.protectionTypeGroup
			.check(R.id.radio_fakecrash);
		}else {
			this.protectionTypeGroup
			.check(R.id.radio_authenticate);
		}

		protectionTypeGroup
				.setOnCheckedChangeListener(new AppListCheckedChangeListener(this));

		// Retrieve the running services in Android
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The running-service list is scanned instead of trusting the static flag, because that
		// flag starts false whenever the process is new, even if the service is still alive.
		boolean privacyMasterServiceRunning = false;

		// Check if the services is running
		for (ActivityManager.RunningServiceInfo service : activityManager
				.getRunningServices(Integer.MAX_VALUE)) {

			// The service is matched by a literal class-name string, so moving or renaming
			// PrivacyMasterService means updating this string too.
			if (service.service.getClassName().equals(
					"com.Quatetro.Apps.PrivacyMasterPremium.PrivacyMasterService")) {

				privacyMasterServiceRunning = true;
				break;
			}
		}
		
		//Set the image of START button
		if (privacyMasterServiceRunning) {
			startButton.setBackgroundResource(R.drawable.startbutton_on);
			serviceRunning = true;
		} else {
			startButton.setBackgroundResource(R.drawable.startbutton_off);
			serviceRunning = false;
		}

		// App Icon and details
		PackageManager packageManager = getPackageManager();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> availableActivities = packageManager
				.queryIntentActivities(intent, 0);

		// Keep one launcher activity per package
		Set<String> uniqueActivities = new HashSet<String>();
		// An app with several launcher activities must show up once: Set.add returns false for a
		// package already seen, and that entry is dropped through the iterator, because removing
		// from the list directly during iteration would throw ConcurrentModificationException.
		for (Iterator<ResolveInfo> appIterator = availableActivities.iterator(); appIterator
				.hasNext();) {
			ResolveInfo activityObject = appIterator.next();
			if (!uniqueActivities.add(activityObject.activityInfo.packageName)) {
				appIterator.remove();
			}
		}

		// Set selected app flag in app items
		SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		String selectedPkgList = prefs.getString("SelectedApps", "");

		for (ResolveInfo item : availableActivities) {
			String packageName = item.activityInfo.applicationInfo.packageName;
			// This app itself is left out, so it can never be marked for protection.
			if (!packageName.trim().equalsIgnoreCase(this.getPackageName())) {
				
				// Set the App Name
				String label = item.activityInfo.applicationInfo.loadLabel(
						packageManager).toString();

				// Add the application icon
				Drawable icon = item.activityInfo.applicationInfo
						.loadIcon(packageManager);

				// Set the application type
				String type;
				// Only an APK path under /system/app/ counts as a system app; every other path is
				// labelled third-party.
				if (item.activityInfo.applicationInfo.sourceDir
						.startsWith("/system/app/")) {
					type = "System App";
				} else {
					type = "Third-Party App";
				}

				// Both strings are lowercased before ProtectionCheckTask.names decides whether
				// this package is in the saved selection. A match is added with its selected flag
				// set to true and an apostrophe put in front of its label.
				if (ProtectionCheckTask.names(selectedPkgList.toLowerCase(),
						packageName.toLowerCase())) {
					// Add AppInfo object to ArrayList for item that is
					// selected
					
					appItems.add(new AppInfo(packageName, '\'' + label, type, icon, true));
				} else {
					// Add AppInfo object to ArrayList
					appItems.add(new AppInfo(packageName, label, type, icon, false));
				}		
			}
		}

		// Set the Images to list view along with other details
		appAdapter = new AppListAdapter(this, appItems);
		// Sorted with AppLabelComparator before being attached, so the first draw is already in
		// order.
		appAdapter.sort(new AppLabelComparator(this));
		appList.setAdapter(appAdapter);

		// Set the list view to allow multiple selections
		appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Notify the data set change and update the view
		appAdapter.notifyDataSetChanged();
		
		// LICENSING - initialize a handler for the LicenseChecker
		handler = new Handler();
		String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new LicenseCallback(this);
		licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, this.getPackageName(), deviceId)),
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// Mode 0 is MODE_PRIVATE, so this reads the same file as above to find whether a
		// "licensed" flag was stored.
		SharedPreferences licensePrefs = getSharedPreferences(prefsFileName, 0);
		boolean licensed = licensePrefs.getBoolean("licensed", false);
		
		boolean connected = (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() != null);
		
		//CHECK THE LICENSE WHEN ONLINE WITH BACKGROUND DATA ON, OR WHEN NOT YET LICENSED
		if (connected && ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getBackgroundDataSetting()) {
			// Checks whenever a network is up and background data is allowed; with no such
			// connection it checks only if no "licensed" flag is stored. For example, offline and
			// already licensed means no check and no dialog.
			checkLicense();	
		}else if (!licensed) {
			checkLicense();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Id 1 selects the retry version (retry message and retry button); any other id gets the
	    // buy version. Both versions offer quit, and cancelling goes to its own listener.
	    boolean bRetry = id == 1;
	    return new AlertDialog.Builder(this)
	            .setTitle(R.string.unlicensed_dialog_title)
	            .setMessage(bRetry ? R.string.unlicensed_dialog_retry_body
	                    : R.string.unlicensed_dialog_body)
	            .setPositiveButton(bRetry ? R.string.retry_button
	                    : R.string.buy_button, new AppListPositiveClickListener(this, bRetry))
	            .setOnCancelListener(new AppListCancelListener(this))
	            .setNegativeButton(R.string.quit_button, new AppListExitClickListener(this))
	            .create();
	}

	/**
	 * Method that is invoked when application is terminated
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// vibrator is fetched partway through onCreate, so it is null-checked before being
		// cancelled.
		if (vibrator != null) {
			vibrator.cancel();
		}
		
		// stop checking license status
		licenseChecker.onDestroy();
	}

	/**
	 * Method that handles Events when pressed
	 */
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent) {
		boolean result = false;

		// Back does not leave directly. It opens a non-cancelable exit confirmation and returns
		// false without calling super, so the activity only closes through the dialog's Yes
		// button.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Exit???")
					.setTitle("Privacy Master Premium")
					.setIcon(R.drawable.icon_privacy_master)
					.setCancelable(false)
					.setPositiveButton("Yes", new AppListFinishClickListener(this))
					.setNegativeButton("No", new AppListDismissListener(this));

			AlertDialog alert = builder.create();
			alert.show();

		} else {
			result = super.onKeyDown(iKeyCode, keyEvent);
		}
		return result;
	}

	@Override
	protected void onPause() {
        // Save the currently protected applications
		saveSettings();
		
        // Turns the checked radio into "Authenticate" or "Fake-Crash" and stores it under
        // "ProtectionType", which onCreate reads back to choose the radio next time.
        this.setProtectionType(this.getSelectedProtectionType());
		
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		
        // Save the currently protected applications
		saveSettings();
		
        // The same save as in onPause, so the selection and protection type are stored by both
        // lifecycle steps.
        this.setProtectionType(this.getSelectedProtectionType());
		
		super.onStop();
	}

	/**
	 * Save the selected Applications (Protected applications) list
	 */
	private void saveSettings() {
		// Retrieve the selected package names list from the Applications Adapter
		String selectedPkgsList = appAdapter.getSelectedPackages();

		// Save to Shared Preferences
		SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		// Writes the adapter's current selection and protectionTypeId. commit writes
		// synchronously, so in onClick the values are stored before startService is called.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("SelectedApps", selectedPkgsList);
		prefsEditor.putInt("ProtectionTypeId", this.protectionTypeId);
		prefsEditor.commit();
	}

	/**
	 * Set the state of the PrivacyMasterService as "Running" or "Stopped"
	 * 
	 * @param state
	 *            Current state of the service
	 */
	private void setServiceState(String state) {
		// Saving the specified state to Shared preferences
		SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("ServiceState", state);
		prefsEditor.commit();
	}

	/**
	 * Get the protection type that was stored
	 * 
	 * @return the last saved protection type
	 */
	private String getProtectionType() {
		// Retrieve the protection type
		SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		// "Authenticate" is returned until a type has been saved, so a first run checks the
		// authenticate radio.
		return prefs.getString("ProtectionType", "Authenticate");
	}

	final void setProtectionType(String protectionType) {
		// Saving the specified state to Shared preferences
		SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("ProtectionType", protectionType);
		prefsEditor.commit();
	}

	private String getSelectedProtectionType() {
		String selectedProtectionType = null;
		// The checked button is identified by its text, not its id. The result therefore depends
		// on the labels starting with "Authenticate" or "Fake"; any other label returns null.
		selectedRadio = (RadioButton) findViewById(protectionTypeGroup
				.getCheckedRadioButtonId());
		if (selectedRadio.getText().toString().startsWith("Authenticate")) {
			selectedProtectionType = "Authenticate";
		} else if (selectedRadio.getText().toString().startsWith("Fake")) {
			selectedProtectionType = "Fake-Crash";
		}

		return selectedProtectionType;
	}
	
	final void checkLicense() {
		// checkAccess reports later through licenseCallback. licenseChecker is built in onCreate,
		// so this must not be called before then.
		licenseChecker.checkAccess(licenseCallback);
	}
	
	
}
