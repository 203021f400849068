/*
 * Writes a UserInfoBean's fields into UserPrefs under fixed keys, through one shared instance.
 * RxWebSocketUtils reads user_token from the same store.
 */
package com.fenlavo.majiabao.utils;

import com.fenlavo.majiabao.chat.bean.UserInfoBean;

import cn.fenlavo.qfhx.UserPrefs;

/** Keeps the signed-in user's profile in UserPrefs. */
public class UserInfoUtils {

    private static final UserInfoUtils INSTANCE = new UserInfoUtils();

    public static UserInfoUtils getInstance() {
        return INSTANCE;
    }

    public void saveUserInfo(UserInfoBean info) {
        UserPrefs prefs = UserPrefs.getInstance();
        // uid and token are written only when present, so info without them keeps the stored ones;
        // the other three are written whatever their value.
        if (info.getUid() != null) {
            prefs.putString("user_uid", info.getUid());
        }
        if (info.getToken() != null) {
            prefs.putString("user_token", info.getToken());
        }
        prefs.putString("user_nickname", info.getNickname());
        prefs.putString("user_avator", info.getAvatar());
        prefs.putString("gender", info.getSex());
    }
}
