package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.UserListManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class UserListTest {
	private StandInService service;
	private StandInService.User me;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		me = service.addUser("me");
		StandInService.User alice = service.addUser("alice");
		StandInService.User bob = service.addUser("bob");
		// Bob stays out of the list, so his tweet must not appear in the list timeline.
		service.addList(me, "friends", alice);
		service.addTweet(alice, "alice in the list");
		service.addTweet(bob, "bob is not");
		StandIn.signIn(service, me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
		// The spinner is only in the view tree once page 3 is built, so null is checked before its
		// count.
		StandIn.waitFor(() -> main.findViewById(R.id.spinnerUserLists) != null
				&& ((Spinner) main.findViewById(R.id.spinnerUserLists)).getCount() == 1);
	}

	@Test
	public void theListsTabShowsTheChosenListsTweets() {
		main.findViewById(R.id.buttonLoadUserList).performClick();
		TweetAdapter list = main.createAdapter(TimelineType.USER_LIST);
		// Only alice's tweet belongs to the list; bob's is left out, giving one row.
		StandIn.waitFor(() -> list.getCount() == 1);
		assertEquals("alice in the list", list.getItem(0).getStatus().getText());
		// Loading the list also records it as the session's selected list.
		assertTrue(((SobaChaApplication) main.getApplication()).getSessionManager().getSelectedListId() > 0);
	}

	@Test
	public void listsAreCreatedRenamedAndDeletedFromTheManageScreen() {
		main.findViewById(R.id.buttonEditUserLists).performClick();
		// The edit button starts the manage screen by intent; the test captures that intent and
		// builds the activity itself.
		Intent intent = shadowOf(main).getNextStartedActivity();
		UserListManageActivity manage = Robolectric.buildActivity(UserListManageActivity.class, intent).setup().get();
		ListView lists = manage.findViewById(R.id.listViewEditable);
		assertEquals(1, lists.getAdapter().getCount());

		// An empty name goes to the service, which refuses it.
		manage.findViewById(R.id.buttonAddItem).performClick();
		// Confirms the dialog with the name left empty; the service refuses it and a second dialog
		// is then used for a real name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		manage.findViewById(R.id.buttonAddItem).performClick();
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.editTextUserListName)).setText("work");
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> lists.getAdapter().getCount() == 2);
		// The service now holds "friends" and "work".
		assertEquals(2, service.lists.size());

		// A plain click on row 1, the new list, opens the rename dialog.
		lists.performItemClick(null, 1, 1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.editTextUserListName)).setText("jobs");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The service changes first; the row is checked separately because it updates only after
		// the service answers.
		StandIn.waitFor(() -> service.lists.values().stream().anyMatch(l -> l.name.equals("jobs")));
		StandIn.waitFor(() -> ((twitter4j.UserList) lists.getAdapter().getItem(1)).getName().equals("jobs"));

		// The long-click listener is called directly with a null view, opening the delete
		// confirmation for row 1.
		lists.getOnItemLongClickListener().onItemLongClick(lists, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> lists.getAdapter().getCount() == 1);
		assertEquals(1, service.lists.size());

		// The session's lists, which the spinner shows again on return, changed the same way.
		assertEquals(1, ((SobaChaApplication) main.getApplication()).getSessionManager().getUserLists().size());
	}

	@Test
	public void aListIsCreatedBeforeTheSessionHasLoadedItsLists() {
		// An account reload empties the session's lists until they arrive again.
		((SobaChaApplication) main.getApplication()).applyLoadMode(net.allavia.sobacha.core.LoadMode.FORCE_ALL);
		// Built without an intent, straight after the reload has emptied the session's lists.
		UserListManageActivity manage = Robolectric.buildActivity(UserListManageActivity.class).setup().get();
		manage.findViewById(R.id.buttonAddItem).performClick();
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.editTextUserListName)).setText("work");
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView lists = manage.findViewById(R.id.listViewEditable);
		StandIn.waitFor(() -> lists.getAdapter().getCount() == 1);
		// The screen shows only the new list while the service holds two, the list from setUp and
		// "work".
		assertEquals(2, service.lists.size());
	}
}
