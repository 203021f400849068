// Stand-in for com.umeng.socialize.UMShareConfig of the Umeng social SDK (not served):
// the sign-in options handed to UMShareAPI.setShareConfig.
package com.umeng.socialize;

public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    /** true: getPlatformInfo authorizes anew each time instead of reusing the last grant. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
