// Stand-in for the licensing library's AESObfuscator (stubs/, see README): keeps the salt, package name and
// device id that the stored licence data would be obfuscated with.
package com.android.vending.licensing;

public class AESObfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt == null ? null : salt.clone();
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
