/*
 * Downloads a URL to a file while reporting percent progress to an optional ProgressBar and
 * TextView. In MediaStore mode, openOutput inserts a pending entry under Movies/SobaCha and writes
 * through its descriptor; otherwise it writes to a file in a directory made by createSaveDir.
 * doInBackground copies the connection stream into that output. onPostExecute or onCancelled then
 * publishes, deletes or scans the result. mediaUri is set on the background thread and read
 * afterwards on the UI thread.
 */
package net.allavia.sobacha.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import net.allavia.sobacha.twitter.callback.DownloadCallback;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.util.AppSettings;

/**
 * ファイルのダウンロードを行うスレッドです。
 * <p>
 * ダウンロードの進捗を表示するTextViewをUIスレッドに持つことができます。
 *
 */
public class MediaDownloadTask extends DownloadTask {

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
     * ファイル保存に使用するコンテキストです。
     */
    private Context context;

    protected String subfolder; // "Movies/SobaCha/<サブフォルダー>/xxx.mp4"

    /**
     * Null until openOutput inserts a MediaStore entry; stays null outside MediaStore mode.
     */
    private Uri mediaUri;

    /**
     * ダウンロードスレッドを生成します。
     *
     * @param context     保存先ディレクトリを取得するContext
     * @param callback    ダウンロード終了時のコールバック
     * @param src         ダウンロードするファイルのURL
     * @param subfolder   保存先のサブフォルダー名
     * @param progressBar 進捗を表示するProgressBar
     * @param statusText  進捗率を表示するTextView
     */
    public MediaDownloadTask(Context context, DownloadCallback callback, URL src, String subfolder, ProgressBar progressBar, TextView statusText) {
        this.context = context;
        this.subfolder = subfolder;
        this.progressBar = progressBar;
        this.statusText = statusText;
        // callback, url and file are fields declared in DownloadTask.
        this.callback = callback;
        this.url = src;

        String current = fileNameFrom(src);

        // In MediaStore mode the file holds only the name, since the location comes from
        // RELATIVE_PATH in openOutput.
        if (AppSettings.useMediaStore()) {
            // ファイル名のみのFileオブジェクトを生成
            this.file = new File(current);
        } else {
            String dstPath = createSaveDir(context, subfolder);
            this.file = new File(dstPath, current);
        }
    }

    /**
     * ファイル保存用の OutputStream を生成します。
     *
     * @param output    保存先ファイル
     * @param subfolder 保存ディレクトリに含まれるスクリーンネーム
     * @return 生成したOutputStream
     * @throws IOException 出力先を開けなかったとき
     */
    private OutputStream openOutput(File output, String subfolder) throws IOException {
        if (AppSettings.useMediaStore()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, output.getName());
            // The type is guessed from the file name and may be null.
            values.put(MediaStore.MediaColumns.MIME_TYPE, Files.probeContentType(output.toPath()));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(subfolder));
            // IS_PENDING 1 keeps the entry hidden from other apps while it is written;
            // onPostExecute or onCancelled clears it.
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            // Always inserted into the video collection of the primary external volume, whatever
            // the file's type.
            Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            mediaUri = uri;

            // Opened write-only on the newly inserted entry.
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
            // Closing the stream closes the descriptor too.
            return new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
        } else {
            return new FileOutputStream(output);
        }
    }

    private String relativePath(String subfolder) {
        // "Movies/SobaCha/<subfolder>"
        if (SettingsStore.getBoolean(context, PreferenceKey.USE_SCREEN_NAME_DIR) && subfolder != null) {
            // With the preference on and subfolder "abc", this gives Movies/SobaCha/abc; a null
            // subfolder falls back to the base folder.
            return "Movies/SobaCha/" + subfolder;
        } else return "Movies/SobaCha";
    }

    /**
     * このメソッドはUIスレッド以外のスレッドから実行されます。
     *
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected File doInBackground(Void... params) {
        File result = null;

        // Both are null-checked; result stays null for any failure, which onPostExecute reads as a
        // failed download.
        if (url != null && file != null) {
            // 保存するファイルのOutputStreamを取得 (closed on every path, a failed connection included)
            try (OutputStream os = openOutput(file, subfolder)) {
                // 送信先URLに接続
                URLConnection connection = url.openConnection();
                // 接続先のInputStreamを取得
                InputStream is = connection.getInputStream();
                // 接続先で受け取ることのできるコンテンツサイズ(Byte)の取得
                int size = connection.getContentLength();

                // ダウンロードを開始してfileにつなげていく
                result = copyStream(is, os, size);
            } catch (IOException e) {
                // An IOException from opening, connecting or copying leaves result null; the try
                // still closes the output.
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * UIスレッドに終了を通知します。
     * <p>
     * このメソッドはUIスレッドから呼び出されます。
     *
     * @param result ダウンロードしたファイル
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(File result) {
        // The superclass handling runs before the MediaStore entry is published or deleted.
        super.onPostExecute(result);

        // The pending flag is cleared when the copy succeeded; an entry whose copy failed, with a
        // null result, is deleted instead.
        if (AppSettings.useMediaStore()) {
            // A failed copy leaves an empty or partial pending entry, so it is removed.
            if (mediaUri != null && result == null) {
                context.getContentResolver().delete(mediaUri, null, null);
            } else if (mediaUri != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
                context.getContentResolver().update(mediaUri, values, null, null);
            }
        } else if (result != null) {
            // ギャラリーに反映
            new CameraHelper().scanFile(context, Uri.fromFile(result));
        }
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
        if (progressBar != null) {
            progressBar.setProgress(progress[0]);
        }

        // Each view is updated on its own, so either one may be null.
        if (statusText != null) {
            statusText.setText(progress[0] + "%");
        }
    }

    /**
     * ダウンロードをキャンセルしたとき、残っている無効なデータを削除します。
     *
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after doInBackground ends, so without it
        // the pending entry would stay; pending is cleared before the delete.
        super.onCancelled();
        if (AppSettings.useMediaStore()) {
            if (mediaUri != null) {
                ContentValues values = new ContentValues();
                ContentResolver resolver = context.getContentResolver();
                values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
                resolver.update(mediaUri, values, null, null);
                resolver.delete(mediaUri, null, null);
            }
        }
    }
}
