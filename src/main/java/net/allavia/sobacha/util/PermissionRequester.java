/*
 * Asks the given activity for one runtime permission. The result is delivered to that activity's
 * permission callback together with requestCode.
 */
package net.allavia.sobacha.util;

import android.app.Activity;

public class PermissionRequester {

    public void requestPermission(Activity activity, String permission, int requestCode) {
        activity.requestPermissions(new String[]{permission}, requestCode);
    }
}
