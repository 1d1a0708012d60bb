package net.allavia.sobacha.image;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.URL;

import net.allavia.sobacha.twitter.callback.DownloadCallback;
import net.allavia.sobacha.util.StoragePaths;

/**
 * ファイルのダウンロードを行うスレッドです。
 * <p>
 * ダウンロードの進捗を表示するTextViewをUIスレッドに持つことができます。
 *
 */
public class ProgressDownloadTask extends DownloadTask {
    /**
     * 進捗を表示するProgressBarです。
     * <p>
     * 保持していない場合は何も表示しません。
     */
    private ProgressBar progressBar;

    /**
     * 進捗率を表示するTextViewです。
     * <p>
     * 保持していない場合は何も表示しません。
     */
    private TextView statusText;

    /**
     * ダウンロードスレッドのインスタンスを生成します。
     *
     * @param context       保存先ディレクトリを取得するContext
     * @param callback      ダウンロード終了時のコールバック
     * @param src           ダウンロードするファイルのURL
     * @param progressBar   進捗を表示するProgressBar
     * @param statusText    進捗率を表示するTextView
     */
    public ProgressDownloadTask(Context context, DownloadCallback callback, URL src, ProgressBar progressBar, TextView statusText) {
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.callback = callback;
        this.url = src;

        // ダウンロード先のキャッシュディレクトリからFileオブジェクトを生成
        StoragePaths storage = new StoragePaths();
        // Unlike MediaDownloadTask, the file always goes to the cache directory and never to
        // MediaStore.
        this.file = new File(storage.getCacheDirectory(context), fileNameFrom(src));
    }

    /**
     * 進捗状態をProgressBarに設定します。
     * <p>
     * このメソッドはUIスレッドから呼び出されます。
     *
     * @param progress 進捗率（ダウンロード済みのデータ量 ÷ 総データ量 * 100）
     * @see android.os.AsyncTask#onProgressUpdate(Object[])
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress is shown only when both views are present. A value from 0 to 100 drives the bar
        // and the label; for example, 42 shows "42%".
        if (progressBar != null && statusText != null) {
            progressBar.setProgress(progress[0]);
            statusText.setText(progress[0] + "%");
        }
    }
}
