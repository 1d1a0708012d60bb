package net.allavia.sobacha.view.imageview;

import android.widget.ImageView;

/**
 * Callback receiving the image view that was clicked.
 */
public interface ImageClickListener {
    void onImageClick(ImageView view);
}
