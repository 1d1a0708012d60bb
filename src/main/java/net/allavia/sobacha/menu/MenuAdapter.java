/*
 * Turns MenuItem objects into rows of the menu_item layout through data binding. Each row shows
 * the item's title and an icon that comes either from a drawable resource resolved through the
 * theme or from an image the application's icon loader fetches using the item's tag.
 */
package net.allavia.sobacha.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.binding.MenuItemBinding;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.image.ImageLoader;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.view.imageview.OnTryToUseRecycledBitmapListener;

/**
 * 汎用メニュー用アダプタ
 * @see android.widget.ArrayAdapter
 */
class MenuAdapter extends ArrayAdapter<MenuItem> {
	/**
	 * Read once when the class loads: when the dialog style is in use, labels are forced to black,
	 * and later changes to the setting do not reach it.
	 */
	private static final boolean invertText = !AppSettings.usePopupMenu();

	private LayoutInflater inflater;
	private ThemeHelper iconResolver;
	private ImageLoader imageLoader;

	MenuAdapter(Context context, int resId, List<MenuItem> items) {
		super(context, resId, items);
		this.iconResolver = new ThemeHelper(context);
		this.imageLoader = ((SobaChaApplication)context.getApplicationContext()).getIconLoader();
	}

	private void applyTextColor(MenuItemBinding binding) {
		if (invertText) {
			binding.label.setTextColor(Color.BLACK);
		}
	}

	private void bindIcon(MenuItemBinding binding) {
		MenuItem item = binding.getItem();
		if (item.getTag() != null) {
			String tag = item.getTag();
			binding.menuIcon.setTag(tag);

			final MediaItem media = new MediaItem(tag);
			// If the view later tries to draw a recycled bitmap, the same media is loaded again.
			binding.menuIcon.setOnTryToUseRecycledBitmapListener(new OnTryToUseRecycledBitmapListener() {
				@Override
				public void onTryToUseRecycledBitmap(ImageView imageView) {
					imageLoader.display(imageView, media, false, true);
				}
			});
			imageLoader.display(binding.menuIcon, media, false, true);
		} else {
			// Items without a tag use the resource id as the view tag and show the themed
			// drawable.
			binding.menuIcon.setTag(item.getIconRes());
			binding.menuIcon.setImageResource(
					iconResolver.resolveDrawable(item.getIconRes())
			);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem item = getItem(position);

		if (inflater == null) {
			inflater = LayoutInflater.from(getContext());
		}

		// Reuses the binding attached to a recycled row; a null or unbound convertView leads to a
		// fresh inflate.
		MenuItemBinding binding = DataBindingUtil.getBinding(convertView);
		if (binding == null) {
			binding = DataBindingUtil.inflate(inflater, R.layout.menu_item, parent, false);
		}

		if (item == null) {
			return binding.getRoot();
		}

		// The item must be set before bindIcon, which reads it back from the binding;
		// executePendingBindings then applies the label at once.
		binding.setItem(item);
		bindIcon(binding);
		applyTextColor(binding);

		binding.executePendingBindings();
		return binding.getRoot();
	}
}
