/*
 * Abstract base activity that hosts two cards, an action bar card and a post card, plus a stack of
 * ViewPagers, and routes back, menu, camera and letter keys through them. onCreate sets the layout
 * and calls setUpCards, which builds the card controllers, restores the draft text and the pending
 * camera URI, and sizes the cards by orientation. onResume starts a new CardLoader with this
 * activity as its listener, and onDataChanged passes each account to both cards. Images arrive
 * through launchCamera or pickImage and then onActivityResult; permission results come back
 * through onRequestPermissionsResult. The application's addAccount and addObserver calls made
 * during creation are undone in onDestroy.
 */
package net.allavia.sobacha.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.Deque;
import java.util.LinkedList;

import net.allavia.matecha.R;
import net.allavia.sobacha.dialog.MessageDialog;
import net.allavia.sobacha.image.CameraHelper;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.settings.value.PreferenceValue;
import net.allavia.sobacha.ui.card.CardLoader;
import net.allavia.sobacha.ui.util.DensityUtil;
import net.allavia.sobacha.ui.card.ActionBarController;
import net.allavia.sobacha.ui.card.ConsumeTouchListener;
import net.allavia.sobacha.ui.card.StatusCardController;
import net.allavia.sobacha.ui.card.UploadImageList;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.util.PermissionRequester;
import net.allavia.sobacha.util.PermissionUtils;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.view.activity.theme.LightThemeActivity;

/**
 * シートを持っているActivityのベースクラス
 */
public abstract class PostCardActivity extends LightThemeActivity implements DataListener {

    /**
     * Card that holds the draft text saved in onSaveInstanceState, receives picked or captured
     * images, and shows or hides the menu; it stays an application observer until onDestroy.
     */
    private ActionBarController statusCard;
    /**
     * Receives the account in onDataChanged; while it is visible, the back key hides it before
     * doing anything else.
     */
    private StatusCardController postCard;
    /**
     * Created once per instance and handed to statusCard when that controller is built.
     */
    private UploadImageList listener;
    /**
     * Pagers added by pushPager, newest last; the back key looks only at the newest one.
     */
    private Deque<ViewPager> pagerStack;
    /**
     * Where the photo from launchCamera is written; it is kept in saved state so the
     * request-code-2 result can still find the file.
     */
    private Uri cameraImageUri;

    /**
     * The pushed pager becomes the one the back key resets first; pushing the same pager twice
     * puts it on the stack twice.
     */
    public void pushPager(ViewPager viewPager) {
        pagerStack.addLast(viewPager);
    }

    /**
     * ページスタックを空にする
     */
    protected void clearPagers() { pagerStack.clear(); }

    /**
     * Activityの縦横の向きが変化した際にP@シートのサイズが正しくなるようにするためのメソッド
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes margins or paddings for the new orientation; multi-window mode still gets the
        // portrait values.
        applyCardLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before setUpCards runs and before any pushPager call, because every stack
        // method dereferences it.
        pagerStack = new LinkedList<>();

        SobaChaApplication app = (SobaChaApplication) getApplication();
        app.applyLoadMode(LoadMode.LOAD_ONCE);
        // Registers this activity for account events via onDataChanged; matched by removeAccount in
        // onDestroy.
        app.addAccount(this);

        // setUpCards finds the card views by id, so the layout has to be set first.
        setContentView(R.layout.activity_main);
        setUpCards(savedInstanceState);
    }

    /**
     * 画面の向きに応じてカードの余白を変更する
     */
    private void applyCardLayout() {
        int orientation = getResources().getConfiguration().orientation;
        if (AppSettings.canUseMultiWindow() && isInMultiWindowMode()) {
            // マルチウィンドウ状態のときは横モードにしない
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // Sizes converted from dp: 8 is the outer gap, 4 is the status parent's bottom and the
        // post parent's top, 64 is extra side inset in landscape; at a scale of 2, landscape sides
        // get 128 + 16 = 144px.
        int d8 = DensityUtil.dpToPx(this, 8);
        int d4 = DensityUtil.dpToPx(this, 4);
        int d64 = DensityUtil.dpToPx(this, 64);

        // Either the two parents get new margins or the two cards get paddings; both branches use
        // the same left and right widths.
        if (AppSettings.useParentMargins()) {
            View statusParent = findViewById(R.id.viewGroupCardStatusParent);
            View postParent = findViewById(R.id.viewGroupCardPost);

            // New params on every call, so margins never add up across rotations; the parents must
            // sit in a FrameLayout for these params to fit.
            FrameLayout.LayoutParams lpStatus = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams lpPost = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            // Any value other than landscape, undefined included, gets the narrow layout.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                lpStatus.setMargins(d8, d8, d8, d4);
                lpPost.setMargins(d8, d4, d8, d8);
            } else {
                lpStatus.setMargins(d64 + d8, d8, d64 + d8, d4);
                lpPost.setMargins(d64 + d8, d4, d64 + d8, d8);
            }
            statusParent.setLayoutParams(lpStatus);
            postParent.setLayoutParams(lpPost);
        } else {
            // In this branch the top padding is always 0, unlike the margin branch.
            View statusCard = findViewById(R.id.cardStatus);
            View postCard = findViewById(R.id.cardPost);

            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                statusCard.setPadding(d8, 0, d8, d8);
                postCard.setPadding(d8, 0, d8, d8);
            } else {
                statusCard.setPadding(d64 + d8, 0, d64 + d8, d8);
                postCard.setPadding(d64 + d8, 0, d64 + d8, d8);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SobaChaApplication app = (SobaChaApplication) getApplication();
        // Undoes the addAccount from onCreate and the addObserver from setUpCards, in that order.
        app.removeAccount(this);
        app.removeObserver(statusCard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so each return to the foreground starts a
        // fresh load.
        startSync();
    }

    /**
     * カードのデータを読み込む。
     */
    private void startSync() {
        // A new loader is made for each call; this activity is both its context and its
        // DataListener.
        CardLoader loader = new CardLoader();
        loader.setContext(this);
        loader.setListener(this);
        loader.load();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Guarded in case the card was never built; cameraImageUri is saved even when it is null.
        if (statusCard != null) {
            outState.putString("postcard_text", statusCard.getPostText());
        }
        // The camera may outlive this instance; its result is read from the restored one.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /**
     * ActionBar及びP@シートのセットアップを行う
     */
    private void setUpCards(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the window first shows, even though a text field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // ステータスカードをセットアップ
        SobaChaApplication app = (SobaChaApplication) getApplication();
        // The null checks let setUpCards reuse existing controllers; on a fresh instance both are
        // built, and statusCard is registered as an observer once.
        if (listener == null) listener = new UploadImageList(this);
        if (statusCard == null) {
            statusCard = new ActionBarController(this,
                    getWindow().getDecorView(), app.getSessionManager(), listener);
            app.addObserver(statusCard);
        } else {
            statusCard.refresh();
        }
        // Restore runs only after statusCard exists, because the saved text is written into it;
        // missing keys give null text and a null URI.
        if (savedInstanceState != null) {
            statusCard.setPostText(savedInstanceState.getString("postcard_text"));
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }

        // P@シートの表示をセットアップ
        if (postCard == null) {
            postCard = new StatusCardController(this, app.getSessionManager());
        } else {
            postCard.refresh();
        }

        // カード上のタッチイベントを処理する
        View cardStatus = findViewById(R.id.cardStatus);
        View cardPost = findViewById(R.id.cardPost);
        cardStatus.setOnTouchListener(new ConsumeTouchListener());
        cardPost.setOnTouchListener(new ConsumeTouchListener());
        // The progress bar is hidden once the cards are built; layout comes last so the views it
        // sizes already have their listeners and controllers.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        applyCardLayout();
    }

    public ActionBarController getStatusCard() {
        return statusCard;
    }

    public StatusCardController getPostCard() {
        return postCard;
    }

    /**
     * カメラを起動します。
     */
    public void launchCamera() {
        // If createImageUri throws UnsupportedOperationException, a toast is shown, no activity
        // starts, and cameraImageUri keeps its previous value.
        CameraHelper helper = new CameraHelper();

        try {
            cameraImageUri = helper.createImageUri(this);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // Request code 2 sends the result to the camera case of onActivityResult.
            startActivityForResult(cameraIntent, 2);

        } catch (UnsupportedOperationException e) {
            ToastHelper.showToast(this, R.string.failed_to_launch_camera);
            e.printStackTrace();
        }
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 1 sends the chosen item's URI to statusCard in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK, and unknown request codes, are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // ACTION_GET_CONTENT returns the chosen item as the intent's data URI.
                    Uri uri = data.getData();
                    statusCard.addImage(uri);
                }
                break;
            case 2:
                // The camera writes to the URI passed in EXTRA_OUTPUT rather than returning data,
                // so the stored URI, possibly restored from saved state, is what gets scanned.
                if (resultCode == Activity.RESULT_OK && cameraImageUri != null) {
                    CameraHelper helper = new CameraHelper();
                    // A null uri in the callback means the scan failed, and then nothing is added.
                    helper.scanFile(this, cameraImageUri, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                // The scan callback may not run on the main thread, so adding the
                                // image to the card is posted to the main looper.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusCard.addImage(uri);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
        }
    }

    protected void showFragment(Fragment fragment, String tag, int container) {
        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment with this tag is reattached; otherwise a new instance replaces
        // whatever is in container.
        Fragment f = fm.findFragmentByTag(tag);

        FragmentTransaction transaction = fm.beginTransaction();

        if (f == null) {
            // Only the class of fragment and the value from fragment.getArguments() are used; the passed
            // object itself is never added.
            Fragment instance = Fragment.instantiate(this, fragment.getClass().getName(), fragment.getArguments());
            transaction.replace(container, instance, tag);
        } else {
            transaction.attach(f);
        }

        // commit runs asynchronously and throws if it is called after the state has been saved.
        transaction.commit();
    }

    public void requestPermission(String permission, int requestCode) {
        // When canCheckPermissions is false, nothing is requested and no result comes back for
        // this call.
        if (AppSettings.canCheckPermissions()) {
            new PermissionRequester().requestPermission(this, permission, requestCode);
        }
    }

    /*
     *  保存領域へのアクセス許可が下りたかどうかを、結果コードからチェックする
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 12 reruns launchCamera and code 11 reruns pickImage; an empty grantResults, as when
        // the request is interrupted, is ignored.
        if ((requestCode == 12 ||
                requestCode == 11) &&
                grantResults.length > 0) {
            // Every requested permission must be granted; otherwise a toast is shown and nothing
            // is retried.
            if (PermissionUtils.allGranted(grantResults)) {
                if (requestCode == 12) {
                    launchCamera();
                } else {
                    pickImage();
                }
            } else {
                ToastHelper.showToast(this, R.string.failed_to_grant_privileges);
            }
        }
    }

    /**
     * 受け取ったアカウントを各カードに渡す
     */
    @Override
    public void onDataChanged(Account account) {
        // Both cards must already exist, which setUpCards guarantees in onCreate before onResume
        // starts a load.
        statusCard.setAccount(account);
        postCard.setColumnContext(account);
    }

    // キー入力のイベント処理をオーバーライド
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order, each step consuming the key: hide the post card, close the
        // menu, reset the newest pager, confirm quitting. If none of these apply, the newest pager
        // is popped and super runs the default back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻るボタンの操作を処理
            if (postCard.isCardVisible()) {
                // Pシートが表示されている場合は隠す
                postCard.hideCard();
                return true;
            }
            if (statusCard.isMenuShown()) {
                // ActionBarが表示されている場合は隠す
                statusCard.setMenuShown(false);
                return true;
            }
            // Only the newest pager is checked; a pager on page 2 goes to page 0 on the first
            // back, and the next back finds page 0 and falls through.
            ViewPager viewPager = pagerStack.peekLast();
            if (viewPager != null && viewPager.getCurrentItem() != 0) {
                // リストが1番目以外の場合
                viewPager.setCurrentItem(0, true);
                return true;
            }
            // The quit dialog appears only on MainActivity with an empty fragment back stack and
            // the setting on; finish runs only on the positive button.
            if (this instanceof MainActivity && (getSupportFragmentManager().getBackStackEntryCount() == 0)) {
                // MainActivityのときだけ
                if (SettingsStore.getBoolean(this, PreferenceKey.CONFIRM_QUIT)) {
                    new MessageDialog() {
                        @Override
                        public void onPositive() {
                            finish();
                        }
                    }.show(this, R.string.confirm, R.string.quit_sobacha_);
                    return true;
                }
            }
            // 以上の条件に当てはまらなかった場合、戻る処理はスタックに任せる
            popPager();
        } else if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_MENU) {
            // F1 and the menu key toggle the menu and move focus to the menu button, consuming the
            // key.
            statusCard.setMenuShown(!statusCard.isMenuShown());
            findViewById(R.id.buttonMenu).requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // The camera key is always consumed, but it starts the camera only when the setting
            // equals this ordinal; without storage permission it first requests code 12, and a
            // grant then calls launchCamera.
            if (SettingsStore.getInt(this, PreferenceKey.CAMERA_BUTTON)
                    == PreferenceValue.CAMERA_BUTTON.ordinal()) {
                if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    launchCamera();
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 12);
                }
            }

            return true;
        } else if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)) {
            // Digits and letters move focus to the text field, and the key then still goes to
            // super.
            View btn = findViewById(R.id.editTextTweet);
            btn.requestFocusFromTouch();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void popPager() {
        // pollLast returns null on an empty stack instead of throwing, so extra back presses do
        // nothing here.
        pagerStack.pollLast();
    }

}
