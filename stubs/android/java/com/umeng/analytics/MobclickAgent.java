// Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (not served):
// records the events and profile sign-offs in memory and in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
        Log.i("MobclickAgent", "event " + eventId);
    }

    public static void onProfileSignOff() {
        events.add("profile_sign_off");
        Log.i("MobclickAgent", "profile sign-off");
    }
}
