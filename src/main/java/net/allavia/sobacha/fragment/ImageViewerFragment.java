/*
 * Shows one image in a zoomable view as a page of ImageViewerActivity. onActivityCreated finds the
 * views, reads the page position and URL from the arguments, and starts an asynchronous load
 * through the application's icon loader with this fragment as the callback. It then registers the
 * image view with the activity under that position. onImageLoaded hides the progress bar and shows
 * a toast on failure, and onDestroyView recycles the shown bitmap and unregisters the view; both
 * depend on the fields set in onActivityCreated.
 */
package net.allavia.sobacha.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.ViewPagerControllable;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.net.URL;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.callback.Callback;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.view.activity.ImageViewerActivity;

public class ImageViewerFragment extends Fragment implements Callback {

    /**
     * Must be an ImageViewTouch, since onActivityCreated casts it; the same view is handed to the
     * activity with attachImageView.
     */
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Page index taken from the arguments; it is the key under which the view is attached to and
     * detached from the activity.
     */
    private int position;

    /**
     * A null item loads nothing. The progress bar stays visible until onImageLoaded.
     */
    private void loadImage(MediaItem imageItem) {
        if (imageItem != null) {
            URL imageUrl = imageItem.getUrl(false);
            this.imageView.setTag(imageUrl.toString());
            this.progressBar.setVisibility(View.VISIBLE);

            ((SobaChaApplication) getActivity().getApplication()).getIconLoader().displayWithCallback(
                    this.imageView, imageItem, false, false, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_viewer_zoomable, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Drawable drawable = this.imageView.getDrawable();

        // Any drawable still set is taken to be a FastBitmapDrawable. Its bitmap is recycled to
        // free its pixel memory, so it must not be drawn again afterwards.
        if (drawable != null) {
            Bitmap bitmap = ((FastBitmapDrawable) drawable).getBitmap();
            bitmap.recycle();
        }

        ((ImageViewerActivity) getActivity()).detachImageView(this.position);
    }

    @Override
    public void onImageLoaded(boolean imageLoaded) {
        // The load can finish after the fragment has left its activity; returning early keeps the
        // progress bar and the toast from being touched then.
        if (getActivity() == null) {
            return;
        }

        this.progressBar.setVisibility(View.GONE);

        if (!imageLoaded) {
            ToastHelper.showToast(getActivity(), R.string.failed_to_load_an_image);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.imageView = getView().findViewById(R.id.imageViewPhotoViewer);
        ImageViewTouch imageViewTouch = (ImageViewTouch) this.imageView;

        imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // The hosting activity must implement ViewPagerControllable, or this cast throws.
        imageViewTouch.setViewPagerControllable((ViewPagerControllable) getActivity());

        this.progressBar = getView().findViewById(R.id.progressBar);

        Bundle bundle = getArguments();
        // getInt yields 0 when the argument is missing, so the view would then be attached under
        // position 0.
        this.position = bundle.getInt("position");
        String url = bundle.getString("url");
        MediaItem imageItem = new MediaItem(url);

        loadImage(imageItem);

        ((ImageViewerActivity) getActivity()).attachImageView(this.position, this.imageView);
    }
}
