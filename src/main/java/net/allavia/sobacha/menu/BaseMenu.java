/*
 * Shared base for the menus in this package: a subclass supplies its rows through buildItems, and
 * show wraps them in a MenuAdapter and displays them either as a popup anchored to a view or as a
 * dialog list. Both paths run the tapped item's action and then dismiss.
 */
package net.allavia.sobacha.menu;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

import net.allavia.sobacha.ui.util.DensityUtil;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.util.FeatureSupport;

abstract class BaseMenu {
	/**
	 * メニューを表示する
	 *
	 * @param context コンテキスト
	 * @param anchorView アンカーとするView
	 */
	protected void show(Context context, final View anchorView) {
		// The list is rebuilt on every call, so the rows reflect state at the moment the menu
		// opens.
		final ArrayAdapter<MenuItem> adapter = new MenuAdapter(context, 0, buildItems());

		if (AppSettings.usePopupMenu()) {
			showPopup(context, adapter, anchorView);
		} else {
			showDialog(context, adapter);
		}
	}

	/**
	 * メニュー項目を生成する
	 * @return {@link List}
	 */
	protected abstract List<MenuItem> buildItems();

	private void showDialog(Context context, final ArrayAdapter<MenuItem> adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// -1 means no row starts checked; the item's action runs before the dialog is dismissed.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MenuItem menuItem = adapter.getItem(which);
				if (menuItem != null) {
					menuItem.run();
				}

				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void showPopup(Context context, final ArrayAdapter<MenuItem> adapter, View anchorView) {
		// Without an anchor the popup cannot be placed, so the dialog is used instead; with an
		// anchor, a Service context gets the popup whatever the feature check says.
		if (anchorView != null && (FeatureSupport.isSupported() || context instanceof Service)) {
			final ListPopupWindow popup = new ListPopupWindow(context);
			popup.setAnchorView(anchorView);
			popup.setAdapter(adapter);
			popup.setModal(true);
			// Width is a fixed 320 dp converted to pixels for the screen density.
			popup.setWidth(DensityUtil.dpToPx(context, 320));
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long rowId) {
					MenuItem menuItem = adapter.getItem(position);

					if (menuItem != null) {
						menuItem.run();
					}

					popup.dismiss();
				}
			});

			popup.show();
		} else {
			showDialog(context, adapter);
		}
	}
}
