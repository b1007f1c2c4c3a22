/*
 * Shows a numeric passcode keypad in a keyguard-type window and compares the entry with the stored
 * "passcode". What a correct entry does depends on the "Initiater" extra: "widget" stops
 * PrivacyMasterService and unlocks the widget, "service" adds the protected package to
 * "UnlockedAppsList" and closes, and anything else opens AppListActivity. Close and Back kill the
 * protected package's background processes and go to the home screen. Text-to-speech is created
 * only after the engine's voice-data check passes, and it speaks only when the "voice" default
 * preference is on.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class AuthenticationActivity extends Activity implements
		TextToSpeech.OnInitListener, View.OnClickListener {

	// Private Static Instance variables
	private String title = "PRIVACY MASTER";
	private TextToSpeech tts;
	private Vibrator vibrator;
	private final int vibrateMs = 50;
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	/**
	 * Starts as an empty string, so the initiater comparisons in onClick have a value when the
	 * intent carries no extras.
	 */
	String initiater = "";
	SharedPreferences prefs;
	ActivityManager activityManager;
	PackageManager packageManager;
	String protectedPackage;
	Bundle extras;
	EditText passcodeField;
	TextView lockedLabel;
	TextView forgotPasscodeLabel;
	private PrivacyMasterWidgetProvider widgetProvider = new PrivacyMasterWidgetProvider();
	private boolean voiceEnabled =  false;

	// UI Buttons
	Button enterButton;
	Button closeButton;
	Button backspaceButton;
	Button num0Button;
	Button num1Button;
	Button num2Button;
	Button num3Button;
	Button num4Button;
	Button num5Button;
	Button num6Button;
	Button num7Button;
	Button num8Button;
	Button num9Button;
	ProgressBar progressBar;
	ImageView appIcon;

	/**
	 * Kills the background processes of the protected package, or of this app when no package was
	 * passed, then starts the home screen. FLAG_ACTIVITY_NEW_TASK lets the home activity start in
	 * its own task.
	 */
	private final void returnToHome() {

		// Kill the protected app's background processes
		activityManager.killBackgroundProcesses(protectedPackage != null ? protectedPackage : this.getPackageName());

		// Return to home
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9999 matches the request code used in onCreate. tts is created only on a passing
		// voice-data check, so it can stay null, which is why every speak call checks it first.
		if (requestCode == 9999
				&& resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			// success, create the TTS instance
			tts = new TextToSpeech(this, this);
		}
	}

	/**
	 * Sets the window type before the window is attached
	 * 
	 * @see android.app.Activity#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow() {
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	/**
	 * Handles the keypad and button clicks
	 */
	@Override
	public void onClick(View v) {
		// ENTER button Click work
		if (v.getId() == R.id.b_enter) {
			// The trimmed entry is compared ignoring case. If no passcode is stored, getString
			// returns null and equalsIgnoreCase(null) is false, so no entry succeeds.
			String newPasscode = passcodeField.getText().toString().trim();

			// Get the Pass code from Shared Preferences
			prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
			String validStoredPasscode = prefs.getString("passcode", null);

			if (newPasscode.equalsIgnoreCase(validStoredPasscode)) {

				// UN-LOCK Widget as valid pass code is provided
				if (this.initiater.equalsIgnoreCase("widget")) {
					// Stop the Service so widget buttons are updated
					stopService(new Intent(getApplicationContext(),
							PrivacyMasterService.class));
					setServiceState("stopped");

					// Unlock the widget
					widgetProvider.unlockWidget(getApplicationContext());
					finish();
				}

				// Service initiated AuthenticationActivity
				else if (this.initiater.equalsIgnoreCase("service")) {

					// onCreate cleared this static flag on the service; only this
					// service-initiated success path sets it back.
					PrivacyMasterService.serviceRunning = true;

					// UNLOCK Protected application - locked by service and
					// AuthenticationActivity initiated
					SharedPreferences prefs = getSharedPreferences(
							prefsFileName, MODE_PRIVATE);
					String unLockedAppsList = prefs.getString(
							"UnlockedAppsList", "");

					// Update the unlockedAppsList(Unlocked applications list)
					if (unLockedAppsList.length() > 1) {
						unLockedAppsList += protectedPackage + ";";
					} else {
						unLockedAppsList = protectedPackage + ";";
					}

					// Update the unlockedAppsList in Shared preferences
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putString("UnlockedAppsList", unLockedAppsList);
					prefsEditor.commit();

					// Finish the authentication event after saving the
					// newly unlocked package
					finish();

				} else {
					// Show the progress bar
					progressBar.setVisibility(ProgressBar.VISIBLE);

					// Launch the application
					startActivity(new Intent(getApplicationContext(),
							AppListActivity.class));
					finish();
				}

			} else {
				// A wrong entry always shows a toast, and it is also spoken only when the TTS
				// engine is ready and voice feedback is on.
				if (tts != null && voiceEnabled) {
					tts.speak(" In valid pass code ", TextToSpeech.QUEUE_FLUSH,
							null);
				}

				Toast.makeText(getApplicationContext(),
						"Invalid Passcode!!!", Toast.LENGTH_SHORT).show();
			}

			// The vibration runs for both correct and wrong entries.
			vibrator.vibrate(vibrateMs);

		}
		// End of ENTER button work

		// CLOSE button Click work
		else if (v.getId() == R.id.b_close) {
			returnToHome();
			vibrator.vibrate(vibrateMs);
		}
		// End of CLOSE button work

		// BACKSPACE button click work
		else if (v.getId() == R.id.b_bkspc) {
			// Clears the whole entry, not just the last digit.
			this.passcodeField.setText("");
			vibrator.vibrate(vibrateMs);
		}
		// End of BACKSPACE button click work

		// Digit buttons append their digit to the passcode field
		else if (v.getId() == R.id.num_0) {
			// getText() returns an Editable, and string concatenation uses its text, so each press
			// appends exactly one digit.
			this.passcodeField.setText(this.passcodeField.getText() + "0");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_1) {
			this.passcodeField.setText(this.passcodeField.getText() + "1");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_2) {
			this.passcodeField.setText(this.passcodeField.getText() + "2");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_3) {
			this.passcodeField.setText(this.passcodeField.getText() + "3");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_4) {
			this.passcodeField.setText(this.passcodeField.getText() + "4");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_5) {
			this.passcodeField.setText(this.passcodeField.getText() + "5");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_6) {
			this.passcodeField.setText(this.passcodeField.getText() + "6");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_7) {
			this.passcodeField.setText(this.passcodeField.getText() + "7");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_8) {
			this.passcodeField.setText(this.passcodeField.getText() + "8");
			vibrator.vibrate(vibrateMs);
		} else if (v.getId() == R.id.num_9) {
			this.passcodeField.setText(this.passcodeField.getText() + "9");
			vibrator.vibrate(vibrateMs);
		}

		// Navigate to ForgotPassCode activity on clicking Forgot Passcode
		// option
		else if (v.getId() == R.id.tv_forgot_passcode) {
			vibrator.vibrate(vibrateMs);
			startActivity(new Intent(getApplicationContext(),
					ForgotPasscode.class));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_activity);

		// Initialize the UI interfaces
		passcodeField = (EditText) findViewById(R.id.et_passcode);
		lockedLabel = (TextView) findViewById(R.id.tv_locked);
		forgotPasscodeLabel = (TextView) findViewById(R.id.tv_forgot_passcode);
		appIcon = (ImageView) findViewById(R.id.iv_locked_app_icon);
		enterButton = (Button) findViewById(R.id.b_enter);
		closeButton = (Button) findViewById(R.id.b_close);
		backspaceButton = (Button) findViewById(R.id.b_bkspc);

		num0Button = (Button) findViewById(R.id.num_0);
		num1Button = (Button) findViewById(R.id.num_1);
		num2Button = (Button) findViewById(R.id.num_2);
		num3Button = (Button) findViewById(R.id.num_3);
		num4Button = (Button) findViewById(R.id.num_4);
		num5Button = (Button) findViewById(R.id.num_5);
		num6Button = (Button) findViewById(R.id.num_6);
		num7Button = (Button) findViewById(R.id.num_7);
		num8Button = (Button) findViewById(R.id.num_8);
		num9Button = (Button) findViewById(R.id.num_9);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Set the click listeners
		enterButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		backspaceButton.setOnClickListener(this);

		num0Button.setOnClickListener(this);
		num1Button.setOnClickListener(this);
		num2Button.setOnClickListener(this);
		num3Button.setOnClickListener(this);
		num4Button.setOnClickListener(this);
		num5Button.setOnClickListener(this);
		num6Button.setOnClickListener(this);
		num7Button.setOnClickListener(this);
		num8Button.setOnClickListener(this);
		num9Button.setOnClickListener(this);

		passcodeField.setOnClickListener(new AuthenticationHideKeyboardListener(this));
		forgotPasscodeLabel.setOnClickListener(this);

		// Hide the actual Progress Bar (Launch progress bar)
		progressBar.setVisibility(ProgressBar.INVISIBLE);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Asks the TTS engine to check its voice data; the answer comes back to onActivityResult
		// under request code 9999.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		this.startActivityForResult(checkIntent, /* arbitrary int */9999);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = getPackageManager();
		// Clears the service's static serviceRunning flag while the keypad is open; only a correct
		// entry in the "service" case sets it again.
		PrivacyMasterService.serviceRunning = false;

		// Voice feed back enabled or not
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// "voice" comes from the default shared preferences, not from the named file that holds
		// the passcode.
		voiceEnabled = prefs.getBoolean("voice", false);
		
		// Retrieve the package name bundled with the intent
		this.extras = getIntent().getExtras();

		// With no extras, protectedPackage stays null and initiater stays "", so a correct entry
		// opens AppListActivity.
		if (this.extras != null) {
			this.protectedPackage = this.extras.getString("ProtectedAppPkg");
			this.initiater = this.extras.getString("Initiater");
		}

		// If package name passed to the activity then set Locked application
		// details
		if (protectedPackage != null) {
			// Only when a package was passed: the forgot-passcode link is hidden and the locked
			// label and the package's icon are shown. If the package is no longer installed, the
			// stack trace is printed and the default icon stays.
			try {
				// Enable locked details
				forgotPasscodeLabel.setVisibility(View.INVISIBLE);
				lockedLabel.setVisibility(1);

				// Set application details
				appIcon.setImageDrawable(packageManager
						.getApplicationIcon(protectedPackage));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method that is invoked when application is terminated Text To Speech is
	 * stopped
	 */
	@Override
	protected void onDestroy() {
		// tts is null when the voice-data check failed or never returned, so it is only stopped
		// and shut down if it exists.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}

		// Stop the vibrator
		vibrator.cancel();
		super.onDestroy();
	}

	/**
	 * Speaks a warning about the protected application when voice feedback is
	 * enabled
	 */
	@Override
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR

		// Enable the Voice option
		if ((extras != null) && (protectedPackage != null) && (tts != null) && (voiceEnabled)) {
			// Runs once tts has initialized, and status is not checked. The warning is spoken only
			// when the activity was opened for a protected package and voice feedback is on.
			tts.speak(" You are trying to access protected application ",
					TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Handles the Hard Keys
	 */
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent) {

		// Back first goes to the home screen and then still passes to super, which by default
		// finishes this activity.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			// Return to HOME Screen when BACK KEY is pressed
			returnToHome();
		}

		return super.onKeyDown(iKeyCode, keyEvent);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		super.onStop();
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
		// Writes the same "ServiceState" key that AppListActivity and BootReceiver write; here it
		// is called right after the service is stopped on a widget unlock.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("ServiceState", state);
		prefsEditor.commit();
	}
}
