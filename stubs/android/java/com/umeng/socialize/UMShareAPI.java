// Stand-in for com.umeng.socialize.UMShareAPI of the Umeng social SDK (not served). There is no
// WeChat or QQ app here: getPlatformInfo signs the device in on the chosen platform itself and
// answers the listener with an openid kept for this install and platform and a fresh accessToken.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();
    private UMShareConfig config = new UMShareConfig();
    private String lastToken;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Context context = activity.getApplicationContext();
        final int action = 2; // getting the user's profile
        listener.onStart(platform);
        final String appId = PlatformConfig.appId(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    listener.onError(platform, action, new IllegalStateException(platform + " is not configured"));
                    return;
                }
                SharedPreferences sp = context.getSharedPreferences("umeng_stub", Context.MODE_PRIVATE);
                String openid = sp.getString(platform.name(), null);
                if (openid == null) {
                    openid = platform.name().toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(platform.name(), openid).apply();
                }
                if (lastToken == null || config.needAuthOnGetUserInfo) {
                    lastToken = UUID.randomUUID().toString().replace("-", "");
                }
                Map<String, String> data = new HashMap<>();
                data.put("openid", openid);
                data.put("uid", openid);
                data.put("accessToken", lastToken);
                data.put("appId", appId);
                listener.onComplete(platform, action, data);
            }
        });
    }

    /** Results come straight to the listener here, so there is nothing to forward. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
