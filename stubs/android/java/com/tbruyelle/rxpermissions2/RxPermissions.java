// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): answers from the activity's real
// permission state (granted, or denied with or without the system's rationale flag) instead of
// showing the system prompt.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.fenlavo.qfhx.PermissionConsumer;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** One answer per permission. */
    public Request requestEach(String... permissions) {
        return new Request(permissions, false);
    }

    /** One answer for all: granted if all are, rationale if any has it. */
    public Request requestEachCombined(String... permissions) {
        return new Request(permissions, true);
    }

    public class Request {
        private final String[] permissions;
        private final boolean combined;

        Request(String[] permissions, boolean combined) {
            this.permissions = permissions;
            this.combined = combined;
        }

        public void subscribe(PermissionConsumer<Permission> consumer) {
            boolean allGranted = true, anyRationale = false;
            try {
                for (String p : permissions) {
                    boolean granted = ActivityCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
                    boolean rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                    allGranted &= granted;
                    anyRationale |= rationale;
                    if (!combined) {
                        consumer.accept(new Permission(p, granted, rationale));
                    }
                }
                if (combined) {
                    consumer.accept(new Permission(TextUtils.join(", ", permissions), allGranted, anyRationale));
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
