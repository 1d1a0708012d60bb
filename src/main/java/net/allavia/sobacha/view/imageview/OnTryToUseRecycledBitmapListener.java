package net.allavia.sobacha.view.imageview;

import android.widget.ImageView;

/**
 * Callback receiving the image view that found its bitmap recycled, to load its image again.
 */
public interface OnTryToUseRecycledBitmapListener {
    void onTryToUseRecycledBitmap(ImageView view);
}
