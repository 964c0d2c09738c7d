/*
 * Sets up a ServerManagedPolicy for license checking together with a native side. init stores the
 * context, resets the licensed flag and starts the native part. If the newly built policy already
 * allows access, it calls problemDetected. It then builds an AES helper from the caller's salt,
 * the package name and the device ANDROID_ID, initializes the policy with it, calls a fixed series
 * of native methods and returns the policy. problemDetected posts showDialog(4) on the context's
 * handler.
 */
package com.welnevex.core;

import android.content.Context;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.Policy;
import com.android.vending.licensing.ServerManagedPolicy;

public class gate {

    /**
     * problemDetected casts this to therunactivity, so init must be given one.
     */
    static Context sContext = null;
    
    static native void nativeInit();
    
    public static Policy init(Context ctx, byte[] salt) {
        sContext = ctx;
        // Reset on every init, so only a later setLicensed call turns it on.
        sLicensed = false;
        nativeInit();
        ServerManagedPolicy smp = new ServerManagedPolicy();
        nx76B714573BF14649A63CA3F8812C9A80();
        // Checked before Initialize, so this tests the policy's state right after construction.
        if (smp.allowAccess()) {
            problemDetected();  // TAMPERED WITH!!!
            ServerManagedPolicy.getCockPolicy();
        }
        String packageName = ctx.getPackageName();
        log.print("packageName: " + packageName + "\n");
        String deviceID = android.provider.Settings.Secure.getString(
                ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        log.print("deviceID: " + deviceID + "\n");
        // Salt, package name and ANDROID_ID together set up the helper that Initialize passes to
        // the policy.
        AESObfuscator obfs = new AESObfuscator(salt, packageName, deviceID);
        smp.Initialize(ctx, obfs);
        nx76B714573BF14649A63CA3F9812C9A81();
        nx76B714573BF14649A63CA3F9812C9A80();
        nx76B714573DF14649A63CA3F9812C9A80();
        nx76B714573BE14649A63CA3F9812C9A80();
        nx649A63DA3F8722C9A8076B714573BF14();
        nx76B714573BF14649A63CA3F8822C9A80();
        return smp;
    }
    
    public static void problemDetected() {
        log.print("TAMPERED WITH!!!");
        ((therunactivity) sContext).getHandler().post(
            new Runnable() {
                public void run() {
                    ((therunactivity) sContext).showDialog(4);
                }
            }
        );
    }
    

    public static native void nx649A63DA3F8822C9A8076B714573BF14();public static native void nx76B714573BF14649A63CA3F8812C9A80();
    public static native void nx76B714573BF14649A64CA3F9812C9A80();public static native void nx76B714573BF14649A63CA3F9812C9A81();
    public static native void nx76B714573BF24649A63CA3F9812C9A80();public static native void nx76B714573BF14649A63CA3F9812C9A80();
    public static native boolean nativeLicenseEnabled();public static native void nx76B714573DF14649A63CA3F9812C9A80();
                                                        public static native void nx76B714573BE14649A63CA3F9812C9A80();
                                                        public static native void nx649A63DA3F8722C9A8076B714573BF14();
                                                        public static native void nx76B714573BF14649A63CA3F8822C9A80();

    /**
     * Changed only by setLicensed; nothing in this class clears it except init.
     */
    static boolean sLicensed = false;
    public static void setLicensed() { sLicensed = true; }
    public static boolean isLicensed() { return sLicensed; }
}
