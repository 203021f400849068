// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social SDK (not served):
// the sign-in platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
