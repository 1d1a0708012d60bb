/*
 * Drives MainActivity's search page against the StandInService filled in setUp, covering tweet
 * search with paging and retweets excluded, saved searches kept on the service and in
 * SavedSearchStore, trends and their failure path, and the user search in UserSearchActivity.
 * setUp must run first: it builds the data, signs in, opens the activity and switches the pager to
 * page 4. searchFor types into the search box and submits, storedSearches counts local
 * saved-search rows, and texts reads the adapter's tweet texts. Results arrive after the calls
 * return, so each test waits on adapter counts before asserting.
 */
package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.ViewPager;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.db.SavedSearchStore;
import net.allavia.sobacha.fragment2.SearchFragment;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.UserSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private StandInService service;
	private MainActivity main;
	private SearchFragment search;
	/**
	 * Adapter for the SEARCH timeline; the tests read results from it, not from the fragment's
	 * views.
	 */
	private TweetAdapter results;

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		StandInService.User me = service.addUser("me");
		StandInService.User alice = service.addUser("alice");
		// Creates "soba 0" to "soba 59". Only i = 0, 10, 20, 30, 40 and 50 get " #noodles", so six
		// tweets carry the tag, which is why choosing that trend yields 6 results.
		for (int i = 0; i < 60; i++) {
			service.addTweet(alice, "soba " + i + (i % 10 == 0 ? " #noodles" : ""));
		}
		// This tweet also contains "soba", so the exclusion test proves it is dropped: with
		// EXCLUDE_RETWEET on, every result must start with "soba", and "RT @alice: soba 59" does
		// not.
		StandInService.Tweet retweet = service.addTweet(me, "RT @alice: soba 59");
		// Marks it as a retweet of the id one below its own.
		retweet.retweetOf = retweet.id - 1;
		// The only tweet matching "udon" and the only one without "soba", so a udon search gives
		// exactly one result.
		service.addTweet(alice, "udon only");
		StandIn.signIn(service, me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(4, false);
		TabbedPagerFragment pager = (TabbedPagerFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
		StandIn.waitFor(() -> pager.getPageFragment(4) != null);
		search = (SearchFragment) pager.getPageFragment(4);
		results = main.createAdapter(TimelineType.SEARCH);
	}

	private void searchFor(String word) {
		((EditText) search.getView().findViewById(R.id.editTextSearch)).setText(word);
		search.getView().findViewById(R.id.buttonSearch).performClick();
	}

	private int storedSearches() {
		// Saved searches are stored per account, so the store is opened with the signed-in user
		// id, counted, then closed.
		SavedSearchStore store = new SavedSearchStore(main, ((SobaChaApplication) main.getApplication()).getSessionManager().getUserId());
		store.open();
		int count = store.count();
		store.close();
		return count;
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < results.getCount(); i++) {
			texts.add(results.getItem(i).getStatus().getText());
		}
		return texts;
	}

	@Test
	public void aSearchListsMatchesWithoutRetweetsAndPagesOn() {
		// Set before searching so the first load already skips the retweet.
		SettingsStore.putValue(main, PreferenceKey.EXCLUDE_RETWEET, true);
		searchFor("soba");
		// 60 tweets match but the first page holds 50. "soba 59" comes first because it is the
		// newest.
		StandIn.waitFor(() -> results.getCount() == 50 && !search.isLoading());
		assertEquals("soba 59", texts().get(0));
		// startRefreshing comes before refresh(UP), the same order the user search test uses; the
		// refresh brings the other 10, for 60.
		search.startRefreshing();
		search.refresh(RefreshDirection.UP);
		StandIn.waitFor(() -> results.getCount() == 60);
		assertTrue(texts().stream().allMatch(t -> t.startsWith("soba")));

		// A blank search leaves the results as they are.
		searchFor("   ");
		assertEquals(60, results.getCount());
	}

	@Test
	public void savedSearchesAreSavedChosenAndDeleted() {
		((EditText) search.getView().findViewById(R.id.editTextSearch)).setText("udon");
		View menuButton = search.getView().findViewById(R.id.buttonSavedSearches);
		menuButton.performClick();
		StandIn.choose(main.getString(R.string.save_this_search));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both conditions are needed: saving must reach the service and write one local row.
		StandIn.waitFor(() -> service.savedSearches.containsValue("udon") && storedSearches() == 1);

		((EditText) search.getView().findViewById(R.id.editTextSearch)).setText("soba");
		menuButton.performClick();
		StandIn.choose("udon");
		StandIn.waitFor(() -> results.getCount() == 1);
		assertEquals("udon only", texts().get(0));

		menuButton.performClick();
		// Deletes the saved search chosen just before, which leaves the service with none.
		StandIn.choose(main.getString(R.string.delete_this_saved_search));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> service.savedSearches.isEmpty());

		// The reload item reads the saved searches back from the service.
		service.savedSearches.put(5L, "ramen");
		menuButton.performLongClick();
		StandIn.choose(main.getString(R.string.reload));
		StandIn.waitFor(() -> {
			android.widget.ListPopupWindow popup = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
			// Index 1 is checked because the reloaded name is expected as the second entry, after
			// whatever the popup shows first.
			return popup.isShowing() && popup.getListView() != null && popup.getListView().getAdapter().getCount() > 1
					&& ((net.allavia.sobacha.menu.MenuItem) popup.getListView().getAdapter().getItem(1)).getTitle().equals("ramen");
		});
	}

	@Test
	public void trendsShowAndChoosingOneSearchesIt() {
		search.getView().findViewById(R.id.buttonSavedSearches).performClick();
		StandIn.choose(main.getString(R.string.show_trends_));
		// Exactly one trend entry is expected, the "#noodles" tag.
		StandIn.waitFor(() -> org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView() != null
				&& org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter().getCount() == 1);
		StandIn.choose("#noodles");
		StandIn.waitFor(() -> results.getCount() == 6);

		// When the service refuses, the failure is told and the loading dialog goes away.
		service.accessTokens.clear();
		search.getView().findViewById(R.id.buttonSavedSearches).performClick();
		StandIn.choose(main.getString(R.string.show_trends_));
		StandIn.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
				&& org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.failed_to_load_trends)));
		// The latest dialog is the loading dialog opened for the failed request.
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theUserSearchListsMatchingUsers() {
		// 25 matching users make paging visible: 20 arrive first and the refresh adds the last 5.
		for (int i = 0; i < 25; i++) {
			service.addUser("noodle" + i);
		}
		search.getView().findViewById(R.id.buttonSavedSearches).performClick();
		StandIn.choose(main.getString(R.string.search_users_));
		// The "search users" item starts an activity rather than switching pages, so its intent is
		// replayed into UserSearchActivity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		UserSearchActivity users = Robolectric.buildActivity(UserSearchActivity.class, intent).setup().get();
		// The activity's first fragment is taken as its pager; page 0 is its search page.
		TabbedPagerFragment pager = (TabbedPagerFragment) users.getSupportFragmentManager().getFragments().get(0);
		StandIn.waitFor(() -> pager.getPageFragment(0) != null);
		((EditText) pager.getPageFragment(0).getView().findViewById(R.id.editTextSearch)).setText("noodle");
		pager.getPageFragment(0).getView().findViewById(R.id.buttonSearch).performClick();
		TweetAdapter found = pager.createAdapter(TimelineType.USER_SEARCH);
		StandIn.waitFor(() -> found.getCount() == 20 && !pager.getPageFragment(0).isLoading());
		pager.getPageFragment(0).startRefreshing();
		pager.getPageFragment(0).refresh(RefreshDirection.UP);
		StandIn.waitFor(() -> found.getCount() == 25);
		// "noodle0", the first user created, is expected at the top after paging.
		assertEquals("noodle0", found.getItem(0).getUser().getScreenName());
	}
}
