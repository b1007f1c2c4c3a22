package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Watches the foreground application while PrivacyMasterService.taskRunning
 * is set and locks the marked applications that are not yet unlocked.
 */
public final class ProtectionCheckTask extends AsyncTask<Void, String, Void> {

    private final int checkIntervalMs = 500;
    final PrivacyMasterService service;

    ProtectionCheckTask(final PrivacyMasterService service) {
        this.service = service;
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        final SharedPreferences prefs = service.getSharedPreferences(
                "PrivacyMasterPrefsFileName", 0);
        String lastTopPackage = "";
        while (PrivacyMasterService.taskRunning) {
            final String topPackage = service.getTopTask().topActivity
                    .getPackageName();

            // Lock a marked app once each time it comes to the front
            if (!topPackage.equals(lastTopPackage)
                    && (";" + prefs.getString("SelectedApps", "")).contains(";" + topPackage + ";")
                    && !(";" + prefs.getString("UnlockedAppsList", "")).contains(";" + topPackage + ";")) {
                publishProgress(topPackage);
            }
            lastTopPackage = topPackage;

            try {
                Thread.sleep(checkIntervalMs);
            } catch (final InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(final String... packages) {
        final String protectionType = service.getSharedPreferences(
                "PrivacyMasterPrefsFileName", 0).getString("ProtectionType",
                "Authenticate");
        Intent lockIntent;
        if (protectionType.startsWith("Fake")) {
            PrivacyMasterService.goToHomeScreen(service);
            lockIntent = new Intent(service, DialogActivity.class);
            lockIntent.putExtra("package", packages[0]);
        } else {
            lockIntent = new Intent(service, AuthenticationActivity.class);
            lockIntent.putExtra("ProtectedAppPkg", packages[0]);
            lockIntent.putExtra("Initiater", "service");
        }
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(lockIntent);
    }
}
