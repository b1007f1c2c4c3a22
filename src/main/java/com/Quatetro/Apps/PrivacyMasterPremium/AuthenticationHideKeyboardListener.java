/*
 * Click handler that hides the soft keyboard. It uses the passcode field's window token, so
 * passcodeField has to be attached to a window when the click arrives.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class AuthenticationHideKeyboardListener implements
        View.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationHideKeyboardListener(final AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        ((InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        activity.passcodeField.getWindowToken(), 0);
    }
}
