/*
 * Routes shared content and compose requests. A tweetdeck.twitter.com link starts the overlay
 * service, and a special stop text stops it. A tweet status link opens the conversation screen.
 * Any other share fills the post card with text and an optional image. onCreate first lets
 * StartupRouter take over; otherwise it builds the controller, handles the intent and hides the
 * progress bar. The activity and its controller register with the application and unregister in
 * onDestroy. Attaching a shared stream waits for write-storage permission and resumes in
 * onRequestPermissionsResult.
 */
package net.allavia.sobacha.view.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.util.PermissionRequester;
import net.allavia.sobacha.util.PermissionUtils;
import net.allavia.sobacha.ui.card.ActionBarController;
import net.allavia.sobacha.ui.card.UploadImageList;
import net.allavia.sobacha.view.activity.navigation.StartupRouter;
import net.allavia.sobacha.view.activity.theme.BlackThemeActivity;

public class ShareActivity extends BlackThemeActivity implements DataListener {
    private ActionBarController presenter;
    /**
     * Kept as a field so saveStream can still attach it after a permission request returns.
     */
    private Uri streamUri;

    /**
     * Without the activity service, isOverlayServiceRunning cannot be checked, so both overlay
     * branches just finish.
     */
    private boolean isActivityServiceUnavailable() {
        return getSystemService(ACTIVITY_SERVICE) == null;
    }

    private void initPresenter() {
        SobaChaApplication app = (SobaChaApplication) getApplication();
        app.applyLoadMode(LoadMode.ONLY_TOKEN);
        app.addAccount(this);
        Account sessionManager = app.getSessionManager();

        UploadImageList imageList = new UploadImageList(this);
        // Unlike the overlay card, this controller is bound to the whole window and gets an image
        // list for attachments.
        presenter = new ActionBarController(this, getWindow().getDecorView(), sessionManager, imageList);
        app.addObserver(presenter);
    }

    /**
     * Compares each running service's class name with the overlay service. Scanning the app's own
     * services is enough, since the overlay service belongs to this app.
     */
    private boolean isOverlayServiceRunning() {
        String serviceName = OverlayPostCardService.class.getName();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) return true;
        }
        return false;
    }

    private void handleIncomingIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_SEND)) {
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // String.matches needs the whole text to fit, so a tweetdeck link with extra
                    // words around it falls to later branches.
                    if (text != null && text.matches("^https?://tweetdeck\\.twitter\\.com/.*")) {
                        // TweetDeckがシェアされた場合
                        // 通知領域にボタンを表示してオーバーレイモードに移行
                        if (isActivityServiceUnavailable() || isOverlayServiceRunning()) {
                            finish();
                            return;
                        }

                        ToastHelper.showToast(this, R.string.tweetdeck_overlay_mode);

                        Intent serviceIntent = new Intent(this, OverlayPostCardService.class);
                        if (AppSettings.isOreoOrLater()) {
                            // From Oreo on, a background start must use startForegroundService.
                            // The service then calls startForeground in onStartCommand.
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    } else if (text != null && text.equals("STOP_TWEETDECK_OVERLAY_MODE")) {
                        if (isActivityServiceUnavailable() || !isOverlayServiceRunning()) {
                            finish();
                            return;
                        }

                        // Stopping uses the same "STOP" action that the overlay notification
                        // sends.
                        Intent showIntent = new Intent(this, OverlayPostCardService.class);
                        showIntent.setAction("STOP");
                        PendingIntent pendingIntent = PendingIntent.getService(this, 0, showIntent, PendingIntent.FLAG_IMMUTABLE);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    } else if (text != null && text.matches("^https?://(?:mobile\\.)?twitter\\.com/(?:i/)?[a-zA-Z0-9_]+/status/(\\d+)(?:/(?:photo|video)/\\d+)?\\??(?:t=[A-Za-z0-9-_]+)?&?(?:s=[0-9]+)?$")) { 
                        // ツイートのURLが共有された場合
                        // ConversationActivityを開く
                        Pattern pattern = Pattern.compile("^https?://(?:mobile\\.)?twitter\\.com/(?:i/)?[a-zA-Z0-9_]+/status/(\\d+)(?:/(?:photo|video)/\\d+)?\\??(?:t=[A-Za-z0-9-_]+)?&?(?:s=[0-9]+)?$");
                        Matcher matcher = pattern.matcher(text);
                        if (!matcher.find()) {
                            finish();
                            return;
                        }

                        // A digit run too long for a long makes parseLong throw
                        // NumberFormatException.
                        long tweetId = Long.parseLong(matcher.group(1));

                        Intent conversationActivityIntent = new Intent(this, ConversationActivity.class);
                        Bundle intentBundle = new Bundle();
                        intentBundle.putLong("status_id", tweetId);
                        conversationActivityIntent.putExtras(intentBundle);
                        startActivity(conversationActivityIntent);
                    } else {
                        // Any other share can carry an image stream. It is attached at once if
                        // write-storage permission is held; otherwise permission is requested
                        // first.
                        streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (streamUri != null) {
                            if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                saveStream();
                            } else {
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                            }
                        }

                        String sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                        if (sharedSubject != null && !sharedSubject.isEmpty()) {
                            // The subject goes first, joined by a space. Subject "Title" with text
                            // "body" gives "Title body"; with no text it gives "Title".
                            text = text == null ? sharedSubject : sharedSubject + " " + text;
                        }

                        presenter.setText(text);
                        // Returning here keeps the activity open for editing; the other share
                        // branches fall through to finish.
                        return;
                    }

                    finish();
                }
            } else {
                // An intent with no action is a compose request. Its "text" is focused for
                // editing, and "in_reply_to" defaults to -1, so only a positive id sets a reply
                // target.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String tweetText = bundle.getString("text");
                    long replyId = bundle.getLong("in_reply_to", -1);

                    if (tweetText != null) {
                        presenter.setText(tweetText);
                        presenter.focusText();
                    }

                    if (replyId > 0) {
                        presenter.setInReplyToStatusId(replyId);
                    }
                }
            }
        }
    }

    private void hideProgressBar() {
        ProgressBar loadingBar = findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Runs the request only on Marshmallow and later, where runtime permissions exist.
     */
    private void requestPermission(String permission, int requestCode) {
        if (AppSettings.isMarshmallowOrLater()) {
            new PermissionRequester().requestPermission(this, permission, requestCode);
        }
    }

    private void saveStream() {
        presenter.addImage(streamUri);
    }

    @Override
    public void onDataChanged(Account sessionManager) {
        presenter.setAccount(sessionManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The keyboard starts hidden when the share screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        SobaChaApplication app = (SobaChaApplication) getApplication();

        // 起動時ルート処理
        final StartupRouter router = new StartupRouter();
        // When the router handles startup, the rest of onCreate is skipped.
        if (router.routeOnStartup(this, app.getLastUserId())) return;

        initPresenter();
        // Intentから文字列とTweetIdを受け取る
        handleIncomingIntent(getIntent());

        hideProgressBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SobaChaApplication app = (SobaChaApplication) getApplication();
        app.removeAccount(this);
        app.removeObserver(presenter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the stream permission. An empty grantResults, as from a cancelled
        // request, does nothing. A denial shows a toast and closes the activity.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (PermissionUtils.allGranted(grantResults)) {
                    saveStream();
                } else {
                    ToastHelper.showToast(this, R.string.failed_to_grant_privileges);
                    finish();
                }
            }
        }
    }
}
