// Stand-in for the Play licensing library's obfuscator of the cached licence answer.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
