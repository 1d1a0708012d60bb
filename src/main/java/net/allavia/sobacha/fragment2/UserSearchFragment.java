/*
 * Runs a user search inside a timeline list. It adds a search header with a text field and a
 * button, and each search clears the adapter and asks TweetLoader for the first page of matching
 * users. Reaching the end of the list triggers an UP refresh, which loads the next page based on
 * the last row's user. Nothing loads on its own: the first search comes from a query argument or
 * from the controls.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import net.allavia.matecha.R;
import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.keyboard.SoftKeyboardHelper;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.edittext.ImeDetectableEditText;

import twitter4j.User;

public class UserSearchFragment extends TweetListFragment {
    private ImeDetectableEditText searchEditText;
    private String searchWord;

    private void initSearchHeader() {
        // The header is inflated without a parent, then added to the pull-to-refresh header
        // container so its views join the fragment's tree.
        View header = getActivity().getLayoutInflater().inflate(R.layout.header_search, null);
        ViewGroup headerView = getView().findViewById(R.id.pullToRefreshHeader);

        if (header != null) {
            headerView.addView(header);
        }

        // The field is found through the fragment's view, which works only after the header has
        // been added above.
        searchEditText = getView().findViewById(R.id.editTextSearch);
    }

    private void hideSearchKeyboard() {
        new SoftKeyboardHelper().hideKeyboard(getActivity(), searchEditText);
    }

    private void search(String searchWord) {
        // Blank or whitespace-only words are ignored, and the list and field stay as they were.
        if ("".equals(searchWord.trim())) {
            return;
        }

        this.searchWord = searchWord;

        // The field is written only when it differs, so text the user typed keeps its content and
        // cursor.
        if (!searchWord.equals(searchEditText.getText().toString())) {
            searchEditText.setText(searchWord);
        }

        // Emptying the list first also resets the adapter's lastId and load-more flag before the
        // new request.
        adapter.clear();
        startRefreshing();
        new TweetLoader(getActivity(), adapter, session).loadUserSearch(this, this.searchWord, 0, 1, -1);
        hideSearchKeyboard();
    }

    private void initSearchControls() {
        ThemeHelper themeResources = new ThemeHelper(getActivity());
        ImageButton savedSearchesButton = getView().findViewById(R.id.buttonSavedSearches);
        ImageButton searchButton = getView().findViewById(R.id.buttonSearch);

        savedSearchesButton.setVisibility(View.GONE);
        searchButton.setImageResource(themeResources.resolveDrawable(R.drawable.search_light));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEditText.getText().toString());
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and is consumed; other actions
                // fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("search_word", searchWord);
    }

    @Override
    protected void loadData() {
        // do nothing
    }

    @Override
    public void onPageChanged(int pageNavigationPosition) {
        // do nothing
    }

    @Override
    public void refresh(RefreshDirection direction) {
        // Only an UP refresh with rows present loads more; every other case just stops the refresh
        // indicator.
        if (direction == RefreshDirection.UP && adapter.getCount() > 0) {
            int tail = adapter.getCount() - 1;

            if (adapter.getItem(tail) == null) {
                stopRefreshing();
            } else {
                TweetItem tweet = adapter.getItem(tail);

                if (tweet == null) {
                    stopRefreshing();

                    return;
                }

                User user = tweet.getUser();

                if (user == null) {
                    stopRefreshing();

                    return;
                }

                // The next page request is built from the adapter's lastId and the user id of the
                // last row.
                new TweetLoader(getActivity(), adapter, session).loadUserSearch(this, searchWord, 0,
                        (int) adapter.getLastId(), user.getId());
            }
        } else {
            stopRefreshing();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parent fragment must implement TimelineAdapterFactory, or this cast throws.
        adapter = ((TimelineAdapterFactory) getParentFragment())
                .createAdapter(TimelineType.USER_SEARCH);
        setupAdapter(adapter);
        initSearchHeader();
        // The header is set up before the controls, because the controls look up the field that
        // the header supplies.
        initSearchControls();

        // getArguments must be non-null here; without a query the list stays empty until the user
        // searches.
        searchWord = getArguments().getString("query");

        if (searchWord != null) {
            search(searchWord);
        }

        if (savedInstanceState != null) {
            // The saved word replaces the field after any query search has already run; it does
            // not start a search by itself.
            this.searchWord = savedInstanceState.getString("search_word");
        }
    }
}
