/*
 * Lets the user get back in by answering the stored security question. onCreate reads the question
 * and answer from the private preferences file the other screens share, and shows the question.
 * The Enter button compares the typed answer: a match opens ChangePasscode and closes this screen,
 * a mismatch shows a toast. Back leads to AuthenticationActivity instead of the previous screen.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ForgotPasscode extends Activity implements View.OnClickListener{

	/**
	 * Must equal the file name the other classes write to, or the question and answer read back as
	 * empty.
	 */
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	
	SharedPreferences prefs;
	String securityQuestion = null;
	String securityAnswer = null;
	
	EditText securityQuestionField;
	EditText securityAnswerField;
	Button enterButton;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_passcode);
        
        securityQuestionField = (EditText)findViewById(R.id.et_security_quest);
        securityAnswerField = (EditText)findViewById(R.id.et_security_answer);
        enterButton = (Button)findViewById(R.id.b_enter);
        enterButton.setOnClickListener(this);
        securityQuestionField.setOnClickListener(new ForgotPasscodeHideKeyboardListener(this));
        
        prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
        // Missing keys default to "", so with no stored answer an empty answer field matches.
        securityQuestion = prefs.getString("security_question", "");
        securityAnswer = prefs.getString("security_answer", "");
        
        securityQuestionField.setText(securityQuestion);
    }

	public void onClick(View v) {
		if(v.getId() == R.id.b_enter)
		{
			// Only the typed text is trimmed, and case is ignored. For example, " Paris " matches
			// a stored "paris" but not a stored "paris ".
			if(securityAnswerField.getText().toString().trim().equalsIgnoreCase(securityAnswer))
			{
				Intent i = new Intent(getApplicationContext(), ChangePasscode.class);
				startActivity(i);
				// Finishing here keeps this screen off the back stack behind ChangePasscode.
				finish();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Sorry! Ur answer doesn't match...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean returnVal = false;
		// Back opens AuthenticationActivity and finishes this one, so the user returns to the
		// passcode prompt.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent(getApplicationContext(), AuthenticationActivity.class);
			startActivity(i);
			finish();
			returnVal = false;
		}
		else
			returnVal = super.onKeyDown(keyCode, msg);
		return returnVal;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	@Override
	protected void onPause() {
		super.onPause();
	}
}
