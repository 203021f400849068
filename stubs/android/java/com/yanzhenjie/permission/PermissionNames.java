// Stand-in for AndPermission's permission lookup (com.yanzhenjie.permission): which of the given
// permissions the Context lacks, by their system labels.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionNames {

    public static List<String> denied(Context context, String... permissions) {
        List<String> names = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                try {
                    names.add(pm.getPermissionInfo(p, 0).loadLabel(pm).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    names.add(p);
                }
            }
        }
        return names;
    }
}
