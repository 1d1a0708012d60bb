/*
 * Feeds a list of account rows from a shared list of TimelineItemState, binding each through the
 * account_item data-binding layout. getView reuses the binding attached to a recycled row or
 * inflates a fresh one, then sets the item and fills the icon. A selected item gets the theme's
 * add-account drawable. Any other item has its subtitle loaded as an image URL through the
 * application's icon loader.
 */
package net.allavia.sobacha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.binding.AccountItemBinding;
import net.allavia.sobacha.image.ImageLoader;
import net.allavia.sobacha.timeline.item.TimelineItemState;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.view.imageview.OnTryToUseRecycledBitmapListener;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

public class AccountAdapter extends ArrayAdapter<TimelineItemState> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list handed to the superclass; getItem and getCount read it directly, so
     * the caller's changes to it show up here.
     */
    private List<TimelineItemState> accounts = null;
    private ImageLoader imageLoader;

    public AccountAdapter(Context context, int textViewResourceId,
                          List<TimelineItemState> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.accounts = objects;
        // The application context must be a SobaChaApplication, or this cast throws
        // ClassCastException.
        this.imageLoader = ((SobaChaApplication) context.getApplicationContext()).getIconLoader();
    }

    private void bindAccountImage(final RecyclableImageView imageView,
                                  TimelineItemState account) {
        // A selected item shows the add-account drawable instead of a remote icon, and no load or
        // recycle listener is set for it.
        if (account.isSelected()) {
            imageView.setImageResource(new ThemeHelper(context).resolveDrawable(R.drawable.add_account_light));
        } else {
            String url = account.getSubtitle();

            imageView.setTag(url);

            final MediaItem mediaItem = new MediaItem(url);

            // Reload the icon when the view tries to reuse a recycled bitmap
            imageView.setOnTryToUseRecycledBitmapListener(new OnTryToUseRecycledBitmapListener() {
                @Override
                public void onTryToUseRecycledBitmap(ImageView view) {
                    // Each bind replaces this listener, so a reload always requests the URL of the
                    // item most recently bound to this view.
                    imageLoader.display(view, mediaItem, false, true);
                }
            });

            imageLoader.display(imageView, mediaItem, false, true);
        }
    }

    @Override
    public TimelineItemState getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineItemState account = getItem(position);

        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        // getBinding returns null for a null convertView or for one without a binding, and that
        // case falls through to a fresh inflate below.
        AccountItemBinding binding = (AccountItemBinding) DataBindingUtil.getBinding(convertView);

        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.account_item, parent, false);
        }

        binding.setAccount(account);

        if (account != null) {
            bindAccountImage(binding.accountIcon, account);
        }

        // Applies the new item now rather than at the next frame, so a recycled row never briefly
        // shows the previous account.
        binding.executePendingBindings();

        return binding.getRoot();
    }
}
