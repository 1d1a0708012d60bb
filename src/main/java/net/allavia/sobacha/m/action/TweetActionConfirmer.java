/*
 * Puts optional confirmation dialogs in front of tweet actions before handing them to
 * TweetActionSender, MessageSender or TweetPoster. The actions are delete, like, retweet,
 * like-and-retweet, unlike, send message and post tweet. Whether to ask is read from settings
 * once, in the constructor, so a settings change only affects instances created later. When the
 * user confirms, or no confirmation is needed, the optional progress bar is shown and the action
 * starts. When the user declines or dismisses, the caller's state is restored instead: delete
 * callbacks get -1, action callbacks are reset and send buttons are re-enabled. Both delete
 * methods ask regardless of settings.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import net.allavia.matecha.R;
import net.allavia.sobacha.dialog.MessageDialog;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.twitter.callback.MessageCallback;
import net.allavia.sobacha.twitter.callback.PostCallback;
import net.allavia.sobacha.twitter.callback.TweetActionCallback;
import net.allavia.sobacha.twitter.callback.TweetCallback;
import net.allavia.sobacha.view.activity.DialogWrapperActivity;
import net.allavia.sobacha.view.activity.OverlayPostCardService;

public class TweetActionConfirmer {


    private Context context;
    private Account accountSession;
    /**
     * May be null, in which case showProgress does nothing.
     */
    private ProgressBar progressBar;


    /**
     * Copied from settings at construction. confirmPost covers both tweets and messages, and
     * like-and-retweet checks both confirmRetweet and confirmFavorite.
     */
    private boolean confirmPost;
    private boolean confirmRetweet;
    private boolean confirmFavorite;


    /**
     * コンストラクタ
     */
    public TweetActionConfirmer(Context context, Account accountSession, ProgressBar progressBar) {

        this.context = context;
        this.accountSession = accountSession;
        this.progressBar = progressBar;

        confirmPost = SettingsStore.getBoolean(context, PreferenceKey.CONFIRM_POST);
        confirmRetweet = SettingsStore.getBoolean(context, PreferenceKey.CONFIRM_RETWEET);
        confirmFavorite = SettingsStore.getBoolean(context, PreferenceKey.CONFIRM_FAVORITE);

    }


    /**
     * 指定した文字列を省略処理する
     */
    private String ellipsize(String string) {

        final int limit = 20;
        // Text longer than 20 characters is cut to its first 20 plus "...": a 26-character text
        // becomes 23 characters, while a text of exactly 20 stays as it is. The text must not be
        // null, since its length is read.
        return string.length() > limit ? string.substring(0, limit) + "..." : string;

    }


    /**
     * プログレスバーを表示する
     */
    private void showProgress() {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }


    /**
     * ツイート削除を実行する
     */
    public void confirmDeleteTweet(final TweetCallback callback, final long statusId, String tweetText) {

        // A fresh sender is made for each call, before the dialog, so the positive handler can
        // capture it.
        final TweetActionSender sender = new TweetActionSender(context, accountSession);

        new MessageDialog() {

            @Override
            public void onPositive() {

                showProgress();
                sender.deleteTweet(callback, statusId); // ツイートを削除

            }

            @Override
            public void onNegative() {

                // Declining and dismissing both give the callback -1, and no delete request is
                // sent.
                callback.onResult(-1L);

            }

            @Override
            public void onCancel() {

                callback.onResult(-1L);

            }

        }.showMessage(context, R.string.delete, R.string.are_you_sure_you_want_to_delete_this_tweet_s, ellipsize(tweetText));

    }


    /**
     * メッセージ削除を実行する
     */
    public void confirmDeleteMessage(final TweetCallback callback, final long statusId, String tweetText) {

        final TweetActionSender sender = new TweetActionSender(context, accountSession);

        new MessageDialog() {

            @Override
            public void onPositive() {

                showProgress();
                // Only the ID is passed on; the text is used solely in the dialog message.
                sender.deleteMessage(callback, statusId); // メッセージを削除

            }

            @Override
            public void onNegative() {

                callback.onResult(-1L);

            }

            @Override
            public void onCancel() {

                callback.onResult(-1L);

            }

        }.showMessage(context, R.string.delete, R.string.are_you_sure_you_want_to_delete_this_message_s, ellipsize(tweetText));

    }


    /**
     * ふぁぼを実行する
     */
    public void confirmLike(final TweetActionCallback callback, final long statusId, String tweetText) {

        final TweetActionSender sender = new TweetActionSender(context, accountSession);

        if (confirmFavorite) {

            new MessageDialog() {

                @Override
                public void onPositive() {

                    showProgress();
                    sender.like(callback, statusId);

                }

                @Override
                public void onNegative() {

                    // A declined or dismissed like sends no request; the callback is reset
                    // instead.
                    callback.reset();

                }

                @Override
                public void onCancel() {

                    callback.reset();

                }

            }.showMessage(context, R.string.like, R.string.like_this_tweet_s, ellipsize(tweetText));

        } else {

            // With confirmation off, the like is sent at once, with the same progress display as a
            // confirmed like.
            showProgress();
            sender.like(callback, statusId);

        }

    }


    /**
     * ふぁぼRTを実行する
     */
    public void confirmLikeAndRetweet(final TweetActionCallback callback, final long statusId, String tweetText) {

        final TweetActionSender sender = new TweetActionSender(context, accountSession);

        // Either flag alone is enough to ask. For example, with confirmFavorite true and
        // confirmRetweet false, the dialog still appears.
        if (confirmRetweet || confirmFavorite) {

            new MessageDialog() {

                @Override
                public void onPositive() {

                    showProgress();
                    sender.likeAndRetweet(callback, statusId);

                }

                @Override
                public void onNegative() {

                    callback.reset();

                }

                @Override
                public void onCancel() {

                    callback.reset();

                }

            }.showMessage(context, R.string.like_and_retweet, R.string.like_and_retweet_this_post_s, ellipsize(tweetText));

        } else {

            showProgress();
            sender.likeAndRetweet(callback, statusId);

        }

    }


    /**
     * リツイートを実行する
     */
    public void confirmRetweet(final TweetActionCallback callback, final long statusId, String tweetText) {

        final TweetActionSender sender = new TweetActionSender(context, accountSession);

        if (confirmRetweet) {

            new MessageDialog() {

                @Override
                public void onPositive() {

                    showProgress();
                    sender.retweet(callback, statusId);

                }

                @Override
                public void onNegative() {

                    callback.reset();

                }

                @Override
                public void onCancel() {

                    callback.reset();

                }

            }.showMessage(context, R.string.retweet, R.string.retweet_this_tweet_s, ellipsize(tweetText));

        } else {

            showProgress();
            sender.retweet(callback, statusId);

        }

    }


    /**
     * メッセージを送信する
     */
    public void confirmSendMessage(final MessageCallback callback, final long userId, final String messageText, final Button sendButton) {

        // Messages go through MessageSender rather than TweetActionSender, and the recipient is
        // given by userId.
        final MessageSender sender = new MessageSender(context, accountSession);

        if (confirmPost) {

            new MessageDialog() {

                @Override
                public void onPositive() {

                    showProgress();
                    sender.sendMessage(callback, userId, messageText);

                }

                @Override
                public void onNegative() {

                    // Declining or dismissing re-enables the send button, and no message is sent.
                    sendButton.setEnabled(true);

                }

                @Override
                public void onCancel() {

                    sendButton.setEnabled(true);

                }

            }.show(context, R.string.message, R.string.send_this_message_);

        } else {

            showProgress();
            sender.sendMessage(callback, userId, messageText);

        }

    }


    /**
     * ふぁぼ解除を実行する
     */
    public void confirmUnlike(final TweetActionCallback callback, final long statusId, String tweetText) {

        final TweetActionSender sender = new TweetActionSender(context, accountSession);

        if (confirmFavorite) {

            new MessageDialog() {

                @Override
                public void onPositive() {

                    showProgress();
                    sender.unlike(callback, statusId);

                }

                @Override
                public void onNegative() {

                    callback.reset();

                }

                @Override
                public void onCancel() {

                    callback.reset();

                }

            }.showMessage(context, R.string.unlike, R.string.unlike_this_tweet_s, ellipsize(tweetText));

        } else {

            showProgress();
            sender.unlike(callback, statusId);

        }

    }


    /**
     * ツイートを送信する
     */
    public void confirmPostTweet(final PostCallback callback, final String string, final String attachmentUrl, final long inReplyToId, final Uri[] images, final Button tweetButton) {

        // TweetPoster uploads any images before posting, so images may be null or empty here.
        final TweetPoster poster = new TweetPoster(context, accountSession);

        if (confirmPost) {

            // In this branch nothing is posted here. The wrapper activity only receives the title,
            // message and dialog_type 0 as extras.
            if (context instanceof OverlayPostCardService) { // サービスから呼ばれた場合はダイアログラッパーアクティビティで表示

                Intent intent = new Intent(context, DialogWrapperActivity.class); // ダイアログを表示するラッパーアクティビティを表示する
                // NEW_TASK is required to start an activity from a non-activity context such as a
                // service. CLEAR_TOP brings an existing wrapper instance forward by clearing the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putInt("title", R.string.post);
                bundle.putInt("message", R.string.send_this_tweet_);
                bundle.putInt("dialog_type", 0);
                intent.putExtras(bundle);

                context.startActivity(intent);

            } else { // 通常のアクティビティから呼ばれた場合

                new MessageDialog() { // ダイアログを表示する

                    @Override
                    public void onPositive() {

                        showProgress();
                        poster.postTweet(callback, string, attachmentUrl, inReplyToId, images); // 送信

                    }

                    @Override
                    public void onNegative() {

                        // Declining or dismissing re-enables the tweet button, and nothing is
                        // posted.
                        tweetButton.setEnabled(true);

                    }

                    @Override
                    public void onCancel() {

                        tweetButton.setEnabled(true);

                    }

                }.show(context, R.string.post, R.string.send_this_tweet_);

            }

        } else {

            // Without confirmation the tweet is posted directly, whether the context is a service
            // or an activity.
            showProgress();
            poster.postTweet(callback, string, attachmentUrl, inReplyToId, images); // 送信する

        }

    }


}
