/*
 * Mirrors the account's saved searches into a SavedSearchStore kept per user id. Refreshing
 * replaces the whole store with the service's list. Saving and deleting change the service first,
 * and the local store only after the service succeeds. Each step opens the store, uses it and
 * closes it again, so no store is held between calls.
 */
package net.allavia.sobacha.m.action;

import android.app.Activity;
import android.view.View;

import net.allavia.matecha.R;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.db.SavedSearchStore;
import net.allavia.sobacha.fragment2.SearchFragment;
import net.allavia.sobacha.menu.SearchMenu;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.client.TwitterRequest;
import net.allavia.sobacha.user.IdText;

import twitter4j.SavedSearch;

/**
 * Keeps the user's saved searches on the service and in SavedSearchStore alike.
 */
public class SavedSearchManager {
	private Activity activity;
	private Account account;

	public SavedSearchManager(Activity activity, Account account) {
		this.activity = activity;
		this.account = account;
	}

	/** Reads the saved searches from the service into the store, then shows the search menu. */
	public void refresh(final SearchFragment fragment, final String query, final View anchor) {
		// The store is cleared and refilled, so searches removed elsewhere drop out. The menu is
		// shown only after a successful read; a failure shows just a toast.
		TwitterRequest.run(activity, account, twitter -> twitter.getSavedSearches(), searches -> {
			SavedSearchStore store = open();
			store.clear();
			for (SavedSearch search : searches) {
				store.save(new IdText(search.getId(), search.getQuery()));
			}
			store.close();
			showSaveMenu(fragment, query, anchor);
		}, e -> ToastHelper.showToast(activity, R.string.failed_to_load));
	}

	public void showSaveMenu(SearchFragment fragment, String query, View anchor) {
		new SearchMenu(activity, account, fragment, query).showMenu(anchor);
	}

	public void save(final String text) {
		TwitterRequest.run(activity, account, twitter -> twitter.createSavedSearch(text), search -> {
			SavedSearchStore store = open();
			// The id the service assigned is stored, and delete later needs that id.
			store.save(new IdText(search.getId(), search.getQuery()));
			store.close();
		}, e -> ToastHelper.showToast(activity, R.string.failed));
	}

	public void delete(final long searchId) {
		TwitterRequest.run(activity, account, twitter -> twitter.destroySavedSearch(searchId), search -> {
			SavedSearchStore store = open();
			// The row is removed by the id passed in, not by the id in the returned search.
			store.delete(searchId);
			store.close();
		}, e -> ToastHelper.showToast(activity, R.string.failed));
	}

	/**
	 * The store is scoped to this account's user id; every caller closes it.
	 */
	private SavedSearchStore open() {
		SavedSearchStore store = new SavedSearchStore(activity, account.getUserId());
		store.open();
		return store;
	}
}
