/*
 * Keeps the picked images for an upload as cards inside a LinearLayout container. addImage appends
 * a card and its view in the same order, so list position and child order match; removeImage and
 * clear recycle each card's bitmap before dropping its view. count mirrors the list size and is
 * also the index given to the next card.
 */
package net.allavia.sobacha.ui.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.util.DensityUtil;

public class UploadImageList {

    private Activity activity;
    private List<UploadImageCard> items;
    private LinearLayout container;
    /**
     * Equals items.size() after every add, remove and clear.
     */
    private int count = 0;

    public UploadImageList(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        container = activity.findViewById(R.id.linearLayoutUploadImageArray);
    }

    void addImage(Uri imageUri, Bitmap imageBitmap) {
        // The new card's index is the count before the increment, i.e. its position at the end of
        // the list.
        UploadImageCard item = new UploadImageCard(activity, count, this);
        count++;

        item.setImageUri(imageUri);
        item.setImageBitmap(imageBitmap);
        items.add(item);

        // Each thumbnail is a square of 72 dp converted to pixels for this screen.
        int pixels = DensityUtil.dpToPx(activity, 72);

        View view = item.getView();
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(pixels, pixels);
        view.setLayoutParams(params);
        container.addView(view);
    }

    int getCount() {
        return count;
    }

    /**
     * Uris in list order, one per card.
     */
    Uri[] getImageUris() {
        List<Uri> imageUris = new ArrayList<>();
        for (UploadImageCard item : items) {
            imageUris.add(item.getImageUri());
        }

        return imageUris.toArray(new Uri[imageUris.size()]);
    }

    void removeImage(int index) {
        // A call with nothing held is ignored; otherwise index must lie in 0 to count - 1.
        if (count <= 0) {
            return;
        }

        items.get(index).recycle();
        container.removeView(items.get(index).getView());
        items.remove(index);
        count--;

        // Cards after the removed one shift down by one: with cards 0, 1 and 2, removing 1 leaves
        // two cards and the old card 2 becomes 1.
        for (int i = index; i < count; i++) {
            items.get(i).setIndex(i);
        }
    }

    /**
     * Recycles and detaches every card, then empties the list.
     */
    void clear() {
        for (UploadImageCard item : items) {
            item.recycle();
            container.removeView(item.getView());
        }

        items.clear();
        count = 0;
    }
}
