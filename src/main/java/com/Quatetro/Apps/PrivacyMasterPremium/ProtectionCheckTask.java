/*
 * Polls the foreground package on a background thread every half second for as long as
 * PrivacyMasterService.taskRunning stays true. When a package that is on the selected list but not
 * on the unlocked list comes to the front, the loop hands it to the main thread through
 * publishProgress. onProgressUpdate then reads the protection type and does one of two things: it
 * sends the user home and opens DialogActivity, or it opens AuthenticationActivity for that
 * package. Both lists and the type are read from the preferences file each time they are needed,
 * so changes made by other screens apply on the next poll.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Watches the foreground application while PrivacyMasterService.taskRunning
 * is set and locks the marked applications that are not yet unlocked.
 */
public final class ProtectionCheckTask extends AsyncTask<Void, String, Void> {

    /**
     * Polling period. A package that comes to the front and leaves again between two polls is
     * never seen.
     */
    private final int checkIntervalMs = 500;
    final PrivacyMasterService service;
    final SharedPreferences prefs;

    ProtectionCheckTask(final PrivacyMasterService service) {
        this.service = service;
        // Opened once, but each lookup below reads the current values. List changes written
        // elsewhere to this file therefore take effect on the next poll.
        prefs = service.getSharedPreferences("PrivacyMasterPrefsFileName",
                Context.MODE_PRIVATE);
    }

    /** Whether a "pkg;pkg;" list names the package */
    static boolean names(final String list, final String packageName) {
        // Every entry must end with ';'. The leading ';' lets the first entry match, and requiring
        // a separator on both sides stops prefix matches: with "com.example.alphabet;" and
        // "com.example.alpha", the search for ";com.example.alpha;" fails. An empty list becomes
        // ";" and matches nothing.
        return (";" + list).contains(";" + packageName + ";");
    }

    private boolean listed(final String listKey, final String packageName) {
        // A missing key reads as an empty list, which names no package.
        return names(prefs.getString(listKey, ""), packageName);
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        // Starts empty so the first package seen counts as new and can be locked on the first
        // poll.
        String lastTopPackage = "";
        while (PrivacyMasterService.taskRunning) {
            final String topPackage = service.getTopTask().topActivity
                    .getPackageName();

            // Lock a marked app once each time it comes to the front
            if (!topPackage.equals(lastTopPackage)
                    && listed("SelectedApps", topPackage)
                    && !listed("UnlockedAppsList", topPackage)) {
                // lastTopPackage is updated right after this, so staying in the same app never
                // publishes again until another package has been on top for at least one poll.
                publishProgress(topPackage);
            }
            lastTopPackage = topPackage;

            try {
                // An interrupt ends the loop the same way that clearing taskRunning does.
                Thread.sleep(checkIntervalMs);
            } catch (final InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(final String... packages) {
        // Read afresh for every lock and defaults to passcode entry. Any value starting with
        // "Fake", such as "Fake-Crash", selects the crash dialog instead.
        final String protectionType = prefs.getString("ProtectionType",
                "Authenticate");
        Intent lockIntent;
        if (protectionType.startsWith("Fake")) {
            // The protected app is sent off screen before the crash dialog opens.
            PrivacyMasterService.goToHomeScreen(service);
            lockIntent = new Intent(service, DialogActivity.class);
            lockIntent.putExtra("package", packages[0]);
        } else {
            lockIntent = new Intent(service, AuthenticationActivity.class);
            lockIntent.putExtra("ProtectedAppPkg", packages[0]);
            lockIntent.putExtra("Initiater", "service");
        }
        // Required because the activity is started from the service's context, which belongs to no
        // task.
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(lockIntent);
    }
}
