package net.allavia.sobacha.twitter.media;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An image by its URL; the service's own media can be asked for as a small preview.
 */
public class MediaItem {
	private final String url;

	public MediaItem(String url) {
		this.url = url;
	}

	public MediaSourceType getSourceType() {
		if (url.contains("/dm/")) {
			return MediaSourceType.TWITTER_DM;
		}
		if (url.contains("/media/") || url.contains("/profile_images/") || url.contains("/profile_banners/")) {
			return MediaSourceType.TWITTER;
		}
		return MediaSourceType.WEB;
	}

	/** Null when the address is not a URL. */
	public URL getUrl(boolean preview) {
		try {
			return new URL(preview && getSourceType() == MediaSourceType.TWITTER && url.contains("/media/")
					? url + "?name=small" : url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getFileName() {
		String path = url.replaceAll("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
