// Stand-in for AndPermission (com.yanzhenjie.permission): the settings request and the overlay
// ("draw over other apps") permission, answered from the Context's real state.
package com.yanzhenjie.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class AndPermission {

    private final Context context;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    /** Runtime permissions; their settings page is reached through {@link #setting()}. */
    public AndPermission runtime() {
        return this;
    }

    public Setting setting() {
        return new Setting(context);
    }

    public Overlay overlay() {
        return new Overlay();
    }

    public class Overlay {
        private Action<Void> granted, denied;

        public Overlay onGranted(Action<Void> action) {
            granted = action;
            return this;
        }

        public Overlay onDenied(Action<Void> action) {
            denied = action;
            return this;
        }

        public void start() {
            boolean can = Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
            Action<Void> action = can ? granted : denied;
            if (action != null) {
                action.onAction(null);
            }
        }
    }
}
