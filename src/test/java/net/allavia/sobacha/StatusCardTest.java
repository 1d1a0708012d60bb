package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.ConversationActivity;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.PostCardActivity;
import net.allavia.sobacha.view.activity.UserPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class StatusCardTest {
	private StandInService service;
	/**
	 * "me" follows both others, so tweets from all three users reach the home timeline.
	 */
	private StandInService.User me, alice, bob;
	private MainActivity main;
	private TweetAdapter home;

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
	 * Must run after the test has added its tweets, since the wait compares the home count with
	 * the given number; sign-in comes before the activity is built so the stored account and last
	 * user id exist when it starts.
	 */
	private void open(int tweets) {
		StandIn.signIn(service, me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = main.createAdapter(TimelineType.HOME);
		// If the home timeline never reaches exactly this count, waitFor fails with "timed out"
		// after ten seconds.
		StandIn.waitFor(() -> home.getCount() == tweets);
	}

	/**
	 * Builds the row view for the position with a throwaway ListView as parent and clicks it, so
	 * no real list has to be laid out.
	 */
	private void tap(TweetAdapter adapter, int position) {
		adapter.getView(position, null, new ListView(main)).performClick();
	}

	/**
	 * Collects each row's status text in adapter order, so whole timelines can be compared with
	 * one expected list.
	 */
	private List<String> texts(TweetAdapter adapter) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(adapter.getItem(i).getStatus().getText());
		}
		return texts;
	}

	@Test
	public void theCardLikesUnlikesRetweetsAndLikesAndRetweets() {
		StandInService.Tweet tweet = service.addTweet(alice, "like me");
		open(1);
		tap(home, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.cardStatus).getVisibility());

		main.findViewById(R.id.buttonFavorite).performClick();
		// Also waits for the progress bar to go, so the second click does not arrive while the
		// like request is still shown as running.
		StandIn.waitFor(() -> me.likes.contains(tweet.id) && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		main.findViewById(R.id.buttonFavorite).performClick();
		StandIn.waitFor(() -> !me.likes.contains(tweet.id));

		// CONFIRM_RETWEET is on: the retweet waits for the answer.
		main.findViewById(R.id.buttonRetweet).performClick();
		// Confirms the retweet dialog; only then does the service gain a tweet whose retweetOf is
		// the liked tweet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> service.tweets.values().stream().anyMatch(t -> t.retweetOf == tweet.id));

		tap(home, 0);
		// A long press on the like button asks to like and retweet together; after confirming, the
		// like is back and the service holds a second retweet of the same tweet, hence the count
		// of 2.
		main.findViewById(R.id.buttonFavorite).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> me.likes.contains(tweet.id) && service.tweets.values().stream().filter(t -> t.retweetOf == tweet.id).count() == 2);
	}

	@Test
	public void deletingAnOwnTweetRemovesItFromTheServiceAndTheList() {
		service.addTweet(alice, "from alice");
		// Added last, so it is the newest and the first row the test taps.
		StandInService.Tweet own = service.addTweet(me, "my own");
		open(2);
		tap(home, 0);
		main.findViewById(R.id.buttonDetail).performClick();
		// Picks the menu item whose title starts with the localized delete text.
		StandIn.choose(main.getString(R.string.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> home.getCount() == 1);
		assertFalse(service.tweets.containsKey(own.id));
		assertEquals(List.of("from alice"), texts(home));
		// With its tweet gone, the card is hidden again.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.cardStatus).getVisibility());
	}

	@Test
	public void mutingAUserFromTheStatusMenuHidesTheirTweets() {
		service.addTweet(alice, "keep me");
		service.addTweet(bob, "bob one");
		// Alice's tweet mentions bob with a capital B; muting bob hides it too, so of the four
		// tweets only "keep me" remains.
		service.addTweet(alice, "hello @Bob");
		service.addTweet(bob, "bob two");
		open(4);
		tap(home, 0);
		main.findViewById(R.id.buttonDetail).performClick();
		// The first row is bob's newest tweet, so the status menu offers the item for bob.
		StandIn.choose("User: bob");
		StandIn.waitFor(() -> home.getCount() == 1);
		assertEquals(List.of("keep me"), texts(home));
	}

	@Test
	public void theRetweeterItemTurnsTheirRetweetsOff() {
		StandInService.Tweet original = service.addTweet(alice, "worth sharing");
		StandInService.Tweet retweet = service.addTweet(bob, "RT @alice: worth sharing");
		// Setting retweetOf turns bob's tweet into a retweet of alice's, which gives the menu a
		// "Retweeted by bob" item.
		retweet.retweetOf = original.id;
		open(2);
		tap(home, 0);
		main.findViewById(R.id.buttonDetail).performClick();
		StandIn.choose("Retweeted by bob");
		StandIn.waitFor(() -> home.getCount() == 1);
		// The service records bob in the no-retweets set, and his retweet leaves the home list.
		assertTrue(me.noRetweets.contains(bob.id));
	}

	@Test
	public void mentionsLikesAndTheConversationListWhatTheServiceHolds() {
		StandInService.Tweet first = service.addTweet(alice, "hi @me");
		service.addTweet(bob, "not for me");
		StandInService.Tweet answer = service.addTweet(me, "@alice hello");
		// answer replies to first and last replies to answer, forming a three-tweet thread for the
		// conversation screen.
		answer.inReplyTo = first.id;
		StandInService.Tweet last = service.addTweet(alice, "@me how are you");
		last.inReplyTo = answer.id;
		alice.likes.add(answer.id);
		open(4);
		TweetAdapter mentions = main.createAdapter(TimelineType.MENTION);
		// Only alice's two tweets mention @me; they come newest first.
		StandIn.waitFor(() -> mentions.getCount() == 2);
		assertEquals(List.of("@me how are you", "hi @me"), texts(mentions));

		PostCardActivity page = Robolectric.buildActivity(UserPageActivity.class,
				new Intent().putExtra("user_id", alice.id)).setup().get();
		((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(4, false);
		StandIn.waitFor(() -> adapterOf(page, TimelineType.FAVORITES).getCount() == 1);
		assertEquals(List.of("@alice hello"), texts(adapterOf(page, TimelineType.FAVORITES)));

		PostCardActivity conversation = Robolectric.buildActivity(ConversationActivity.class,
				new Intent().putExtra("status_id", last.id)).setup().get();
		// The conversation opened from the last reply follows inReplyTo back through answer to
		// first, listing all three newest first.
		StandIn.waitFor(() -> adapterOf(conversation, TimelineType.CONVERSATION).getCount() == 3);
		assertEquals(List.of("@me how are you", "@alice hello", "hi @me"), texts(adapterOf(conversation, TimelineType.CONVERSATION)));
	}

	/**
	 * Assumes the first fragment in the activity's manager is the tabbed pager that owns the
	 * timelines.
	 */
	private static TweetAdapter adapterOf(PostCardActivity activity, TimelineType type) {
		return ((net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment) activity.getSupportFragmentManager().getFragments().get(0)).createAdapter(type);
	}
}
