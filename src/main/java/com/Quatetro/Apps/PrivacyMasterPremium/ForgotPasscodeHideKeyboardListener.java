/*
 * Click handler that hides the soft keyboard, using the security question field's window token.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ForgotPasscodeHideKeyboardListener implements
        View.OnClickListener {
    final ForgotPasscode activity;

    ForgotPasscodeHideKeyboardListener(final ForgotPasscode activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        ((InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        activity.securityQuestionField.getWindowToken(), 0);
    }
}
