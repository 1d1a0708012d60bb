/*
 * Shows toasts from any thread by posting them to the main looper. The plain variant reads a
 * string resource and uses the short duration. The detail variant puts the detail on a new line
 * after the resource text and uses the long duration.
 */
package net.allavia.sobacha.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.allavia.sobacha.core.ResourceHelper;

public class ToastHelper {
    public static void showToast(final Context context, int resId) {
        postToast(context, ResourceHelper.getString(context, resId));
    }

    public static void showToastWithDetail(final Context context, int resId, String detail) {
        final String message = ResourceHelper.getString(context, resId) + "\n" + detail;
        // A new main-looper Handler is created per call, so the toast appears on the UI thread
        // whichever thread called.
        new Handler(Looper.getMainLooper()).post((new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }));
    }

    private static void postToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post((new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
