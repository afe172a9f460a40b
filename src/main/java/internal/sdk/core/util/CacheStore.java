/*
 * Process-wide singleton over the private "qn_sdk_cache" SharedPreferences, holding long values
 * between runs.
 */
package internal.sdk.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the SDK keeps between runs.
 */
public class CacheStore {
    @SuppressLint("StaticFieldLeak")
    private static CacheStore instance;
    private final SharedPreferences preferences;

    private CacheStore(Context context) {
        // Preferences come from the application context, so the short-lived context passed to
        // getInstance is not retained.
        preferences = context.getApplicationContext().getSharedPreferences("qn_sdk_cache", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context creates the instance; contexts passed later are ignored.
     */
    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
