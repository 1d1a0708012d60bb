package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.binding.EditBinding;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.fragment2.TweetListFragment;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.DialogWrapperActivity;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.ProfileEditActivity;
import net.allavia.sobacha.view.activity.UserPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
	private StandInService service;
	private StandInService.User me, alice;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		me = service.addUser("me");
		alice = service.addUser("alice");
		me.following.add(alice.id);
		for (int i = 0; i < 3; i++) {
			service.addTweet(alice, "alice says " + i);
		}
		// With "me", alice ends up with 26 followers, more than the first followers page of 20
		// holds.
		for (int i = 0; i < 25; i++) {
			service.addUser("fan" + i).following.add(alice.id);
		}
		StandIn.signIn(service, me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> main.createAdapter(TimelineType.HOME).getCount() == 3);
	}

	/**
	 * Clicks the avatar on the first home row, which starts the user page for alice; the captured
	 * intent builds that page.
	 */
	private UserPageActivity openFromTheTweetsIcon() {
		TweetAdapter home = main.createAdapter(TimelineType.HOME);
		home.getView(0, null, new ListView(main)).findViewById(R.id.statusItemAvatar).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
	}

	/**
	 * Assumes the page's first fragment is the tabbed pager that owns its timelines.
	 */
	private static TabbedPagerFragment pager(UserPageActivity page) {
		return (TabbedPagerFragment) page.getSupportFragmentManager().getFragments().get(0);
	}

	@Test
	public void aTweetsIconOpensTheProfileAndFollowUnfollowChangeTheService() {
		UserPageActivity page = openFromTheTweetsIcon();
		Button follow = page.findViewById(R.id.buttonFollow);
		// The button reads Unfollow only once the relationship has loaded, since "me" follows
		// alice.
		StandIn.waitFor(() -> "Unfollow".contentEquals(follow.getText()));
		assertEquals("Alice", ((TextView) page.findViewById(R.id.textViewProfileUserName)).getText().toString());
		assertEquals("3 Tweets", ((TextView) page.findViewById(R.id.textViewUserTweets)).getText().toString());
		// 26 is the 25 fans plus "me".
		assertTrue(((TextView) page.findViewById(R.id.textViewUserInfo)).getText().toString().contains("Followers\n26"));

		follow.performClick();
		// Each click changes the service's following set, and the label follows once the request
		// completes.
		StandIn.waitFor(() -> "Follow".contentEquals(follow.getText()));
		assertTrue(!me.following.contains(alice.id));
		follow.performClick();
		StandIn.waitFor(() -> "Unfollow".contentEquals(follow.getText()));
		assertTrue(me.following.contains(alice.id));
	}

	@Test
	public void theTweetsFollowersAndFollowingTabsListAndPage() {
		UserPageActivity page = openFromTheTweetsIcon();
		TabbedPagerFragment pager = pager(page);
		StandIn.waitFor(() -> pager.createAdapter(TimelineType.USER_TIMELINE).getCount() == 3);
		ViewPager viewPager = page.findViewById(R.id.viewPager);
		viewPager.setCurrentItem(3, false);
		TweetAdapter followers = pager.createAdapter(TimelineType.FOLLOWERS);
		// The followers tab on page 3 first loads 20 of the 26 followers.
		StandIn.waitFor(() -> followers.getCount() == 20);
		TweetListFragment followersPage = pager.getPageFragment(3);
		// The refresh starts only after the first page has finished loading.
		StandIn.waitFor(() -> !followersPage.isLoading());
		followersPage.startRefreshing();
		followersPage.refresh(RefreshDirection.UP);
		// The upward refresh brings in the remaining 6, and with every follower listed, load-more
		// turns off.
		StandIn.waitFor(() -> followers.getCount() == 26);
		assertTrue(!followers.isLoadMoreEnabled());
		viewPager.setCurrentItem(2, false);
		// Alice follows no one, so the following tab on page 2 stays empty; waiting for loading to
		// end makes the zero a settled result.
		StandIn.waitFor(() -> pager.createAdapter(TimelineType.FRIENDS).getCount() == 0 && !pager.getPageFragment(2).isLoading());
	}

	@Test
	public void editingOnesOwnProfileChangesIt() {
		Intent own = new Intent().putExtra("user_id", me.id);
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, own).setup().get();
		Button edit = page.findViewById(R.id.buttonFollow);
		// On one's own page the follow button reads Edit and opens the profile editor.
		StandIn.waitFor(() -> "Edit".contentEquals(edit.getText()));
		edit.performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ProfileEditActivity.class.getName(), intent.getComponent().getClassName());
		ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
		// The form's binding is taken from the first child of the editor's content view.
		EditBinding form = DataBindingUtil.getBinding(((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0));
		// Waits until the form is filled from the service before typing over it.
		StandIn.waitFor(() -> "Me".equals(form.titleEdit.getText().toString()));
		form.titleEdit.setText("Me Myself");
		form.noteEdit.setText("Writes tests");
		form.updateButton.performClick();
		// The editor finishes after a successful update, and only then are the service's name and
		// description checked.
		StandIn.waitFor(editor::isFinishing);
		assertEquals("Me Myself", me.name);
		assertEquals("Writes tests", me.description);
	}

	@Test
	public void theAccountMenuSwitchesAccountsAndThePromptOpensAUser() {
		StandInService.User other = service.addUser("other");
		// Signing in "other" and then "me" stores two accounts with "me" as the current one.
		StandIn.signIn(service, other);
		StandIn.signIn(service, me);
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(R.id.buttonMenuAccount).performClick();
		// Choosing "@other" in the account menu switches the session's user id.
		StandIn.choose("@other");
		assertEquals(other.id, ((SobaChaApplication) main.getApplication()).getSessionManager().getUserId());

		main.findViewById(R.id.buttonMenuUser).performClick();
		Intent prompt = shadowOf(main).getNextStartedActivity();
		// Binding is prepared before the wrapper is built so that its bind reaches a created
		// overlay service.
		StandIn.bindOverlayService();
		DialogWrapperActivity wrapper = Robolectric.buildActivity(DialogWrapperActivity.class, prompt).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((AutoCompleteTextView) dialog.findViewById(R.id.editTextScreenNameDialog)).setText("alice");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(wrapper::isFinishing);
		Intent user = shadowOf(wrapper).getNextStartedActivity();
		// The wrapper finishes by starting alice's user page, carrying her id.
		assertEquals(alice.id, user.getLongExtra("user_id", 0));

		// A page opened without a user id, and no saved state, opens, finds no user and says so.
		// Both its loads, the user and the user's tweets, fail; the test waits for both toasts so
		// that neither reaches the next test.
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		UserPageActivity empty = Robolectric.buildActivity(UserPageActivity.class, new Intent().putExtra("screen_name", "nobody")).setup().get();
		StandIn.waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(0, ((TextView) empty.findViewById(R.id.textViewProfileUserName)).length());
	}
}
