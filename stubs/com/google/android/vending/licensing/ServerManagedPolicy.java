/*
 * Stand-in for the store's licensing client library, which no registry here serves.
 * The policy that a real check would follow; with no licence server behind it, it allows nothing.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    /** Reason handed to the callback: the server refused the licence (not a "retry"). */
    public static final int NOT_LICENSED = 1;


    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
