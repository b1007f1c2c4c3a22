/*
 * Lets the user set a new passcode and a security question and answer, stored in the named
 * preference file under "passcode", "security_question" and "security_answer". The later fields
 * and the save button start disabled; only the text watchers attached in onCreate can turn them
 * on, since nothing else here does. Saving commits the values, opens AppListActivity and closes
 * this screen.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ChangePasscode extends Activity implements View.OnClickListener {

	EditText newPasscodeField;
	EditText confirmPasscodeField;
	EditText securityQuestionField;
	EditText securityAnswerField;
	Button saveButton;
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	SharedPreferences prefs;

	/**
	 * Save the settings when Save button is pressed
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.b_save) {
			
			// Trimmed values are written. AuthenticationActivity trims its entry the same way
			// before comparing it with "passcode".
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("passcode", this.newPasscodeField.getText().toString().trim());
			prefsEditor.putString("security_question", this.securityQuestionField.getText().toString().trim());
			prefsEditor.putString("security_answer", this.securityAnswerField.getText().toString().trim());
			prefsEditor.commit();

			//Navigate to Applications Screen
			startActivity(new Intent(getApplicationContext(), AppListActivity.class));
			// finish removes this screen from the back stack, so Back from the app list does not
			// return here.
			finish();
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_passcode);
		
		newPasscodeField = (EditText) findViewById(R.id.et_new_passcode);
		confirmPasscodeField = (EditText) findViewById(R.id.et_confirm_passcode);
		securityQuestionField = (EditText) findViewById(R.id.et_security_quest);
		securityAnswerField = (EditText) findViewById(R.id.et_security_answer);
		saveButton = (Button) findViewById(R.id.b_save);
		saveButton.setOnClickListener(this);
		
		// Disable the text boxes and the save button
		confirmPasscodeField.setEnabled(false);
		securityQuestionField.setEnabled(false);
		securityAnswerField.setEnabled(false);
		saveButton.setEnabled(false);
		
		newPasscodeField.addTextChangedListener(new ChangePasscodeLengthWatcher(this));
		confirmPasscodeField.addTextChangedListener(new ChangePasscodeMatchWatcher(this));
		securityQuestionField.addTextChangedListener(new ChangePasscodeNewWatcher(this));
		securityAnswerField.addTextChangedListener(new ChangePasscodeRepeatWatcher(this));

		// onClick uses prefs, which is assigned here; clicks can arrive only after onCreate has
		// returned.
		prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
}
