// Stand-in for com.umeng.socialize.PlatformConfig of the Umeng social SDK (not served):
// keeps the app id and key registered for each sign-in platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String> appIds = new HashMap<>();

    public static void setWeixin(String appId, String appKey) {
        appIds.put(SHARE_MEDIA.WEIXIN, appId);
    }

    public static void setQQZone(String appId, String appKey) {
        appIds.put(SHARE_MEDIA.QQ, appId);
    }

    /** The app id registered for this platform, or null. */
    static String appId(SHARE_MEDIA platform) {
        return appIds.get(platform);
    }
}
