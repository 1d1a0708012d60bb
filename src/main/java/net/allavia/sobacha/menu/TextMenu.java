/*
 * Offers two uses for a piece of text: open the search screen with it as the query, or append it
 * to the tweet field of the current activity.
 */
package net.allavia.sobacha.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.keyboard.SoftKeyboardHelper;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.view.activity.SearchActivity;
import net.allavia.sobacha.view.activity.navigation.ScreenNavigator;

/**
 * 検索メニュー
 */
public class TextMenu extends BaseMenu {
	private Activity activity;
	private String query;

	/**
	 * コンストラクタ
	 *
	 * @param query クエリ
	 */
	public TextMenu(Activity activity, String query) {
		this.activity = activity;
		this.query = query;
	}

	@Override
	protected List<MenuItem> buildItems() {
		List<MenuItem> itemList = new ArrayList<>();

		itemList.add(new MenuItem(R.drawable.search_light,
				String.format(ResourceHelper.getString(activity, R.string.search_s), query),
				new Action() {
					@Override
					public void perform() {
						Bundle args = new Bundle();
						// SearchActivity receives the text under the "query" key.
						args.putString("query", query);
						new ScreenNavigator().navigateTo(activity, SearchActivity.class, ScreenType.SEARCH, args);
					}
				}));

		itemList.add(new MenuItem(R.drawable.content_edit_light,
				String.format(ResourceHelper.getString(activity, R.string.post_with_s), query),
				new Action() {
					@Override
					public void perform() {
						EditText editText = activity.findViewById(R.id.editTextTweet);
						// In activities without a tweet field this row has no effect.
						if (editText != null) {
							String sofar = editText.getText().toString();
							// The keyboard is shown before the text is replaced, using the content
							// read just before.
							new SoftKeyboardHelper().showKeyboard(activity, editText);
							// The text is joined with one space: existing "hi" and query "#tag"
							// give "hi #tag", and an empty field gives " #tag".
							editText.setText(sofar + " " + query);
						}
					}
				}));

		return itemList;
	}

	public void showMenu(View targetView) {
		show(activity, targetView);
	}
}
