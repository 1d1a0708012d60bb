/*
 * Tests the ways in beyond MainActivity's own screen: ShareActivity with shared text, a tweet link
 * or an image; OverlayPostCardService, whose floating card and notification are read from the
 * window and notification manager shadows; and StreamSessionManager pushing new tweets into the
 * lists. setUp signs in "me", who follows alice. The helpers build plain-text ACTION_SEND intents,
 * list the views attached to a window manager, and find a user's latest tweet in the service.
 * onStartCommand is called by hand with intents captured from the shadows, so each start or stop
 * of the overlay happens exactly where a test asks.
 */
package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.stream.StreamSessionManager;
import net.allavia.sobacha.timeline.item.TweetTextFormatter;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.AccountsActivity;
import net.allavia.sobacha.view.activity.ConversationActivity;
import net.allavia.sobacha.view.activity.DialogWrapperActivity;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.OverlayPostCardService;
import net.allavia.sobacha.view.activity.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class ShareOverlayStreamTest {
	private StandInService service;
	private StandInService.User me, alice;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		me = service.addUser("me");
		alice = service.addUser("alice");
		me.following.add(alice.id);
		StandIn.signIn(service, me);
	}

	/**
	 * Only text/plain with EXTRA_TEXT is set; tests add a subject or other extras as needed.
	 */
	private static Intent share(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	private static java.util.List<View> windows(WindowManager windows) {
		return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
	}

	/**
	 * Keeps the last match in the tweets' iteration order, or null when the user has none.
	 */
	private StandInService.Tweet lastTweetOf(StandInService.User user) {
		return service.tweets.values().stream().filter(t -> t.userId == user.id).reduce((a, b) -> b).orElse(null);
	}

	@Test
	public void aSharedTextIsComposedAndPosted() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				share("worth reading").putExtra(Intent.EXTRA_SUBJECT, "An article")).setup().get();
		EditText text = share.findViewById(R.id.editTextTweet);
		// The subject and the text are joined with one space into the compose box.
		assertEquals("An article worth reading", text.getText().toString());
		share.findViewById(R.id.buttonPost).performClick();
		StandIn.waitFor(() -> lastTweetOf(me) != null);
		assertEquals("An article worth reading", lastTweetOf(me).text);
	}

	@Test
	public void aSharedTweetUrlOpensItsConversationAndASharedImageIsAttached() throws Exception {
		// A status link does not compose: it opens ConversationActivity for that id and finishes.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, share("https://twitter.com/alice/status/123")).setup().get();
		Intent conversation = shadowOf(share).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		// The id 123 from the link's last path part arrives as the long extra "status_id".
		assertEquals(123, conversation.getLongExtra("status_id", 0));
		assertTrue(share.isFinishing());

		// A real 20 by 10 PNG is written to the cache so the attachment has an image to decode.
		File image = new File(app.getCacheDir(), "shared.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent withImage = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		ShareActivity attach = Robolectric.buildActivity(ShareActivity.class, withImage).setup().get();
		// The share asks for WRITE_EXTERNAL_STORAGE first; the image is attached only once the
		// grant is delivered.
		String[] asked = shadowOf(attach).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		// Request code 1 is passed with a grant, and one thumbnail then appears in the upload row.
		attach.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(1, ((LinearLayout) attach.findViewById(R.id.linearLayoutUploadImageArray)).getChildCount());
	}

	@Test
	public void theOverlayCardPostsAfterTheConfirmAndStopsFromItsNotification() throws Exception {
		// Overlays are allowed and CONFIRM_POST is on, so posting from the card must go through a
		// confirm dialog.
		ShadowSettings.setCanDrawOverlays(true);
		SettingsStore.putValue(app, PreferenceKey.CONFIRM_POST, true);
		// This link makes ShareActivity start the overlay service instead of composing itself.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, share("https://tweetdeck.twitter.com/")).setup().get();
		Intent start = shadowOf(share).getNextStartedService();
		assertEquals(OverlayPostCardService.class.getName(), start.getComponent().getClassName());

		OverlayPostCardService overlay = StandIn.bindOverlayService();
		overlay.onStartCommand(start, 0, 1);
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The card is found by id among all views added to the window manager.
		View card = windows(windows).stream().filter(v -> v.getId() == R.id.cardPost).findFirst().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the tap_to_exit text; its content intent is used below to stop
		// the service.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(R.string.tap_to_exit), notification.extras.getString(Notification.EXTRA_TEXT));

		((EditText) card.findViewById(R.id.editTextTweet)).setText("from the overlay");
		card.findViewById(R.id.buttonPost).performClick();
		// The service cannot show a dialog itself, so it starts DialogWrapperActivity to confirm.
		Intent confirm = shadowOf(overlay).getNextStartedActivity();
		assertEquals(DialogWrapperActivity.class.getName(), confirm.getComponent().getClassName());
		Robolectric.buildActivity(DialogWrapperActivity.class, confirm).setup();
		// The tweet is posted only after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> lastTweetOf(me) != null);
		assertEquals("from the overlay", lastTweetOf(me).text);

		// The card's account menu opens through DialogWrapperActivity.
		card.findViewById(R.id.buttonMenuAccount).performClick();
		Intent menu = shadowOf(overlay).getNextStartedActivity();
		// The wrapper's "dialog_type" extra is 2 for the account menu.
		assertEquals(2, menu.getIntExtra("dialog_type", 0));
		DialogWrapperActivity wrapper = Robolectric.buildActivity(DialogWrapperActivity.class, menu).setup().get();
		StandIn.choose(app.getString(R.string.account_setting));
		assertEquals(AccountsActivity.class.getName(), shadowOf(wrapper).getNextStartedActivity().getComponent().getClassName());

		// The notification's saved intent is sent back to onStartCommand, as a tap would; it
		// removes the card, cancels notification 1 and stops the service.
		Intent stop = shadowOf(notification.contentIntent).getSavedIntent();
		overlay.onStartCommand(stop, 0, 2);
		assertTrue(windows(windows).stream().noneMatch(v -> v.getId() == R.id.cardPost));
		assertEquals(null, shadowOf(notifications).getNotification(1));
		assertTrue(shadowOf(overlay).isStoppedBySelf());
	}

	@Test
	public void withoutTheOverlayPermissionTheServiceOpensItsSettingsAndStops() {
		ShadowSettings.setCanDrawOverlays(false);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, share("https://tweetdeck.twitter.com/")).setup().get();
		OverlayPostCardService overlay = StandIn.bindOverlayService();
		overlay.onStartCommand(shadowOf(share).getNextStartedService(), 0, 1);
		// Without the overlay permission the service opens the permission settings and stops
		// itself.
		Intent settings = shadowOf(overlay).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertTrue(shadowOf(overlay).isStoppedBySelf());
	}

	@Test
	public void streamEventsReachTheirListsAndRaiseTheOverlayNotice() {
		ShadowSettings.setCanDrawOverlays(true);
		service.addTweet(alice, "first");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> main.createAdapter(TimelineType.HOME).getCount() == 1);
		StreamSessionManager stream = ((SobaChaApplication) main.getApplication()).getSessionManager().getStreamManager();
		// Streaming does not begin until start is called.
		assertFalse(stream.isStreaming());

		// Frames wait for the clock, so the notice's animation holds it on screen.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		stream.start();
		// Added after start, so it can only arrive through the stream; it mentions "@me", hence it
		// is expected in both MENTION and HOME.
		service.addTweet(alice, "hello @me, streamed");
		StandIn.waitFor(() -> main.createAdapter(TimelineType.MENTION).getCount() > 0
				&& main.createAdapter(TimelineType.HOME).getCount() == 2);
		assertEquals("hello @me, streamed", main.createAdapter(TimelineType.HOME).getItem(0).getStatus().getText());
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The notice appears in its own window view, found by its text view id.
		StandIn.waitFor(() -> windows(windows).stream().anyMatch(v -> v.findViewById(R.id.textViewOverlayNotification) != null));
		TextView notice = windows(windows).stream().filter(v -> v.findViewById(R.id.textViewOverlayNotification) != null)
				.findFirst().get().findViewById(R.id.textViewOverlayNotification);
		assertEquals("Mentioned by @alice", notice.getText().toString());
		stream.stop();
		assertFalse(stream.isStreaming());
	}

	@Test
	public void aPollAfterALikeNoticeBringsOnlyTheNewerTweets() {
		ShadowSettings.setCanDrawOverlays(true);
		service.addTweet(alice, "first");
		service.addTweet(alice, "second");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TweetAdapter home = main.createAdapter(TimelineType.HOME);
		StandIn.waitFor(() -> home.getCount() == 2);
		// A like of the older tweet: its notice row stands on top of home, as the stream puts it.
		Account session = ((SobaChaApplication) main.getApplication()).getSessionManager();
		twitter4j.Status older = home.getItem(1).getStatus();
		// The favorite item built from the older tweet (index 1) is put at position 0.
		home.insert(new TweetTextFormatter(main).createFavoriteItem(session, older, older.getUser()), 0);

		StreamSessionManager stream = session.getStreamManager();
		stream.start();
		service.addTweet(alice, "third");
		// Waits until "third" heads the list.
		StandIn.waitFor(() -> home.getItem(0).getStatus().getText().equals("third"));
		stream.stop();
		// 4 is the favorite row plus first, second and third, so the update does not add the two
		// older tweets again.
		assertEquals(4, home.getCount());
	}
}
