// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng social SDK
// (not served): the screen WeChat calls back into; a plain Activity here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
