// Stand-in for the licensing library's ServerManagedPolicy (stubs/, see README): a licence server's client with no
// server to ask, so it always refuses access.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private Context context;
    private AESObfuscator obfuscator;

    public ServerManagedPolicy() {
    }

    public void Initialize(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }

    @Override
    public boolean allowAccess() {
        return false;
    }

    /** A fresh policy, which refuses like every other. */
    public static Policy getCockPolicy() {
        return new ServerManagedPolicy();
    }
}
