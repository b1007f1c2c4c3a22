/*
 * Watches the new-passcode field. Reaching exactly four characters unlocks the confirm field; any
 * other length locks that field and every step after it.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.text.Editable;
import android.text.TextWatcher;

final class ChangePasscodeLengthWatcher implements TextWatcher {
    final ChangePasscode activity;

    ChangePasscodeLengthWatcher(final ChangePasscode activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Only a length of 4 counts; for example, 3 or 5 characters both go to the else branch.
        if (s.length() == 4) {
            activity.confirmPasscodeField.setEnabled(true);
            // Check the repeat again against the new passcode
            activity.confirmPasscodeField.setText(activity.confirmPasscodeField.getText());
        } else {
            // The later fields and the save button are disabled as well, so earlier input in them
            // cannot be saved without a valid new passcode.
            activity.confirmPasscodeField.setEnabled(false);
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
