/*
 * Watches the confirm field. Once it matches the new passcode, the security question is unlocked;
 * any mismatch locks the question, the answer and save.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.text.Editable;
import android.text.TextWatcher;

final class ChangePasscodeMatchWatcher implements TextWatcher {
    final ChangePasscode activity;

    ChangePasscodeMatchWatcher(final ChangePasscode activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // The comparison ignores case, so "AbCd" matches "abcd"; both are read as the full current
        // text.
        if (s.toString().equalsIgnoreCase(
                activity.newPasscodeField.getText().toString())) {
            // Only the question field is enabled here. The answer and save stay under the control
            // of the other watchers.
            activity.securityQuestionField.setEnabled(true);
        } else {
            activity.securityQuestionField.setEnabled(false);
            activity.securityAnswerField.setEnabled(false);
            activity.saveButton.setEnabled(false);
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {
    }
}
