// Stand-in for OpenKit's cloud storage (stubs/, see README): keeps values by key in memory for the process;
// getting a key never set fails. Results are posted to the main looper.
package io.openkit.okcloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class OKCloud {
    private static final Map<String, Object> values = new HashMap<>();

    public static void set(Object value, String key, OKCloudHandler handler) {
        values.put(key, value);
        new Handler(Looper.getMainLooper()).post(() -> handler.complete(value, null));
    }

    public static void get(String key, OKCloudHandler handler) {
        Handler main = new Handler(Looper.getMainLooper());
        if (values.containsKey(key)) {
            Object value = values.get(key);
            main.post(() -> handler.complete(value, null));
        } else {
            main.post(() -> handler.complete(null, new OKCloudException("OKCloud: no value for key " + key)));
        }
    }
}
