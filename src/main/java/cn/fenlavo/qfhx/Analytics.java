/*
 * Forwards a named event to Umeng's MobclickAgent, which takes the context first.
 */
package cn.fenlavo.qfhx;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Sends the app's analytics events. */
public class Analytics {

    public static void onEvent(String eventId, Context context) {
        MobclickAgent.onEvent(context, eventId);
    }
}
