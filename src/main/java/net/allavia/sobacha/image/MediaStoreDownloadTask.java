/*
 * Downloads one media item into the media store under Pictures/SobaCha or as a file under the
 * download directory, depending on AppSettings.useMediaStore. The constructor chooses the URL, the
 * file name and, for DM media, an authenticated Twitter client. doInBackground opens the output
 * and streams into it through the inherited copyStream. onPostExecute reports the result, then
 * publishes or removes the pending media store row, or scans the saved file. The setting is read
 * at several steps and must stay the same during one download.
 */
package net.allavia.sobacha.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

import twitter4j.Twitter;
import twitter4j.TwitterException;

import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.twitter.callback.DownloadCallback;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.twitter.media.MediaSourceType;
import net.allavia.sobacha.util.AppSettings;

//メディアストア対応版のダウンロードタスク
public class MediaStoreDownloadTask extends DownloadTask{
    /**
     * Used on the background thread by openOutput and on the UI thread afterwards.
     */
    private Context context;

    //DM（一般URLとはDMの画像URLは取り扱いが違う）
    private boolean isDm;
    /**
     * Created only for DM media. Other items download over a plain URL connection.
     */
    private Twitter twitter;

    //メディアストアに登録した保存先
    private Uri pendingUri;
    /**
     * Screen name for the media store sub-folder. If null, the file goes directly into
     * Pictures/SobaCha.
     */
    protected String subDir;

    //
    //引数の取捨選択を適宜行う。（たとえば一般的なURLで完結する場合、accountはnullでもいい）
    //
    public MediaStoreDownloadTask(Context context, DownloadCallback callback, MediaItem mediaItem, String screenName, Account account) {
        this.context = context;
        this.callback = callback;
        subDir = screenName;

        String fileName;
        //DM以外の場合
        if(mediaItem.getSourceType() == MediaSourceType.TWITTER) {
            // Twitter media keeps the item's own file name. DM and other URLs take the last path
            // segment without the query.
            fileName = mediaItem.getFileName();
            url = mediaItem.getUrl(false);
            isDm = false;
        } else if(mediaItem.getSourceType() == MediaSourceType.TWITTER_DM) {
            url = mediaItem.getUrl(false);
            fileName = fileNameFrom(url);
            isDm = true;
            // account must not be null for DM media, because its token builds the client.
            twitter = new TwitterClientFactory().createTwitter(context, account.getToken(context));
        } else {
            //その他一般のウェブ上にあるファイル
            url = mediaItem.getUrl(false);
            fileName = fileNameFrom(url);
            isDm = false;
        }

        //メディアストア使用時は保存時に場所を指定する
        if(AppSettings.useMediaStore()) {
            // With the media store, file holds only the name. The folder comes from relativePath
            // when the output is opened.
            file = new File(fileName);
        } else {
            // If creation fails, saveDirectoryPath is null and File(null, name) is the bare name.
            String saveDirectoryPath = createSaveDir(context, screenName);
            file = new File(saveDirectoryPath, fileName);
        }
    }



    //メディアストア使用時はメディアストアに、それ以外はファイルに保存する
    private OutputStream openOutput(File file, String screenName) throws IOException{
        if(AppSettings.useMediaStore()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            // The type is guessed from the file name and may be null.
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, Files.probeContentType(file.toPath()));
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(screenName));
            // IS_PENDING 1 keeps the row hidden from other apps until onPostExecute clears it.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver contentResolver = context.getContentResolver();
            // pendingUri is reused later to write, publish or delete this row.
            pendingUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);

            ParcelFileDescriptor fileDescriptor = contentResolver.openFileDescriptor(pendingUri, "w", null);

            // Closing the stream closes the descriptor too.
            return new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);
        } else {
            return new FileOutputStream(file);
        }
    }

    //Pictures/SobaCha
    private String relativePath(String screenName) {
        boolean useScreenName = SettingsStore.getBoolean(context, PreferenceKey.USE_SCREEN_NAME_DIR);
        if(!useScreenName || screenName == null) {
            return "Pictures/SobaCha";
        } else {
            return "Pictures/SobaCha/" + screenName;
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        if (url == null || file == null) {
            return null;
        }

        // The output is closed on every path, a failed connection included.
        try (OutputStream output = openOutput(file, subDir)) {

            if(isDm) {
                InputStream input = twitter.getDMImageAsStream(url.toString());
                // The DM stream's length is unknown, so -1 turns off progress.
                return copyStream(input, output, -1);
            } else {
                URLConnection connection = url.openConnection();
                InputStream input = connection.getInputStream();
                return copyStream(input, output, connection.getContentLength());
            }
        } catch (IOException | TwitterException e) {
            e.printStackTrace();
        }

        //エラーの場合はnullを返す
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        // The callback runs before the pending flag is cleared. A row whose download returned null
        // is deleted instead, so no broken image shows in the gallery.
        super.onPostExecute(file);

        if(AppSettings.useMediaStore()) {
            if (pendingUri != null && file == null) {
                context.getContentResolver().delete(pendingUri, null, null);
            } else if (pendingUri != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(pendingUri, contentValues, null, null);
            }
        } else if (file != null) {
            // Only a successful download is passed to scanFile.
            new CameraHelper().scanFile(context, Uri.fromFile(file));
        }
    }

    @Override
    protected void onCancelled() {
        // super deletes the partial file only when the media store is off, so each branch cleans
        // up its own output.
        super.onCancelled();

        if (AppSettings.useMediaStore()) {
            if (pendingUri != null) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(pendingUri, contentValues, null, null);
                contentResolver.delete(pendingUri, null, null);
            }
        }
    }

}
