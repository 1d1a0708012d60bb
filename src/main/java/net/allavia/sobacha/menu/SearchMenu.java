/*
 * Builds the menu for a search screen: reload, one row per saved search read from the account's
 * local store, a save or delete row for the current query, trends, and user search. Row actions
 * call back into the SearchFragment or into loader classes with the stored query and anchor view.
 */
package net.allavia.sobacha.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.m.action.SavedSearchManager;
import net.allavia.sobacha.m.action.TrendsLoader;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.db.SavedSearchStore;
import net.allavia.sobacha.user.IdText;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.fragment2.SearchFragment;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.view.activity.UserSearchActivity;
import net.allavia.sobacha.view.activity.navigation.ScreenNavigator;

/**
 * 検索メニュー
 */
public class SearchMenu extends BaseMenu {
	private Account account;
	private Activity activity;
	private SearchFragment listener;
	private String query;
	/**
	 * Set by showMenu; actions read it when tapped, so they use the view the menu was opened from.
	 */
	private View anchorView;

	/**
	 * コンストラクタ
	 *
	 * @param query クエリ
	 */
	public SearchMenu(Activity activity, Account account, SearchFragment listener, String query) {
		this.activity = activity;
		this.account = account;
		this.listener = listener;
		this.query = query;
	}

	@Override
	protected List<MenuItem> buildItems() {
		List<MenuItem> itemList = new ArrayList<>();

		itemList.add(new MenuItem(R.drawable.refresh_light,
				ResourceHelper.getString(activity, R.string.reload),
				new Action() {
					@Override
					public void perform() {
						SavedSearchManager  savedSearchManager = new SavedSearchManager(activity, account);
						savedSearchManager.refresh(listener, query, anchorView);
					}
				}));

		boolean containsCurrentQuery = false;

		// Saved searches are read synchronously every time the menu is built, and the store is
		// closed before the rows are made.
		SavedSearchStore savedSearchStore = new SavedSearchStore(activity, account.getUserId());
		savedSearchStore.open();
		List<IdText> savedSearchList = savedSearchStore.getSavedSearches();
		savedSearchStore.close();

		for (IdText savedSearch : savedSearchList) {
			itemList.add(new MenuItem(R.drawable.search_light,
					savedSearch.getText(),
					new SavedSearchAction(savedSearch.getText())
			));

			// String.equals is an exact, case-sensitive match; with saved searches "cat" and "dog"
			// and query "dog", the delete row is chosen.
			if (savedSearch.getText().equals(query)) {
				containsCurrentQuery = true;
			}
		}

		// Null, empty or blank queries get neither row; saved "cat" and "dog" with query "  "
		// gives reload, cat, dog, trends, users.
		if (query != null && !query.trim().equals("")) {
			// Both branches call the same toggle; only the icon and label differ.
			if (containsCurrentQuery) {
				itemList.add(new MenuItem(R.drawable.delete_search_light,
						ResourceHelper.getString(activity, R.string.delete_this_saved_search),
						new Action() {
							@Override
							public void perform() {
								listener.toggleSavedSearch();
							}
						}));
			} else {
				itemList.add(new MenuItem(R.drawable.add_search_light,
						ResourceHelper.getString(activity, R.string.save_this_search),
						new Action() {
							@Override
							public void perform() {
								listener.toggleSavedSearch();
							}
						}));
			}
		}

		itemList.add(new MenuItem(R.drawable.trend_light,
				ResourceHelper.getString(activity, R.string.show_trends_),
				new Action() {
					@Override
					public void perform() {
						TrendsLoader loader = new TrendsLoader(activity, account);
						loader.loadPlaceTrends(listener, anchorView);
					}
				}));

		itemList.add(new MenuItem(R.drawable.person_light,
				ResourceHelper.getString(activity, R.string.search_users_),
				new Action() {
					@Override
					public void perform() {
						// The user search screen is opened with an empty argument bundle.
						Bundle args = new Bundle();
						new ScreenNavigator().navigateTo(activity, UserSearchActivity.class, ScreenType.USER_SEARCH, args);
					}
				}));

		return itemList;
	}

	public void showMenu(View targetView) {
		anchorView = targetView;
		show(activity, targetView);
	}

	/**
	 * Keeps its own copy of the saved search text, so each row searches for its own entry rather
	 * than the menu's current query.
	 */
	private class SavedSearchAction implements Action {
		private String query;

		SavedSearchAction(String query) {
			this.query = query;
		}

		@Override
		public void perform() {
			listener.search(query);
		}
	}
}
