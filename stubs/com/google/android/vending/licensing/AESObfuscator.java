/*
 * Stand-in for the store's licensing client library, which no registry here serves.
 * Would obfuscate what the policy stores; this stand-in stores nothing, so it keeps nothing.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {


    /**
     * Derives no AES key, unlike the library's constructor, which builds its ciphers from these
     * three arguments.
     */
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
