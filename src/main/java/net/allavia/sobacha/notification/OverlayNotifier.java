/*
 * Plays a notification sound and, if overlays may be drawn, shows a full-screen overlay window
 * that does not take touches and whose text bar scales in, holds, then scales out. show attaches a
 * window only when none is attached. It then sets the text and color for the event kind and builds
 * fresh animations that chain through their listeners: expand (250 ms) starts hold (1000 ms), hold
 * starts collapse (250 ms), and the end of collapse removes the window. The three phase flags
 * record which animation is running. The window manager and view fields are both set while an
 * overlay is attached and both null otherwise.
 */
package net.allavia.sobacha.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.preference.sound.SoundSource;
import net.allavia.sobacha.timeline.item.TweetKind;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.ui.util.DensityUtil;
import net.allavia.sobacha.util.AppSettings;

/**
 * Show an overlay with animation.
 */
public class OverlayNotifier {
    private Context context;
    private ScaleAnimation expandAnimation,
                            holdAnimation,
                            collapseAnimation;
    /**
     * Set together in show and cleared together in removeOverlay; null means no overlay is
     * attached.
     */
    private WindowManager windowManager;
    private View overlayView;
    private TextView textView;
    private ThemeHelper colorResolver;
    /**
     * Each flag is set when its phase starts and cleared when it ends; show reads them to tell
     * whether an earlier run is still going.
     */
    private boolean expanding, holding, collapsing;
    private SoundPlayer soundPlayer;

    public OverlayNotifier(Context context, SoundSource soundSource) {
        this.context = context;
        this.colorResolver = new ThemeHelper(context);
        this.soundPlayer = new SoundPlayer(context, soundSource);
    }

    /**
     * Overlay permission is checked only where the settings say it is required; elsewhere drawing
     * is always allowed.
     */
    private boolean canShowOverlay() {
        return !AppSettings.requiresOverlayPermission() || Settings.canDrawOverlays(this.context);
    }

    /**
     * Returns early when nothing is attached, so a call after removal does nothing.
     */
    private void removeOverlay() {
        if (this.windowManager == null || this.overlayView == null) {
            return;
        }

        this.windowManager.removeView(this.overlayView);
        this.windowManager = null;
        this.overlayView = null;
    }

    private void createAnimations(Context context) {
        // Arguments are fromX, toX, fromY, toY, pivotX and pivotY: the width stays full while the
        // height grows from 0, pivoting 14 dp below the top.
        this.expandAnimation = new ScaleAnimation(1, 1, 0, 1, 0, DensityUtil.dpToPx(context, 14));
        this.expandAnimation.setDuration(250);

        // Scale stays 1 on both axes, so this phase only keeps the bar visible for one second.
        this.holdAnimation = new ScaleAnimation(1, 1, 1, 1, 0, DensityUtil.dpToPx(context, 14));
        this.holdAnimation.setDuration(1000);

        // Mirror of expand: the height shrinks from full to 0 about the same pivot.
        this.collapseAnimation = new ScaleAnimation(1, 1, 1, 0, 0, DensityUtil.dpToPx(context, 14));
        this.collapseAnimation.setDuration(250);
    }

    private void bindAnimationListeners() {
        this.expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                OverlayNotifier.this.expanding = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                OverlayNotifier.this.expanding = false;
                // The finished animation is cleared before the next phase starts on the same text
                // view.
                OverlayNotifier.this.textView.clearAnimation();
                OverlayNotifier.this.textView.startAnimation(OverlayNotifier.this.holdAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });

        this.holdAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                OverlayNotifier.this.holding = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                OverlayNotifier.this.holding = false;
                OverlayNotifier.this.textView.clearAnimation();
                OverlayNotifier.this.textView.startAnimation(OverlayNotifier.this.collapseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });

        this.collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                OverlayNotifier.this.collapsing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                OverlayNotifier.this.collapsing = false;
                OverlayNotifier.this.textView.clearAnimation();
                // End of the chain: the window is detached, so the next show inflates a new one.
                OverlayNotifier.this.removeOverlay();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });
    }

    /**
     * Does nothing if no overlay is attached.
     */
    private void bindNotification(String screenName, TweetKind notificationKind) {
        if (this.overlayView == null) {
            return;
        }

        int id = R.id.textViewOverlayNotification;
        TextView view = this.overlayView.findViewById(id);
        String format;
        int color;
        // Each kind picks a theme-resolved background color and a format with one %s. For MENTION
        // and screen name "user1", the mention format is filled with "@user1".
        switch (notificationKind) {
            case FAVORITED:
                color = this.colorResolver.resolveColor(R.color.notification_favorite_light);
                format = ResourceHelper.getString(this.context, R.string.liked_by_s);
                break;
            case RETWEETED:
                color = this.colorResolver.resolveColor(R.color.notification_retweet_light);
                format = ResourceHelper.getString(this.context, R.string.retweeted_by_s);
                break;
            case DIRECT_MESSAGE:
            case DIRECT_MESSAGE_USER:
                color = this.colorResolver.resolveColor(R.color.notification_message_light);
                format = ResourceHelper.getString(this.context, R.string.received_message_from_s);
                break;
            case MENTION:
                color = this.colorResolver.resolveColor(R.color.notification_mention_light);
                format = ResourceHelper.getString(this.context, R.string.mentioned_from_s);
                break;
            // Other kinds get color 0, which is fully transparent, and an empty format, so the bar
            // shows no text.
            default:
                color = 0;
                format = "";
        }

        view.setBackgroundColor(color);
        view.setText(String.format(format, "@" + screenName));
    }

    private void startExpandAnimation() {
        this.textView.startAnimation(this.expandAnimation);
    }

    public void show(String screenName, TweetKind kind) {
        // Play a notification sound.
        this.soundPlayer.playNotificationSound();
        // Return if drawing overlays is not permitted.
        if (!this.canShowOverlay()) {
            // The sound was already played, so it still plays when overlays are not permitted.
            return;
        }

        // An overlay that is still attached is reused; a window is created only when both fields
        // are null.
        if (this.windowManager == null && this.overlayView == null) {
            final LayoutInflater inflater = LayoutInflater.from(this.context);

            // From Oreo on, app overlays use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            int systemLevel = AppSettings.isOreoOrLater()
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            // Full screen but neither focusable nor touchable, so input passes to whatever lies
            // beneath. The translucent format lets the layout's transparent areas show through.
            final WindowManager.LayoutParams params =
                    new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            systemLevel,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT
                    );

            // Attach the view to overlay layer.
            this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            // Inflated with no parent, because the window manager becomes its parent when it is
            // added.
            this.overlayView = inflater.inflate(R.layout.overlay_notification, null);
            this.windowManager.addView(this.overlayView, params);
        }

        // Looked up on every call, since the view may have been re-inflated after an earlier
        // removal.
        this.textView = this.overlayView.findViewById(R.id.textViewOverlayNotification);

        // A run still in progress is stopped before the new animations are built.
        if (this.expanding || this.holding || this.collapsing) {
            this.textView.clearAnimation();
        }

        this.bindNotification(screenName, kind);
        // Every notification gets new animation objects and listeners, and always starts from the
        // expand phase.
        this.createAnimations(this.context);
        this.bindAnimationListeners();
        this.startExpandAnimation();
    }
}
