/*
 * Base for background downloads: a subclass sets url, file and callback and executes the task, and
 * doInBackground streams the URL into file while publishing percent progress. When not cancelled,
 * callback.onDownloaded gets the file, or null on any failure. On cancel, onCancelled deletes a
 * partial file unless the media store is in use. The class also provides file name extraction and
 * save directory creation.
 */
package net.allavia.sobacha.image;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.twitter.callback.DownloadCallback;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.util.StoragePaths;

abstract class DownloadTask extends AsyncTask<Void, Integer, File>{
    /**
     * Must be set before execute, because onPostExecute calls it without a null check.
     */
    protected DownloadCallback callback;
    //ダウンロードするファイル
    protected File file;
    //ダウンロードするURL
    protected URL url;

    //コンテンツを読み出して、データを保存する。実際のダウンロード処理本体
    File copyStream(InputStream in, OutputStream out, long totalSize) {
        // Returns file only when the stream reached its end. Returns null on cancellation or
        // IOException. Both streams are closed on every path.
        try (in; out) {
            long downloadedSize = 0;
            // Starts true and is cleared only at end of stream, so leaving the loop through
            // cancellation keeps it true and yields null.
            boolean interrupted = true;
            byte buf[] = new byte[4096];
            do {
                int numRead = in.read(buf);
                if(numRead == -1) {
                    interrupted = false;
                    break;
                }
                downloadedSize += numRead;
                if(totalSize > 0) {
                    // Computed in long before the cast. For example, 1024 of 4096 bytes publishes
                    // 25. A totalSize of zero or below, an unknown length, publishes nothing.
                    publishProgress((int)(100 * downloadedSize / totalSize));
                }
                out.write(buf, 0, numRead);
            } while (!isCancelled());
            out.flush();
            if(interrupted) {
                //ダウンロードが中断された場合はnullを返す
                return null;
            }
            //最後まで読み込めた場合はファイルを返す
            return file;
        } catch(IOException e) {
            e.printStackTrace();
        }

        //エラーの場合は null を返す
        return null;
    }


    @Override
    protected File doInBackground(Void... params) {
        if(url == null || file == null) {
            return null;
        }

        //ファイルを書き込む準備 (closed on every path, a failed connection included)
        try (FileOutputStream out = new FileOutputStream(file)) {

            //URL接続
            URLConnection connection = url.openConnection();

            return copyStream(connection.getInputStream(), out, connection.getContentLength());
        } catch(IOException e) {
            e.printStackTrace();
        }

        //エラーの場合はnullを返す
        return null;
    }

    //URL文字列からファイル名をとりだす
    String fileNameFrom(URL url) {
        // getFile includes the query, so "/media/abc.jpg?name=orig" splits to its last segment
        // "abc.jpg?name=orig" and becomes "abc.jpg" below.
        String[] urlpath = url.getFile().split("/");  //.../nameの部分を取り出す
        String fileName = urlpath[urlpath.length - 1];
        if(fileName.contains("?")) {    //クエリ部分を除く
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }

        return fileName;
    }

    //保存先ディレクトリ作成
    String createSaveDir(Context context, String screenName) {
        // Returns null if the directory is missing and can't be created. With the setting on,
        // files go in <download dir>/SobaCha/<screenName>; otherwise they go in <download
        // dir>/SobaCha.
        boolean useScreenNameDir = SettingsStore.getBoolean(context, PreferenceKey.USE_SCREEN_NAME_DIR);

        //SobaChaのディレクトリ作成
        StoragePaths storagePaths = new StoragePaths();
        File downloadDir = new File(storagePaths.getDownloadDirectory());
        File saveDir = new File(downloadDir.getPath() + "/SobaCha");
        File screenNameDir = new File(saveDir.getPath() + "/" + screenName);
        if(useScreenNameDir) {
            saveDir = screenNameDir;
        }

        if(!saveDir.exists()) {
            if(!saveDir.mkdirs()) {
                return null;
            }
        }

        return saveDir.getPath();
    }


    @Override
    protected void onPostExecute(File file) {
        callback.onDownloaded(file);
    }

    @Override
    protected void onCancelled() {
        //キャンセル時に未完成のファイルを消す
        if(!AppSettings.useMediaStore()) {
            if (file.exists())
                file.delete();
        }
    }
}
