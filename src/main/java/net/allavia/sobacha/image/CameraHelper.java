/*
 * Works out where a camera photo goes and reads what the app needs of an image through the content
 * resolver. Each reader takes one of two paths: a file URI is read straight from disk, and any
 * other URI is asked of its content provider. Failed or empty lookups end in a fallback value
 * rather than an exception, except when the media store will not create a new image.
 */
package net.allavia.sobacha.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the camera saves a photo, and what the app needs to know of an image: its name, size,
 * format and the rotation its EXIF data asks for.
 */
public class CameraHelper {
	/** A new entry in the pictures of the media store, for the camera to write into. */
	public Uri createImageUri(Activity activity) {
		ContentValues values = new ContentValues();
		// The current time in milliseconds keeps each display name distinct between shots.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "sobacha_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A null URI means the provider refused the insert, so the camera would have nowhere to
		// write.
		if (uri == null) {
			throw new UnsupportedOperationException("the media store took no new image");
		}
		return uri;
	}

	public void scanFile(Context context, Uri uri) {
		scanFile(context, uri, null);
	}

	/** A file is scanned into the media store; a content URI is in it already. */
	public void scanFile(Context context, Uri uri, MediaScannerConnection.OnScanCompletedListener listener) {
		// Only a file URI needs scanning; a content URI is already known to the media store.
		if ("file".equals(uri.getScheme())) {
			MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, listener);
		} else if (listener != null) {
			// With no scan to wait for, the listener is told at once, on the calling thread, with
			// a null path.
			listener.onScanCompleted(null, uri);
		}
	}

	public long getFileSize(Context context, Uri uri) {
		// File.length gives 0 for a file that does not exist.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath()).length();
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
			// A null cursor, no row or an unknown size all give 0; try-with-resources closes the
			// cursor and skips a null one.
			return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
		}
	}

	public String getFileName(Context context, Uri uri) {
		if (!"file".equals(uri.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
					return cursor.getString(0);
				}
			}
		}
		// This is the fallback for file URIs and for providers that report no display name.
		return uri.getLastPathSegment();
	}

	public ImageFormat getImageFormat(Context context, Uri uri) {
		String type = context.getContentResolver().getType(uri);
		// The MIME type is used when known, otherwise the file name; String.valueOf turns a
		// missing name into the text "null", which matches neither format.
		String name = String.valueOf(type != null ? type : getFileName(context, uri)).toLowerCase();
		// PNG is tested first. For example, "image/jpeg" gives JPEG, "photo.JPG" lowers to
		// "photo.jpg" and gives JPEG, and "image/webp" gives OTHER.
		if (name.contains("png")) {
			return ImageFormat.PNG;
		}
		return name.contains("jpeg") || name.contains("jpg") ? ImageFormat.JPEG : ImageFormat.OTHER;
	}

	public int getRotationDegree(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				// A missing tag reads as normal, and flipped or transposed orientations also give
				// 0.
				default:
					return 0;
			}
		} catch (IOException e) {
			// An unreadable stream means no rotation rather than a failure.
			return 0;
		}
	}
}
