/*
 * Shows the post card as a floating system overlay window. A started service runs it in the
 * foreground, and its notification stops it. onCreate themes and inflates the card, then
 * setUpPresenter wires its controller and listeners. onStartCommand does one of three things: it
 * tears down on a "STOP" action, it sends the user to the overlay permission screen, or it
 * attaches the card collapsed and posts the stop notification. The card switches between two
 * shared static layout objects: collapsed near one edge and not focusable, expanded near the other
 * and focusable. isOverlayShown records whether the view is attached, so removeView runs only
 * after addView.
 */
package net.allavia.sobacha.view.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.NotificationCompat;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.ui.card.ActionBarController;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.ui.util.DensityUtil;
import net.allavia.sobacha.view.edittext.ImeDetectableEditText;
import net.allavia.sobacha.view.edittext.ImeStateListener;

public class OverlayPostCardService extends Service implements DataListener {
    /**
     * Returned from onBind. getService hands a bound caller this running instance so it can
     * forward post and dialog results.
     */
    private final IBinder binder = new LocalBinder();
    private ViewGroup postCardView;
    private WindowManager windowManager;
    private ActionBarController presenter;
    private boolean isOverlayShown = false;

    /**
     * Chosen once per process: TYPE_APPLICATION_OVERLAY on Oreo or later, TYPE_PHONE before that.
     */
    public static final int windowType;

    static {
        windowType = AppSettings.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * FLAG_NOT_FOCUSABLE leaves key input and the keyboard with the window underneath.
     * NOT_TOUCH_MODAL passes outside touches through, and WATCH_OUTSIDE_TOUCH still reports them
     * as ACTION_OUTSIDE. Both param objects are static, and updatePosition writes y into them.
     */
    public static final WindowManager.LayoutParams collapsedParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT);
    /**
     * Identical to the collapsed params except that FLAG_NOT_FOCUSABLE is dropped, so the edit
     * text can take focus and typed input.
     */
    public static final WindowManager.LayoutParams expandedParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT);

    public class LocalBinder extends Binder {
        OverlayPostCardService getService() {
            return OverlayPostCardService.this;
        }
    }

    /**
     * Needs postCardView and windowManager already set, which is why onCreate calls it last. It
     * registers this service for account changes and the controller as an observer; onDestroy and
     * the STOP path undo both.
     */
    private void setUpPresenter() {
        SobaChaApplication app = (SobaChaApplication) getApplication();
        app.applyLoadMode(LoadMode.ONLY_TOKEN);
        app.addAccount(this);
        Account sessionManager = app.getSessionManager();
        presenter = new ActionBarController(this, postCardView, sessionManager, null);
        app.addObserver(presenter);
        
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        postCardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the card collapses it. Returning false leaves the event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    updatePosition(false);
                }
                return false;
            }
        });

        ImeDetectableEditText tweetEditText = postCardView.findViewById(R.id.editTextTweet);
        // Touching the edit text expands the card so it can be typed into; dismissing the keyboard
        // collapses it again.
        tweetEditText.setOnImeStateChangedListener(new ImeStateListener() {
            @Override
            public void onEditTextTouched() {
                updatePosition(true);
            }

            @Override
            public void onImeDismissed() {
                updatePosition(false);
            }
        });
    }

    /**
     * Offsets the card by half the screen height less a margin, with opposite signs for the two
     * states. For example, on a 1920px-tall screen where dpToPx gives 168 for 56 and 324 for 108,
     * collapsed y is 960 - 168 = 792 and expanded y is -960 + 324 = -636.
     */
    private void updatePosition(boolean extended) {
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        WindowManager.LayoutParams params;
        int offset;
        if (extended) {
            params = expandedParams;
            offset = -screenSize.y / 2 + DensityUtil.dpToPx(this, 108);
        } else {
            params = collapsedParams;
            offset = screenSize.y / 2 - DensityUtil.dpToPx(this, 56);
        }

        // The shared static params object is modified in place and then passed to the window
        // manager again.
        params.y = offset;
        windowManager.updateViewLayout(postCardView, params);
    }

    /**
     * The post button is re-enabled for every result, but onPostSucceeded runs only on RESULT_OK.
     */
    public void onPostResult(int postResult) {
        if (postResult == Activity.RESULT_OK) presenter.onPostSucceeded();
        ((Button) postCardView.findViewById(R.id.buttonPost)).setEnabled(true);
    }

    /**
     * The answer of the post confirmation: OK posts the card's tweet, anything else gives the post
     * button back.
     */
    public void onDialogResult(int result) {
        if (result == Activity.RESULT_OK) {
            presenter.sendPost();
        } else {
            // A refusal goes through onPostResult, which only hands the button back because the
            // result is not RESULT_OK.
            onPostResult(result);
        }
    }

    @Override
    public void onDataChanged(Account sessionManager) {
        presenter.setAccount(sessionManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        ThemeHelper themeHelper = new ThemeHelper(this);
        // The theme is set before inflating so the card's attributes resolve against the theme
        // ThemeHelper picks.
        setTheme(themeHelper.getThemeResId());
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the card becomes the root of its own overlay window.
        postCardView = (ViewGroup) inflater.inflate(R.layout.card_post, null);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        setUpPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop other than STOP takes the card and the registrations of setUpPresenter away too.
        if (isOverlayShown) {
            windowManager.removeView(postCardView);
        }
        SobaChaApplication app = (SobaChaApplication) getApplication();
        app.removeAccount(this);
        app.removeObserver(presenter);
        isOverlayShown = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // STOP comes from the notification's PendingIntent or from ShareActivity. Notification id
        // 1 is the one given to startForeground. stopSelf then leads to onDestroy.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP")) {
            if (isOverlayShown) {
                windowManager.removeView(postCardView);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                isOverlayShown = false;
            }

            SobaChaApplication app = (SobaChaApplication) getApplication();
            app.removeAccount(this);
            app.removeObserver(presenter);

            stopSelf();
            return START_NOT_STICKY;
        }

        // On Marshmallow and later, without overlay permission the service opens this package's
        // settings page and stops; the card is not shown on this start. NEW_TASK is required to
        // start an activity from a service.
        if (AppSettings.isMarshmallowOrLater() && !Settings.canDrawOverlays(this)) {
            String packageName = getPackageName();
            Intent permissionRequestIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
            permissionRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(permissionRequestIntent);

            stopSelf();
            return START_NOT_STICKY;
        }

        // Attached with the collapsed params first, then moved to the collapsed offset.
        windowManager.addView(postCardView, collapsedParams);
        isOverlayShown = true;
        updatePosition(false);

        Intent showIntent = new Intent(this, OverlayPostCardService.class);
        showIntent.setAction("STOP");
        // Tapping the notification sends STOP back to this service through the same path as above.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, showIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder;

        // Oreo and later require a channel. Creating the channel again with the same id on a later
        // start is harmless.
        if (AppSettings.isOreoOrLater()) {
            String channelName = ResourceHelper.getString(this, R.string.app_name) + " " + ResourceHelper.getString(this, R.string.overlay_mode);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("sobacha", channelName, importance);
            channel.setShowBadge(false);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(this, "sobacha");
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setContentTitle(ResourceHelper.getString(this, R.string.app_name) + " " + ResourceHelper.getString(this, R.string.overlay_mode));
        builder.setContentText(ResourceHelper.getString(this, R.string.tap_to_exit));
        builder.setTicker(ResourceHelper.getString(this, R.string.app_name) + " " + ResourceHelper.getString(this, R.string.overlay_mode));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // Ongoing keeps the notification from being swiped away, so a tap, which sends STOP, is
        // the way to end overlay mode.
        builder.setOngoing(true);
        // Id 1 matches the cancel in the STOP branch.
        startForeground(1, builder.build());

        // If the system kills the service, it is not recreated; overlay mode must be started
        // again.
        return START_NOT_STICKY;
    }
}
