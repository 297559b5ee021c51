/*
 * Singleton over one private SharedPreferences file. preferences is static and filled only on the
 * first getInstance call, so an instance must come from getInstance before any getter or setter.
 * Writes use apply, which updates memory at once and saves to disk later.
 */
package app.wechat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the server's activation config, the login's ids and the flags the
 * screens keep between starts.
 */
public class ConfigReader {
    private static ConfigReader instance;
    public static SharedPreferences preferences;

    public static synchronized ConfigReader getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigReader();
            preferences = context.getApplicationContext().getSharedPreferences("beldafen", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public String getString(String key) {
        // A key that was never stored reads as the empty string.
        return preferences.getString(key, "");
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
