/*
 * Robolectric tests of the home timeline. They cover the start screen without an account,
 * newest-first paging in both directions, filling the gap left when more new tweets arrive than
 * one page holds, restoring from the cache after the activity is destroyed, and keeping a tweet
 * muted while home was closed out of the stored timeline. setUp makes the user follow alice and
 * bob; each test signs in on its own when it needs an account.
 */
package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.fragment2.HomeTimelineFragment;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.timeline.item.TweetKind;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.AccountsActivity;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.MutePreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {
	private StandInService service;
	private StandInService.User me, alice, bob;

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		me = service.addUser("me");
		alice = service.addUser("alice");
		bob = service.addUser("bob");
		me.following.add(alice.id);
		me.following.add(bob.id);
	}

	/**
	 * Maps rows to tweet ids and writes -1 for a read-more row, so a gap shows up in the compared
	 * list.
	 */
	private List<Long> ids(TweetAdapter adapter) {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TweetItem item = adapter.getItem(i);
			ids.add(item.getKind() == TweetKind.READ_MORE ? -1L : item.getStatus().getId());
		}
		return ids;
	}

	private HomeTimelineFragment home(MainActivity main) {
		TabbedPagerFragment pager = (TabbedPagerFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
		// Waits until page 0 exists and has finished loading before returning it.
		StandIn.waitFor(() -> pager.getPageFragment(0) != null && !pager.getPageFragment(0).isLoading());
		return (HomeTimelineFragment) pager.getPageFragment(0);
	}

	@Test
	public void withoutAnAccountTheStartOpensTheAccountsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(AccountsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeLoadsNewestFirstPagesBothWaysFillsGapsAndRestoresItsCache() {
		List<Long> posted = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			// Inserting at 0 keeps posted newest first, the timeline's order.
			posted.add(0, service.addTweet(i % 2 == 0 ? alice : bob, "tweet " + i).id);
		}
		StandIn.signIn(service, me);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		HomeTimelineFragment home = home(controller.get());
		TweetAdapter adapter = controller.get().createAdapter(TimelineType.HOME);
		// The first load shows one page: the 50 newest of the 60 tweets.
		assertEquals(posted.subList(0, 50), ids(adapter));

		// Refreshing UP fetches older tweets and brings in the remaining 10.
		home.startRefreshing();
		home.refresh(RefreshDirection.UP);
		StandIn.waitFor(() -> !home.isLoading());
		assertEquals(posted, ids(adapter));

		List<Long> newer = new ArrayList<>();
		// 55 new tweets are more than one page of 50.
		for (int i = 0; i < 55; i++) {
			newer.add(0, service.addTweet(alice, "newer " + i).id);
		}
		home.refresh(RefreshDirection.DOWN);
		StandIn.waitFor(() -> adapter.getCount() > 60);
		// DOWN fetches the newest 50; the 5 between them and the older ones are marked by a
		// READ_MORE row at position 50, so the count is 50 + 1 + 60 = 111.
		assertEquals(newer.subList(0, 50), ids(adapter).subList(0, 50));
		assertEquals(TweetKind.READ_MORE, adapter.getItem(50).getKind());

		ListView list = home.getView().findViewById(R.id.listView);
		StandIn.waitFor(() -> list.getChildCount() > 0);
		// Clicking the read-more row loads the gap, after which all 115 tweets are in order with
		// no marker.
		adapter.getView(50, null, list).performClick();
		StandIn.waitFor(() -> !home.isLoading());
		List<Long> all = new ArrayList<>(newer);
		all.addAll(posted);
		assertEquals(all, ids(adapter));

		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		HomeTimelineFragment reopened = home(controller.get());
		TweetAdapter cached = controller.get().createAdapter(TimelineType.HOME);
		StandIn.waitFor(() -> cached.getCount() >= 100);
		// The list opens on the cached tweets, from the one that was on top when it was left.
		assertEquals(all.subList(0, 100), ids(cached).subList(0, 100));
		// The reopened list starts at position 0.
		ListView reopenedList = reopened.getView().findViewById(R.id.listView);
		assertEquals(0, reopenedList.getFirstVisiblePosition());
	}

	@Test
	public void aTweetMutedWhileHomeWasClosedStaysOutOfTheStoredTimeline() {
		long kept = service.addTweet(alice, "plain news").id;
		// This tweet contains the word muted later, while home is closed.
		service.addTweet(bob, "a spoiler");
		StandIn.signIn(service, me);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		home(controller.get());
		StandIn.waitFor(() -> controller.get().createAdapter(TimelineType.HOME).getCount() == 2);
		controller.pause().stop().destroy();

		// Opens the word-mute editor through its view URI, then adds "spoiler" through the add
		// dialog.
		MutePreferenceActivity words = Robolectric.buildActivity(MutePreferenceActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-mute://words"))).setup().get();
		words.findViewById(R.id.buttonAddItem).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.editTextDialog)).setText("spoiler");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> ((ListView) words.findViewById(R.id.listViewEditable)).getAdapter().getCount() == 1);

		MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
		home(reopened);
		// Reopening home leaves out the stored tweet with the muted word.
		assertEquals(List.of(kept), ids(reopened.createAdapter(TimelineType.HOME)));
	}
}
