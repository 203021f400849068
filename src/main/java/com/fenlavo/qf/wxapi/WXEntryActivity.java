/*
 * Inherits all WeChat callback handling unchanged from Umeng's WXCallbackActivity.
 */
package com.fenlavo.qf.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
