/*
 * Hosts one of three dialogs chosen by the dialog_type extra, using the title and message extras,
 * and finishes once the dialog is done. It binds to OverlayPostCardService at creation and keeps
 * the service from the local binder, so type 0, a message dialog, can report RESULT_OK or
 * RESULT_CANCELED back to it. Type 1 asks for a screen name, fetches that user through
 * FriendshipManager and, in gotUserDetail, opens UserPageActivity for the returned user. Type 2
 * shows the UserMenu for the session account's own user id.
 */
package net.allavia.sobacha.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.dialog.MessageDialog;
import net.allavia.sobacha.dialog.ProgressHelper;
import net.allavia.sobacha.dialog.ScreenNameDialog;
import net.allavia.sobacha.menu.UserMenu;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.m.action.FriendshipManager;
import net.allavia.sobacha.twitter.listener.UserDetailListener;
import net.allavia.sobacha.view.activity.theme.BlackThemeActivity;

import twitter4j.User;

public class DialogWrapperActivity extends BlackThemeActivity implements
        UserDetailListener {

    /**
     * Set only when the binding completes in onServiceConnected, and never cleared on disconnect.
     */
    private OverlayPostCardService overlayService;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OverlayPostCardService.LocalBinder binder = (OverlayPostCardService.LocalBinder) service;
            overlayService = binder.getService();
        }
    };

    /**
     * Created only when a screen name lookup starts, and dismissed in gotUserDetail.
     */
    private ProgressHelper progressDialog;
    /**
     * True when bindService accepted the binding.
     */
    private boolean bound;

    @Override
    public void gotUserDetail(User user) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // This runs as the listener for the FriendshipManager lookup; a null user skips opening
        // the page but still finishes the activity.
        if (user != null) {
            long userId = user.getId();
            Bundle args = new Bundle();
            // The user id is passed to UserPageActivity under the user_id key.
            args.putLong("user_id", userId);

            Intent intent = new Intent(this, UserPageActivity.class);
            intent.putExtras(args);

            this.startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // Without an intent or its extras there is nothing to show, so the activity ends before
        // binding the service.
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }

        bound = bindService(new Intent(this, OverlayPostCardService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

        // Missing keys read as 0, so an intent without dialog_type shows the message dialog.
        final int title = extras.getInt("title");
        final int message = extras.getInt("message");
        final int dialogType = extras.getInt("dialog_type");

        final Account account = ((SobaChaApplication) getApplication())
                .getSessionManager();

        switch (dialogType) {
            case 0: {
                (new MessageDialog() {
                    @Override
                    public void onCancel() {
                        overlayService.onDialogResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onPositive() {
                        overlayService.onDialogResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNegative() {
                        overlayService.onDialogResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }).show(this, title, message);
                break;
            }

            case 1: {
                new ScreenNameDialog() {

                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onPositive(String screenName) {
                        // A name that is empty after trimming starts no lookup and does not finish
                        // the activity; otherwise the trimmed name is looked up and the result
                        // arrives in gotUserDetail.
                        if (!"".equals(screenName.trim())) {
                            progressDialog = new ProgressHelper(
                                    DialogWrapperActivity.this);
                            progressDialog.showLoading();
                            new FriendshipManager(DialogWrapperActivity.this,
                                    account).fetchUser(DialogWrapperActivity.this,
                                    screenName.trim());
                        }
                    }

                    @Override
                    public void onNegative() {
                        finish();
                    }

                }.show(this, account);
                break;
            }

            case 2: {
                // This branch shows the menu with a null argument and does not finish the
                // activity.
                new UserMenu(this, account.getUserId()).showMenu(null);

                break;
            }

            default:
                // Any other type shows no dialog and leaves the activity open.
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate, which an intent without extras never
        // reaches.
        if (bound) {
            unbindService(serviceConnection);
        }
    }

}
