package net.allavia.sobacha.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class ScreenHelper {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Locks the activity to portrait where the screen should not rotate.
     */
    public void apply() {
        activity.setRequestedOrientation(shouldAllowRotation(activity)
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Without multi-window support, rotation is always allowed. Large screens rotate only when the
     * smallest width is 600dp or more. Other screens lock while in multi-window mode.
     */
    public static boolean shouldAllowRotation(Activity activity) {
        if (AppSettings.canUseMultiWindow()) {
            if (ScreenHelper.isLargeScreen(activity)) {
                Configuration configuration = activity.getResources().getConfiguration();
                return configuration.smallestScreenWidthDp >= 600;
            }
            if (activity.isInMultiWindowMode())
                return false;
        }
        return true;
    }

    /**
     * Check whether the screen size class is large or bigger.
     *
     * @param context the context to fetch the configuration
     * @return true if the screen is at least large
     */
    public static boolean isLargeScreen(Context context) {
        Configuration configuration = context.getApplicationContext().getResources().getConfiguration();
        // Size classes are ordered, so this also accepts extra-large screens.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
