package net.allavia.sobacha.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;

import net.allavia.sobacha.twitter.callback.Callback;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;
import net.allavia.sobacha.data.account.Account;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * ダイレクトメッセージに含まれる画像を読み込むタスクです。
 *
 *
 */
abstract class DirectMessageImageTask extends AsyncTask<Void, Void, Bitmap> implements Callback, BitmapLimits {
    /**
     * 画像を読み込むImageViewです。
     */
    private ImageView imageView;

    /**
     * 画像のURLです。
     */
    private String imageUrl;

    /**
     * APIを実行するTwitterインスタンスです。
     */
    private Twitter twitter;

    /**
     * ダイレクトメッセージの画像を取得するインスタンスを作成します。
     *
     * @param context   コンテキスト
     * @param account   アカウント
     * @param imageView 画像を表示するImageView
     * @param imageUrl  画像のURL
     */
    DirectMessageImageTask(Context context, Account account, ImageView imageView, String imageUrl) {
        // Without an account, twitter stays null, so doInBackground returns null and failure is
        // reported.
        if (account != null) {
            this.twitter = new TwitterClientFactory().createTwitter(
                    context,
                    account.getToken(context)
            );
        }

        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    /**
     * この処理はUIスレッド以外で実行されるため、画像ダウンロード処理を書いています。
     *
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap result = null;

        if (!isCancelled() && imageUrl != null && twitter != null) {
            try {
                // ダイレクトメッセージ内の画像のストリームを取得
                BitmapDecoder decoder = new BitmapDecoder();
                // The image is requested twice, one stream per decoding pass. The bounds stream is
                // read and closed before the stream for decodeSampled is opened.
                int sampleSize = decoder.getSampleSize(twitter.getDMImageAsStream(imageUrl), maxSize);
                result = decoder.decodeSampled(twitter.getDMImageAsStream(imageUrl), sampleSize);
            } catch (IOException | TwitterException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A view rebound to another URL while loading keeps what it shows now.
        boolean status = result != null && imageUrl.equals(String.valueOf(imageView.getTag()));
        if (status) imageView.setImageBitmap(result);
        // Runs on the UI thread after the view is updated. It is called on every completion, with
        // false when the request or decoding failed or the view shows another image.
        this.onImageLoaded(status);
    }
}
