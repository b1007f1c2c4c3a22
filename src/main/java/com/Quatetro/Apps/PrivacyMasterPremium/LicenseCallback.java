/*
 * Receives license-check results for the app-list activity. The outcome is written as the boolean
 * "licensed" in the shared preference file, and an unlicensed result is also passed back to the
 * activity. Every callback does nothing once the activity is finishing.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.SharedPreferences;

import com.google.android.vending.licensing.LicenseCheckerCallback;

final class LicenseCallback implements LicenseCheckerCallback {
    final AppListActivity activity;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    LicenseCallback(final AppListActivity activity) {
        this.activity = activity;
        prefs = this.activity.getSharedPreferences(
                "PrivacyMasterPrefsFileName", 0);
        editor = prefs.edit();
    }

    /**
     * The byte parameter is ignored; this constructor only delegates to the one-argument
     * constructor.
     */
    LicenseCallback(final AppListActivity activity, final byte unused) {
        this(activity);
    }

    @Override
    public final void licensed() {
        // write to preferences: Licensed
        if (!activity.isFinishing()) {
            editor.putBoolean("licensed", true);
            // commit writes synchronously on the calling thread and returns success, which is not
            // checked.
            editor.commit();
        }
    }

    @Override
    public final void unlicensed(final int policyReason) {
        // write to preferences: Unlicensed
        if (!activity.isFinishing()) {
            editor.putBoolean("licensed", false);
            editor.commit();
            // The second argument is true only when policyReason equals 291.
            AppListActivity.postLicenseResult(activity,
                    policyReason == 291);
        }
    }

    @Override
    public final void applicationError(final int error) {
        if (!activity.isFinishing()) {
            // The formatted message is not shown anywhere.
            String.format(activity.getString(R.string.application_error),
                    error);
        }
    }
}
