/*
 * Stand-in for the store's licensing client library and the licence service behind it,
 * neither of which can be had here. It always refuses: every check answers "not licensed".
 * It makes no key and accepts none.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {


    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // Calls back at once on the caller's thread, unlike the library, which asks the licensing
        // service and answers later.
        callback.unlicensed(ServerManagedPolicy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
