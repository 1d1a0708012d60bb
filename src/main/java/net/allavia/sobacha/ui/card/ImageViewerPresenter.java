/*
 * Handles the button bar of ImageViewerActivity. The constructor gives every ImageButton directly
 * inside viewGroupCardViewer a themed icon and makes this presenter its click listener. onClick
 * closes the viewer, downloads the current image (asking for storage permission first when it is
 * missing), rotates the current image, or opens its URL in a browser. Setters supply the URL
 * array, screen name and current position, and putImageView and removeImageView keep a map from
 * page position to ImageView, through which rotation finds the current page. Downloads run as a
 * MediaStoreDownloadTask, and onDownloaded hides the progress bar and shows a toast.
 */
package net.allavia.sobacha.ui.card;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;
import java.util.HashMap;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.image.BitmapTransformer;
import net.allavia.sobacha.image.MediaStoreDownloadTask;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.callback.DownloadCallback;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.PermissionUtils;
import net.allavia.sobacha.view.activity.ImageViewerActivity;

public class ImageViewerPresenter implements View.OnClickListener, DownloadCallback {

    private ImageViewerActivity activity;
    private ViewGroup viewGroup;
    /**
     * Holds only the pages registered at the moment; when the current position has no entry,
     * rotation does nothing.
     */
    private HashMap<Integer, ImageView> imageViews;
    private String[] imageUrls;
    private String screenName;
    /**
     * Index into imageUrls and key into imageViews. It stays 0 until setPosition is called.
     */
    private int position;

    public ImageViewerPresenter(ImageViewerActivity activity) {
        this.activity = activity;
        this.imageViews = new HashMap<>();
        this.viewGroup = activity.findViewById(R.id.viewGroupCardViewer);
        // Must follow the viewGroup lookup, because setupButtons walks its children.
        setupButtons();
    }

    private void hideProgressBar() {
        View progressBar = this.activity.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for any other id; setupButtons still passes that value on to resolveDrawable.
     */
    private int getButtonIcon(View v) {
        switch (v.getId()) {
            case R.id.buttonViewerClose:
                return R.drawable.cancel_light;
            case R.id.buttonImageDownload:
                return R.drawable.download_light;
            case R.id.buttonRotateLeft:
                return R.drawable.rotate_left_light;
            case R.id.buttonRotateRight:
                return R.drawable.rotate_right_light;
            case R.id.buttonImageOpenInBrowser:
                return R.drawable.open_in_browser_light;
        }

        return 0;
    }

    /**
     * Takes the bitmap from the current page's drawable: a FastBitmapDrawable for an
     * ImageViewTouch, a BitmapDrawable otherwise. It returns unchanged when the view, drawable or
     * bitmap is missing. The rotated bitmap replaces the shown one, so repeated clicks add up: two
     * right rotations give 180 degrees.
     */
    private void rotateImage(int angle) {
        ImageView imageView = this.imageViews.get(this.position);
        Bitmap bitmap = null;

        if (imageView == null) {
            return;
        } else if (imageView instanceof ImageViewTouch) {
            FastBitmapDrawable drawable = (FastBitmapDrawable) imageView.getDrawable();

            if (drawable == null) {
                return;
            }

            bitmap = drawable.getBitmap();
        } else {
            BitmapDrawable drawable =  (BitmapDrawable) imageView.getDrawable();

            if (drawable == null) {
                return;
            }

            bitmap = drawable.getBitmap();
        }

        if (bitmap == null) {
            return;
        }

        BitmapTransformer transformer = new BitmapTransformer();

        bitmap = transformer.rotate(bitmap, angle);

        imageView.setImageBitmap(bitmap);
    }

    private void setupButtons() {
        ThemeHelper theme = new ThemeHelper(this.activity);

        // Only direct children are checked, so a button nested deeper gets neither an icon nor
        // this listener.
        for (int i = 0; i < this.viewGroup.getChildCount(); ++i) {
            View v = this.viewGroup.getChildAt(i);

            if (v instanceof ImageButton) {
                ImageButton button = (ImageButton) v;

                button.setImageResource(theme.resolveDrawable(getButtonIcon(v)));
                button.setOnClickListener(this);
            }
        }
    }

    private void showProgressBar() {
        View progressBar = this.activity.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs setImageUrls and setPosition called first. The download task and the bar start only
     * when the item yields a URL, and the bar is hidden again in onDownloaded.
     */
    public void downloadImage() {
        MediaItem mediaItem = new MediaItem(this.imageUrls[this.position]);
        SobaChaApplication application = (SobaChaApplication) this.activity.getApplication();

        // When the item yields no URL, nothing happens: no progress bar, no task and no toast.
        if (mediaItem.getUrl(false) != null) {
            showProgressBar();
            (new MediaStoreDownloadTask(this.activity, this, mediaItem, this.screenName, application.getSessionManager())).execute();
        }
    }

    public void putImageView(int position, ImageView imageView) {
        this.imageViews.put(position, imageView);
    }

    public void removeImageView(int position) {
        this.imageViews.remove(position);
    }

    @Override
    public void onDownloaded(File file) {
        hideProgressBar();

        // A non-null file counts as success; null shows the failure message.
        ToastHelper.showToast(this.activity,
                (file != null) ? R.string.downloaded : R.string.failed_to_download_an_image);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonViewerClose:
                this.activity.finish();
                break;
            case R.id.buttonImageDownload:
                // Without the permission, nothing is downloaded on this click; the activity is
                // asked to request it with request code 1.
                if (PermissionUtils.hasPermissions(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadImage();
                } else {
                    this.activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                }

                break;
            case R.id.buttonRotateLeft:
                rotateImage(-90);
                break;
            case R.id.buttonRotateRight:
                rotateImage(90);
                break;
            case R.id.buttonImageOpenInBrowser:
                // Opens the current URL string as given, with ACTION_VIEW, in whatever app handles
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.imageUrls[this.position]));
                this.activity.startActivity(intent);
                break;
        }
    }
}
