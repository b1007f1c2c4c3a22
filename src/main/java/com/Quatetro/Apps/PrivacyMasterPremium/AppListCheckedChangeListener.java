/*
 * Handles the protection-type radio group. It records the checked button and its id on the
 * activity, vibrates briefly, then maps the button's text to a protection type that is both stored
 * and shown in a toast.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

final class AppListCheckedChangeListener implements
        RadioGroup.OnCheckedChangeListener {
    final AppListActivity activity;

    AppListCheckedChangeListener(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group,
            final int checkedId) {
        activity.selectedRadio = (RadioButton) activity
                .findViewById(checkedId);
        activity.protectionTypeId = checkedId;
        activity.vibrator.vibrate(50L);
        // The choice rests on the button's visible text prefix, so renaming the radio labels
        // changes which type gets saved. Text that starts with neither prefix still stores the id
        // and vibrates, but sets no type.
        if (activity.selectedRadio.getText().toString().startsWith("Authenticate")) {
            activity.setProtectionType("Authenticate");
            activity.status = "Authenticate";
            Toast.makeText(
                    activity.getApplicationContext(),
                    "Checked apps will ask for passcode to unlock apps.",
                    Toast.LENGTH_SHORT).show();
        } else if (activity.selectedRadio.getText().toString()
                .startsWith("Fake")) {
            activity.setProtectionType("Fake-Crash");
            activity.status = "Fake-Crash";
            Toast.makeText(activity.getApplicationContext(),
                    "Checked apps will give a \"fake\" crash message.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
