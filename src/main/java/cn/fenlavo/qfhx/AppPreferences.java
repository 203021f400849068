/*
 * Wraps one named SharedPreferences file behind a lazily created singleton that reads and writes
 * strings and booleans. put stores objects other than strings as JSON text through JsonParser, and
 * get returns that stored text raw, or null when the key is absent.
 */
package cn.fenlavo.qfhx;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlavo.majiabao.MjApplication;

/** App-wide settings in SharedPreferences; lists and other objects are kept as JSON. */
public class AppPreferences {

    private static AppPreferences instance;
    private final String name;

    /**
     * The protected constructor and sp() let a subclass point these same methods at another file
     * name.
     */
    protected AppPreferences(String name) {
        this.name = name;
    }

    protected SharedPreferences sp() {
        return MjApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences("app_preferences");
        }
        return instance;
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but a read made right afterwards already sees
        // the new value in memory.
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** Strings are stored as they are, anything else as JSON. */
    public void put(String key, Object value) {
        putString(key, value instanceof String ? (String) value : new JsonParser().toJson(value));
    }

    public String get(String key) {
        return sp().getString(key, null);
    }
}
