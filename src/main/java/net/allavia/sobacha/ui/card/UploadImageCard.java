/*
 * One thumbnail card in the upload strip, created and owned by UploadImageList. It holds the
 * image's Uri and bitmap plus its position in the list, which the list keeps current with setIndex
 * after removals. Tapping the cancel button asks the list to remove the card at that position.
 */
package net.allavia.sobacha.ui.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.theme.ThemeHelper;

class UploadImageCard implements View.OnClickListener {

    private Activity activity;
    /**
     * Position in the owning list; it must follow the list after each removal or a tap removes the
     * wrong card.
     */
    private int index;
    private View view;
    private UploadImageList manager;
    private Uri imageUri;
    private Bitmap imageBitmap;

    UploadImageCard(Activity activity, int index,
                             UploadImageList manager) {
        this.activity = activity;
        // Inflated with no parent, so the owning list sets its layout parameters before adding it.
        view = activity.getLayoutInflater().inflate(R.layout.card_upload, null);
        this.index = index;
        this.manager = manager;
        setup();
    }

    private void setup() {
        ThemeHelper resourceHelper = new ThemeHelper(activity);
        ImageButton cancelButton = view.findViewById(R.id.buttonImageCancel);
        cancelButton.setImageResource(resourceHelper.resolveDrawable(R.drawable.cancel_upload_light));
        cancelButton.setOnClickListener(this);
    }

    Uri getImageUri() {
        return imageUri;
    }

    View getView() {
        return view;
    }

    /**
     * Frees the bitmap after detaching it from the ImageView. setImageBitmap must have run first,
     * and the card is not shown again afterwards.
     */
    void recycle() {
        ImageView imageView = view.findViewById(R.id.imageViewUploadImage);
        imageView.setImageDrawable(null);
        imageBitmap.recycle();
    }

    void setImageBitmap(Bitmap bitmap) {
        // Kept so recycle can free the same bitmap later.
        this.imageBitmap = bitmap;
        ((ImageView) view.findViewById(R.id.imageViewUploadImage)).setImageBitmap(imageBitmap);
    }

    void setIndex(int index) {
        this.index = index;
    }

    void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.buttonImageCancel) {
            return;
        }

        // Cleared before removal so the card no longer reports a Uri.
        imageUri = null;
        manager.removeImage(index);
    }
}
