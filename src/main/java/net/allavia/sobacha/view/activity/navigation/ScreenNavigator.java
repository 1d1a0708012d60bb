/*
 * Opens a screen either as a pager fragment layered inside the current PostCardActivity or as a
 * separate activity. The fragment path is taken only when the caller is a PostCardActivity whose
 * rotation check passes and the dual timeline preference is on. Every other case starts
 * activityClass with the bundle as extras.
 */
package net.allavia.sobacha.view.activity.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.allavia.matecha.R;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.util.ScreenHelper;
import net.allavia.sobacha.view.activity.OverlayPostCardService;
import net.allavia.sobacha.view.activity.PostCardActivity;

public class ScreenNavigator {
    public void navigateTo(Context context, Class activityClass, ScreenType screenType, Bundle bundle) {
        boolean isRotationAllowed = false;
        // Rotation is only checked for a PostCardActivity, so any other context, including the
        // overlay service, falls through to starting an activity.
        if(context instanceof PostCardActivity) isRotationAllowed = ScreenHelper.shouldAllowRotation((Activity) context);
        boolean twitCastingModeEnabled = SettingsStore.getBoolean(context, PreferenceKey.DUAL_TIMELINE_MODE);

        if (isRotationAllowed && twitCastingModeEnabled) {
            PostCardActivity activity = (PostCardActivity) context;
            activity.getPostCard().hideCard();

            Fragment fragment = new TabbedPagerFragment();
            // The screen type is stored as its enum ordinal in the caller's own bundle, so
            // reordering ScreenType changes which screen the fragment reads.
            bundle.putInt("activity", screenType.ordinal());
            fragment.setArguments(bundle);

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frameLayoutFragmentParent, fragment);
            // fragment open transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The back stack entry lets Back remove the fragment instead of leaving the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Intent intent = new Intent(context, activityClass);
            intent.putExtras(bundle);
            if (context instanceof OverlayPostCardService) {
                // Android requires this flag when starting an activity from a Service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
