package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.viewpager.widget.ViewPager;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.DirectMessageConversationActivity;
import net.allavia.sobacha.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {
	private StandInService service;
	private StandInService.User me, alice, bob;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		me = service.addUser("me");
		alice = service.addUser("alice");
		bob = service.addUser("bob");
		service.addMessage(alice, me, "hi me");
		service.addMessage(me, alice, "hi alice");
		service.addMessage(bob, me, "hey, it's bob");
		StandIn.signIn(service, me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Collects each row's direct-message text in adapter order; every row must carry a direct
	 * message.
	 */
	private static List<String> texts(TweetAdapter adapter) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(adapter.getItem(i).getDirectMessage().getText());
		}
		return texts;
	}

	private DirectMessageConversationActivity openAlice() {
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
		TweetAdapter list = main.createAdapter(TimelineType.DIRECT_MESSAGE);
		StandIn.waitFor(() -> list.getCount() == 2);
		// One row per conversation, newest first: bob's message, then the latest of alice's two.
		assertEquals(List.of("hey, it's bob", "hi alice"), texts(list));
		list.getView(1, null, new ListView(main)).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The conversation activity is started with the other user's id.
		assertEquals(alice.id, intent.getLongExtra("user_id", 0));
		return Robolectric.buildActivity(DirectMessageConversationActivity.class, intent).setup().get();
	}

	private static TweetAdapter conversation(DirectMessageConversationActivity activity) {
		// The conversation activity's first fragment is the pager that holds the conversation
		// timeline.
		return ((TabbedPagerFragment) activity.getSupportFragmentManager().getFragments().get(0)).createAdapter(TimelineType.DM_CONVERSATION);
	}

	@Test
	public void theListOpensAConversationWhereAMessageIsSent() {
		DirectMessageConversationActivity chat = openAlice();
		TweetAdapter messages = conversation(chat);
		StandIn.waitFor(() -> messages.getCount() == 2);
		// Within a conversation, messages run oldest first and include both directions.
		assertEquals(List.of("hi me", "hi alice"), texts(messages));

		((EditText) chat.findViewById(R.id.editTextTweet)).setText("how are you?");
		chat.findViewById(R.id.buttonPost).performClick();
		StandIn.waitFor(() -> messages.getCount() == 3);
		assertEquals("how are you?", texts(messages).get(2));
		// The message reached the service addressed to alice.
		assertTrue(service.messages.values().stream().anyMatch(m -> m.recipientId == alice.id && m.text.equals("how are you?")));
	}

	@Test
	public void withConfirmPostDecliningSendsNothingAndDeletingRemovesAMessage() {
		SettingsStore.putValue(main, PreferenceKey.CONFIRM_POST, true);
		DirectMessageConversationActivity chat = openAlice();
		TweetAdapter messages = conversation(chat);
		StandIn.waitFor(() -> messages.getCount() == 2);
		((EditText) chat.findViewById(R.id.editTextTweet)).setText("never sent");
		chat.findViewById(R.id.buttonPost).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIn.waitFor(() -> chat.findViewById(R.id.buttonPost).isEnabled());
		// Still three messages in the service, so declining sent nothing.
		assertEquals(3, service.messages.size());

		// Opening the first message's card and its detail action, then confirming, deletes it from
		// both the list and the service.
		messages.getView(0, null, new ListView(chat)).performClick();
		chat.findViewById(R.id.buttonDetail).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> messages.getCount() == 1);
		assertEquals(List.of("hi alice"), texts(messages));
		assertEquals(2, service.messages.size());
	}

	@Test
	public void aMessagesImageIsFetchedWithTheAccountsCredentials() {
		StandInService.Message withImage = service.addMessage(alice, me, "look");
		// The image URL uses the same media id, 77, and the loader's callback sets the flag the
		// test polls.
		withImage.media = 77;
		ImageView view = new ImageView(main);
		String url = "http://127.0.0.1:" + StandInService.PORT + "/dm/77.png";
		view.setTag(url);
		AtomicBoolean loaded = new AtomicBoolean();
		((SobaChaApplication) main.getApplication()).getIconLoader().displayWithCallback(view, new MediaItem(url), false, false, loaded::set);
		StandIn.waitFor(loaded::get);
	}
}
