package cn.fenlavo.qfhx;

import android.content.Context;

/** The signed-in user's stored data: token, uid, profile fields. */
public class UserPrefs extends AppPreferences {

    private static UserPrefs instance;

    private UserPrefs() {
        super("user_preferences");
    }

    public static synchronized UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }
        return instance;
    }

    /** Forgets the signed-in user. */
    public void clearUserInfo(Context context) {
        sp().edit().clear().apply();
    }
}
