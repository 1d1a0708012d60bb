/*
 * Resolves absolute paths for the app's cache directory and the shared downloads directory.
 */
package net.allavia.sobacha.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public String getCacheDirectory(Context context) {
        // Prefers the external cache and falls back to internal storage when getExternalCacheDir
        // returns null, for example when no external storage is available.
        File cachePath = context.getExternalCacheDir() != null
                ? context.getExternalCacheDir()
                : context.getCacheDir();
        return cachePath.getAbsolutePath();
    }

    public String getDownloadDirectory() {
        // Returns the public shared downloads directory, not an app-private one.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
