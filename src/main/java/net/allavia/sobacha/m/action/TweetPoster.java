/*
 * Posts a tweet for an account, uploading any attached images first. With no images, postTweet
 * goes straight to sendTweet. Otherwise a MediaUploadTask resizes and uploads each image in the
 * background, collects the returned media IDs and then calls sendTweet with them on the main
 * thread. sendTweet builds a StatusUpdate with an optional reply ID, media IDs and attachment URL
 * and sends it asynchronously. Success reports the posted Status to PostCallback.updatedStatus on
 * the main thread, and each handled upload or send failure reports null through the same method.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.image.BitmapLimits;
import net.allavia.sobacha.image.CameraHelper;
import net.allavia.sobacha.image.ImageResizer;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.twitter.error.ErrorFormatter;
import net.allavia.sobacha.twitter.callback.PostCallback;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;

import twitter4j.AsyncTwitter;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.UploadedMedia;
import twitter4j.api.TweetsResources;

public class TweetPoster implements BitmapLimits {


    // フィールド
    private TwitterClientFactory twitterFactory = new TwitterClientFactory();
    private Context context;
    private Account accountSession;


    /**
     * コンストラクタ
     */
    public TweetPoster(Context context, Account accountSession) {

        this.context = context;
        this.accountSession = accountSession;

    }


    /**
     * ツイートを送信する
     */
    private void sendTweet(final PostCallback callback, String tweetText, String attachmentUrl, long inReplyToId, long[] mediaIds) {

        // A new client and listener are created for each post.
        AsyncTwitter asyncTwitter = twitterFactory.createAsyncTwitter(context, accountSession.getToken(context));
        asyncTwitter.addListener(new TwitterAdapter() {

            @Override
            public void onException(TwitterException exception, TwitterMethod method) {
                exception.printStackTrace();

                String errorDetail = ErrorFormatter.format(context, exception);
                ToastHelper.showToastWithDetail(context, R.string.failed_to_tweet, errorDetail);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.updatedStatus(null);
                    }

                });

            }

            @Override
            public void updatedStatus(final Status status) {

                ToastHelper.showToast(context, R.string.tweeted);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.updatedStatus(status);
                    }

                });

            }

        });


        StatusUpdate status = new StatusUpdate(tweetText);
        // The reply ID is set only when it is positive, so 0 or a negative value posts a
        // standalone tweet.
        if (inReplyToId > 0) {
            status.setInReplyToStatusId(inReplyToId);
        }
        // postTweet passes an empty array when there are no images, so media IDs are not set in
        // that case.
        if (mediaIds != null && mediaIds.length > 0) {
            status.setMediaIds(mediaIds);
        }
        // A null attachment URL leaves the field unset.
        if (attachmentUrl != null) {
            status.setAttachmentUrl(attachmentUrl);
        }
        asyncTwitter.updateStatus(status); // ツイート送信

    }


    /**
     * ツイートを送信する
     */
    public void postTweet(final PostCallback callback, String tweetText, String attachmentUrl, long inReplyToId, Uri[] images) {

        // Null and empty arrays both take the direct path, without starting a background task.
        if (images != null && images.length > 0) {

            MediaUploadTask uploadTask = new MediaUploadTask(callback, attachmentUrl, inReplyToId, images);
            uploadTask.execute(tweetText);

        } else {

            sendTweet(callback, tweetText, attachmentUrl, inReplyToId, new long[0]); // 送信

        }

    }


    /**
     * Returns the tweet text on success or null to abort. onPostExecute runs on the main thread
     * and posts only when the result is non-null; otherwise it reports the failed post.
     */
    private class MediaUploadTask extends AsyncTask<String, Void, String> {


        private PostCallback callback;
        private String attachmentUrl;
        private long inReplyToId;
        private Uri[] images;
        /**
         * Starts empty and is replaced only after every upload succeeds. onPostExecute reads it on
         * the main thread.
         */
        private long[] mediaIds = new long[0];


        // コンストラクタ
        MediaUploadTask(PostCallback callback, String attachmentUrl, long inReplyToId, Uri[] images) {

            this.callback = callback;
            this.inReplyToId = inReplyToId;
            this.attachmentUrl = attachmentUrl;
            this.images = images;

        }


        @Override
        protected String doInBackground(String... strings) {

            // Only the first argument is read; postTweet passes the tweet text as the single
            // argument.
            String tweetText = strings[0];

            // 画像をリサイズする（自動リサイズ無効時は 3MB を超える画像のみ縮小）
            int autoResizeSize = SettingsStore.getInt(context, PreferenceKey.AUTO_RESIZE);
            ImageResizer imageResizer = new ImageResizer();

            List<Uri> uriList = new ArrayList<>();
            CameraHelper helper = new CameraHelper();

            for (int i = 0; i < images.length; i++) {

                long size = helper.getFileSize(context, images[i]);
                // Example with auto-resize at 0 or less: a 4,000,000-byte image exceeds 3145728
                // and is resized with size argument 1600, while a 2,000,000-byte image is kept as
                // it is. With a positive auto-resize value, every image is resized with that
                // value, whatever its size.
                uriList.add(autoResizeSize > 0 ? imageResizer.resize(context, images[i], autoResizeSize, i) : (size > 3145728L ? imageResizer.resize(context, images[i], 1600, i)  : images[i]));

            }

            // The array is replaced by the resulting URIs, in the same order as the originals.
            images = uriList.toArray(new Uri[uriList.size()]);


            // アップロード
            TweetsResources tweetsResources = new TwitterClientFactory().createTweetsResources(context, accountSession.getToken(context));

            List<UploadedMedia> uploadedMediaList = new ArrayList<>();
            for (Uri uri : images) {

                InputStream is = null;

                try {

                    // A null URI aborts the whole post: a toast is shown and null is returned, so
                    // no tweet is sent even if earlier images were already uploaded.
                    if (uri == null) {
                        ToastHelper.showToast(context, R.string.failed_to_upload_image);
                        return null;
                    }

                    String fileName = helper.getFileName(context, uri);

                    is = context.getContentResolver().openInputStream(uri);
                    uploadedMediaList.add(tweetsResources.uploadMedia(fileName, is));

                } catch (TwitterException exception) {
                    exception.printStackTrace();

                    String errorDetail = ErrorFormatter.format(context, exception);
                    ToastHelper.showToastWithDetail(context, R.string.failed_to_upload_image, errorDetail);

                    return null;

                } catch (FileNotFoundException exception) {

                    exception.printStackTrace();
                    ToastHelper.showToast(context, R.string.failed_to_upload_image);
                    return null;

                } finally {

                    // The stream is closed on each iteration, including the early returns; a
                    // failure to close is only logged.
                    if (is != null) {

                        try {
                            is.close();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }

                    }

                }

            }


            // The media IDs keep the upload order, which matches the image order.
            int length = uploadedMediaList.size();

            mediaIds = new long[length];
            for (int i = 0; i < length; i++) {
                mediaIds[i] = uploadedMediaList.get(i).getMediaId();
            }


            return tweetText;

        }


        @Override
        protected void onPostExecute(String string) {

            if (string != null) {
                sendTweet(callback, string, attachmentUrl, inReplyToId, mediaIds); // ツイートを送信する
            } else {
                // A failed upload fails the post, so the caller gets its button back.
                callback.updatedStatus(null);
            }

        }


    }


}
