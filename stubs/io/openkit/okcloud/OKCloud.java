// Stand-in for OpenKit's cloud storage (stubs/, see README): keeps values by key in memory for the process;
// getting a key never set gives no data. Results are posted to the main looper.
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
        Object value = values.get(key);
        new Handler(Looper.getMainLooper()).post(() -> handler.complete(value, null));
    }
}
