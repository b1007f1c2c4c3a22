/*
 * Enables the save button once the watched text is at least two characters long, and disables it
 * otherwise.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.text.Editable;
import android.text.TextWatcher;

final class ChangePasscodeRepeatWatcher implements TextWatcher {
    final ChangePasscode activity;

    ChangePasscodeRepeatWatcher(final ChangePasscode activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Length 1 or 0 disables save; length 2 or more enables it.
        if (s.length() > 1) {
            activity.saveButton.setEnabled(true);
        } else {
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
