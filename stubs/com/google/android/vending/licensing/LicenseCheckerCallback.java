/*
 * Stand-in for the store's licensing client library, which no registry here serves.
 * The answer a licence check hands back to the app.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    /** The app is licensed. */
    void licensed();

    /** The app is not licensed, for the given policy reason. */
    void unlicensed(int policyReason);

    /** The check itself failed with the given error. */
    void applicationError(int errorCode);
}
