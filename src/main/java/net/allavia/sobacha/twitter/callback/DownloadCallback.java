package net.allavia.sobacha.twitter.callback;

import java.io.File;

/** Told the saved file, or null when the download failed. */
public interface DownloadCallback {
	void onDownloaded(File file);
}
