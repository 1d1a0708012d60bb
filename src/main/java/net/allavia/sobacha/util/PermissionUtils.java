/*
 * Checks runtime permissions in two ways: what the context already holds, and what a permission
 * request reported back.
 */
package net.allavia.sobacha.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... permissions) {
        // When AppSettings says permissions cannot be checked, the method returns true without
        // asking the context; an empty list also returns true.
        if (AppSettings.canCheckPermissions()) {
            for (String permission :
                    permissions) {
                // Stops at the first permission that is not granted, so one missing permission
                // makes the whole result false.
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean allGranted(int... grantResults) {
        // An empty result array counts as not granted, unlike an empty list in hasPermissions.
        if (grantResults.length < 1) return false;
        for (int requestedResult : grantResults) {
            if (requestedResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
