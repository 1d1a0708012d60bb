/*
 * Shows tweet search results below a header holding a text field and two buttons. search() is the
 * entry point: it clears the adapter, may add a retweet filter taken from settings, and starts
 * TweetLoader.search. refresh then pages around the current results using the stored query. Saved
 * searches live in SavedSearchStore, keyed by the account id, and the buttons and dialogs add,
 * remove or clear them. loadData does nothing, so results appear only after a search.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.allavia.matecha.R;
import net.allavia.sobacha.db.SavedSearchStore;
import net.allavia.sobacha.user.IdText;
import net.allavia.sobacha.dialog.MessageDialog;
import net.allavia.sobacha.menu.SearchMenu;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.m.action.SavedSearchManager;
import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.keyboard.SoftKeyboardHelper;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.edittext.ImeDetectableEditText;

import twitter4j.Query;

/**
 * 検索機能を表示します。
 */
public class SearchFragment extends TweetListFragment {

	/**
	 * Bound in addSearchHeader; setupButtons and search read it, so the header has to be added
	 * first.
	 */
	private ImeDetectableEditText searchField;
	/**
	 * Query last sent, including any retweet filter suffix; refresh reuses it and
	 * onSaveInstanceState stores it.
	 */
	private String query;
	/**
	 * Account id from the session, passed to SavedSearchStore so each account has its own saved
	 * searches.
	 */
	private long userId;

	private void addSearchHeader() {
		// Inflated without a parent, then attached by hand to the pull-to-refresh header
		// container.
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.header_search, null);
		ViewGroup headerLayout = getView().findViewById(
				R.id.pullToRefreshHeader);
		if (header != null) {
			headerLayout.addView(header);
		}
		// Looked up through the fragment view, so it can be found only once the header has been
		// added.
		searchField = getView().findViewById(
				R.id.editTextSearch);
	}

	private void hideSearchKeyboard() {
		SoftKeyboardHelper helper = new SoftKeyboardHelper();
		helper.hideKeyboard(getActivity(), searchField);
	}

	private void setupButtons() {
		final ThemeHelper themeHelper = new ThemeHelper(getActivity());
		final ImageButton buttonSavedSearches = (ImageButton) getView()
				.findViewById(R.id.buttonSavedSearches);
		ImageButton buttonSearch = getView().findViewById(
				R.id.buttonSearch);
		buttonSavedSearches.setImageResource(themeHelper
				.resolveDrawable(R.drawable.menu_find_light));
		buttonSearch.setImageResource(themeHelper
				.resolveDrawable(R.drawable.search_light));
		buttonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(searchField.getText().toString());
			}
		});
		buttonSearch.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press saves or deletes the typed text instead of searching; returning
				// true consumes the press.
				toggleSavedSearch();
				return true;
			}
		});
		buttonSavedSearches.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The store is opened only to count; with no saved searches, the save menu is
				// shown in place of the list menu.
				SavedSearchStore db = new SavedSearchStore(getActivity(), userId);
				db.open();
				int count = db.count();
				db.close();
				if (count > 0) {
					new SearchMenu(getActivity(), session, SearchFragment.this,
							searchField.getText().toString()).showMenu(buttonSavedSearches);
				} else {
					SavedSearchManager manager = new SavedSearchManager(
							getActivity(), session);
					manager.showSaveMenu(SearchFragment.this, searchField
							.getText().toString(), buttonSavedSearches);
				}
			}
		});
		buttonSavedSearches.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				SavedSearchStore db = new SavedSearchStore(getActivity(), userId);
				db.open();
				// A long press deletes every saved search for this account, then offers to save
				// the current text.
				db.clear();
				db.close();
				SavedSearchManager manager = new SavedSearchManager(
						getActivity(), session);
				manager.showSaveMenu(SearchFragment.this, searchField.getText()
						.toString(), buttonSavedSearches);
				return true;
			}
		});
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int event,
					KeyEvent keyEvent) {
				// Only the keyboard's search action is handled; returning false leaves other
				// actions to their default handling.
				if (event == EditorInfo.IME_ACTION_SEARCH) {
					search(searchField.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("search_word", query);
	}

	/**
	 * No automatic load: results come only from search(), so onDataChanged fetches nothing here.
	 */
	@Override
	protected void loadData() {}

	@Override
	public void refresh(RefreshDirection direction) {
		if (adapter.getCount() > 0) {
			// Rebuilt from the stored query, which already carries the retweet filter if one was
			// added.
			Query searchQuery = new Query(query);
			if (direction == RefreshDirection.DOWN) {
				TweetItem _topItem = adapter.getItem(0);
				if (_topItem != null) {
					// Newer results come from since_id set to the top tweet's id.
					searchQuery.setSinceId(_topItem.getStatus().getId());
				}
			} else {
				TweetItem _lastItem = adapter
						.getItem(adapter.getCount() - 1);
				if (_lastItem != null) {
					// max_id is inclusive, so the last id minus 1 keeps the bottom tweet from
					// repeating; a last id of 300 asks for 299 and below.
					searchQuery.setMaxId(_lastItem
							.getStatus().getId() - 1L);
				}
			}
			TweetLoader loader = new TweetLoader(getActivity(),
					adapter, session);
			loader.search(this, searchQuery, 0);
		} else {
			stopRefreshing();
		}
	}

	@Override
	public void onPageChanged(int position) {}

	public void toggleSavedSearch() {
		SavedSearchStore db = new SavedSearchStore(getActivity(), userId);
		db.open();
		List<IdText> _savedSearches = db.getSavedSearches();
		db.close();
		// Maps text to id; if two saved searches share a text, the one later in the list wins.
		final Map<String, Long> savedSearches = new HashMap<String, Long>();
		for (IdText _savedSearch : _savedSearches) {
			savedSearches.put(_savedSearch.getText(), _savedSearch.getId());
		}
		final String text = searchField.getText().toString();
		// An exact match with the typed text picks the delete dialog; any difference, even in
		// spaces, picks save.
		if (savedSearches.containsKey(text)) {
			new MessageDialog() {

				@Override
				public void onPositive() {
					SavedSearchManager manager = new SavedSearchManager(
							getActivity(), session);
					manager.delete(savedSearches.get(text));
				}
			}.show(getActivity(), R.string.delete,
					R.string.delete_this_saved_search_);
		} else {
			new MessageDialog() {

				@Override
				public void onPositive() {
					SavedSearchManager manager = new SavedSearchManager(
							getActivity(), session);
					manager.save(text);
				}
			}.show(getActivity(),
					R.string.save,
					R.string.save_this_search_);
		}
	}

	public void search(String query) {
		// Blank or whitespace-only input is ignored, and the adapter and stored query stay as they
		// were.
		if ("".equals(query.trim())) return;
		this.query = query;
		// The field is rewritten only when the query came from somewhere other than the field
		// itself.
		if (!query.equals(searchField.getText().toString())) {
			searchField.setText(query);
		}
		// Old results are removed first so the new query's tweets do not mix with them.
		adapter.clear();
		boolean excludeRetweet = SettingsStore.getBoolean(getActivity(),
				PreferenceKey.EXCLUDE_RETWEET);
		if (excludeRetweet) {
			// For example "cats" becomes "cats -filter:nativeretweets", and refresh and saved
			// state later use that combined string.
			this.query += " -filter:nativeretweets";
		}
		startRefreshing();
		TweetLoader controller = new TweetLoader(getActivity(), adapter, session);
		controller.search(this, this.query, 0);
		// The keyboard is hidden after the request starts, whether it came from the button, the
		// IME action or a caller.
		hideSearchKeyboard();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// session is set by super.onActivityCreated, so this must follow it.
		userId = session.getUserId();
		TimelineAdapterFactory factory = (TimelineAdapterFactory) getParentFragment();
		adapter = factory.createAdapter(TimelineType.SEARCH);
		setupAdapter(adapter);
		addSearchHeader();
		setupButtons();
		// A query passed in the arguments starts a search at once.
		String searchWord = getArguments().getString("query");
		query = searchWord;
		if (searchWord != null) {
			search(query);
		}
		// A restored word replaces the stored query after the search above has run; it is not
		// searched again here.
		if (savedInstanceState != null) {
			query = savedInstanceState.getString("search_word");
		}
	}
}
