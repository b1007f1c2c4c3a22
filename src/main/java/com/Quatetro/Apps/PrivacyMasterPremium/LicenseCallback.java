package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.SharedPreferences;

final class LicenseCallback implements com.a.a.a.a.m {
    final AppListActivity activity;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private LicenseCallback(final AppListActivity activity) {
        this.activity = activity;
        prefs = this.activity.getSharedPreferences(
                "PrivacyMasterPrefsFileName", 0);
        editor = prefs.edit();
    }

    LicenseCallback(final AppListActivity activity, final byte unused) {
        this(activity);
    }

    @Override
    public final void a() {
        // write to preferences: Licensed
        if (!activity.isFinishing()) {
            editor.putBoolean("licensed", true);
            editor.commit();
        }
    }

    @Override
    public final void a(final int policyReason) {
        // write to preferences: Unlicensed
        if (!activity.isFinishing()) {
            editor.putBoolean("licensed", false);
            editor.commit();
            AppListActivity.showLicenseDialog(activity,
                    policyReason == 291);
        }
    }

    @Override
    public final void b(final int error) {
        if (!activity.isFinishing()) {
            // The formatted message is not shown anywhere.
            String.format(activity.getString(R.string.application_error),
                    error);
        }
    }
}
