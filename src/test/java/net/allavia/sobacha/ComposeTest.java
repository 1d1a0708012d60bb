package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.allavia.matecha.R;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.util.StoragePaths;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
	private StandInService service;
	private StandInService.User me, alice;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		me = service.addUser("me");
		alice = service.addUser("alice");
		me.following.add(alice.id);
		service.addTweet(alice, "hello from alice #sobacha");
		StandIn.signIn(service, me);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		StandIn.waitFor(() -> main.createAdapter(TimelineType.HOME).getCount() == 1);
	}

	/**
	 * Scans every stored tweet and keeps the last match in the map's iteration order; returns null
	 * when the user has posted nothing.
	 */
	private StandInService.Tweet lastTweetOf(StandInService.User user) {
		StandInService.Tweet last = null;
		for (StandInService.Tweet tweet : service.tweets.values()) {
			if (tweet.userId == user.id) {
				last = tweet;
			}
		}
		return last;
	}

	/**
	 * Sets the compose text and clicks Post without waiting for the send to finish.
	 */
	private void post(String text) {
		((EditText) main.findViewById(R.id.editTextTweet)).setText(text);
		main.findViewById(R.id.buttonPost).performClick();
	}

	@Test
	public void postsTextWithItsRemainingCountAndEmptiesTheCard() {
		EditText editText = main.findViewById(R.id.editTextTweet);
		editText.setText("hello world");
		// The counter shows what remains: 269 after 11 characters, so the limit it counts from is
		// 280.
		assertEquals("269", ((TextView) main.findViewById(R.id.textViewCharCount)).getText().toString());
		main.findViewById(R.id.buttonPost).performClick();
		// Posting runs asynchronously, so wait until the service holds the tweet and the field has
		// been emptied.
		StandIn.waitFor(() -> lastTweetOf(me) != null && editText.length() == 0);
		assertEquals("hello world", lastTweetOf(me).text);
		((TabbedPagerFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment")).getPageFragment(0).refresh(RefreshDirection.DOWN);
		// After the downward refresh above, home has two items with the new post on top, newest
		// first.
		StandIn.waitFor(() -> main.createAdapter(TimelineType.HOME).getCount() == 2);
		assertEquals("hello world", main.createAdapter(TimelineType.HOME).getItem(0).getStatus().getText());

		// An empty text goes to the service as it is, which refuses it; the button comes back.
		main.findViewById(R.id.buttonPost).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.buttonPost).isEnabled());
		// The refused post leaves the user's last tweet in the service unchanged.
		assertEquals("hello world", lastTweetOf(me).text);
	}

	@Test
	public void confirmPostAsksFirstAndDecliningSendsNothing() {
		// With CONFIRM_POST on, Post opens a dialog first; the negative button re-enables Post
		// without sending anything.
		SettingsStore.putValue(main, PreferenceKey.CONFIRM_POST, true);
		post("asked first");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.buttonPost).isEnabled());
		assertEquals(null, lastTweetOf(me));

		// The text is still in the field after declining, so pressing Post again and confirming
		// sends it.
		main.findViewById(R.id.buttonPost).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> lastTweetOf(me) != null);
		assertEquals("asked first", lastTweetOf(me).text);
	}

	@Test
	public void repliesAndQuotesFromTheStatusCardByTapsOnScreen() {
		TweetItem tweet = main.createAdapter(TimelineType.HOME).getItem(0);
		android.widget.ListView list = main.findViewById(R.id.listView);
		EditText editText = main.findViewById(R.id.editTextTweet);
		// With the card open, the compose field and Post stay on screen and take the taps.
		StandIn.tap(main, list.getChildAt(0));
		// Reply on the open card fills the field with the author's mention and a trailing space.
		StandIn.tap(main, main.findViewById(R.id.buttonReply));
		assertEquals("@alice ", editText.getText().toString());
		StandIn.tap(main, editText);
		assertTrue(editText.hasFocus());
		editText.append("hi");
		StandIn.tap(main, main.findViewById(R.id.buttonPost));
		StandIn.waitFor(() -> lastTweetOf(me) != null);
		assertEquals("@alice hi", lastTweetOf(me).text);
		// The post is sent as a reply to the tapped tweet.
		assertEquals(tweet.getStatus().getId(), lastTweetOf(me).inReplyTo);
		StandIn.waitFor(() -> editText.length() == 0);

		StandIn.tap(main, list.getChildAt(0));
		// Holding Retweet for 1000 ms prepares a quote, and the quoted tweet's text appears in the
		// post-info line.
		StandIn.press(main, main.findViewById(R.id.buttonRetweet), 1000);
		TextView quoteLine = main.findViewById(R.id.textViewPostInfo);
		assertEquals(View.VISIBLE, quoteLine.getVisibility());
		assertTrue(quoteLine.getText().toString().contains("hello from alice"));
		StandIn.tap(main, editText);
		editText.append("quoting");
		StandIn.tap(main, main.findViewById(R.id.buttonPost));
		StandIn.waitFor(() -> lastTweetOf(me).text.equals("quoting"));
		// The quote goes to the service as the tweet's status URL, built from the author's screen
		// name and the tweet id, and is not added to the text.
		assertEquals("https://twitter.com/alice/status/" + tweet.getStatus().getId(), lastTweetOf(me).quotedUrl);
	}

	@Test
	public void quotingARetweetQuotesTheTweetItRetweets() {
		StandInService.User bob = service.addUser("bob");
		me.following.add(bob.id);
		StandInService.Tweet original = lastTweetOf(alice);
		// bob's tweet is marked as a retweet of alice's and carries the usual RT prefix in its
		// text.
		service.addTweet(bob, "RT @alice: " + original.text).retweetOf = original.id;
		((TabbedPagerFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment")).getPageFragment(0).refresh(RefreshDirection.DOWN);
		// After the downward refresh above, home has two items with bob's retweet on top.
		StandIn.waitFor(() -> main.createAdapter(TimelineType.HOME).getCount() == 2);
		StandIn.tap(main, ((android.widget.ListView) main.findViewById(R.id.listView)).getChildAt(0));
		StandIn.press(main, main.findViewById(R.id.buttonRetweet), 1000);
		// Quoting the retweet shows alice's original as mention plus text, not bob's RT text.
		assertEquals("@alice hello from alice #sobacha", ((TextView) main.findViewById(R.id.textViewPostInfo)).getText().toString());
	}

	@Test
	public void attachesAnImageFromTheGalleryAndUploadsIt() throws Exception {
		// Photo menu, then gallery: storage permission is asked first, and the grant is delivered
		// by hand through the result callback before the picker is started.
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(R.id.buttonMenuPhoto).performClick();
		StandIn.choose(main.getString(R.string.pick_an_image_from_gallery));
		String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// Writes two 40 by 30 PNGs into the cache and returns each one as a picker result, so two
		// images are attached.
		for (String name : new String[]{"one.png", "two.png"}) {
			File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			try (FileOutputStream out = new FileOutputStream(image)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		}
		post("with pictures");
		StandIn.waitFor(() -> lastTweetOf(me) != null);
		// Both attachments reached the service with the tweet.
		assertEquals(2, lastTweetOf(me).media.size());
		// AUTO_RESIZE resized both before the upload.
		assertTrue(new File(new StoragePaths().getCacheDirectory(main), "resize_1.png").exists());

		// A JPEG that can't be read is not attached; one deleted before the post fails it, and says so.
		StandIn.waitFor(() -> ((EditText) main.findViewById(R.id.editTextTweet)).length() == 0);
		// missing.jpg is never created, so it cannot be read.
		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg");
		shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		SettingsStore.putValue(main, PreferenceKey.AUTO_RESIZE, 0);
		File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "one.png");
		shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		// One attachment: the unreadable file added none, and nothing is left from the earlier
		// post.
		assertEquals(1, ((android.widget.LinearLayout) main.findViewById(R.id.linearLayoutUploadImageArray)).getChildCount());
		// Deleting the attached file before posting makes the upload fail; a toast reports the
		// failure and Post is enabled again.
		assertTrue(gone.delete());
		post("never sent");
		StandIn.waitFor(() -> main.getString(R.string.failed_to_upload_image).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		StandIn.waitFor(() -> main.findViewById(R.id.buttonPost).isEnabled());
		// No new tweet reached the service.
		assertEquals("with pictures", lastTweetOf(me).text);
	}

	@Test
	public void theTextMenuOfAHashtagPostsOrSearchesWithIt() {
		TweetItem tweet = main.createAdapter(TimelineType.HOME).getItem(0);
		// The test treats the first clickable span of "hello from alice #sobacha" as the hashtag
		// link.
		ClickableSpan[] links = tweet.getSpannedText().getSpans(0, tweet.getSpannedText().length(), ClickableSpan.class);
		View anchor = main.findViewById(R.id.editTextTweet);
		links[0].onClick(anchor);
		StandIn.choose("Post with");
		// "Post with" puts the tag into the compose field with a leading space.
		assertEquals(" #sobacha", ((EditText) anchor).getText().toString());
		links[0].onClick(anchor);
		StandIn.choose("Search");
		// "Search" opens SearchActivity with the tag as its query extra.
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("#sobacha", search.getStringExtra("query"));
	}

	@Test
	public void theCameraWritesIntoTheMediaStoreItsPhotoIsAttachedAndItsExifRotationRead() throws Exception {
		// The permission is granted in advance, so the capture intent is the next activity started
		// once "take a photo" is chosen.
		shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(R.id.buttonMenuPhoto).performClick();
		StandIn.choose(main.getString(R.string.take_a_photo));
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri photo = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The app is recreated while the camera is in front.
		controller.recreate();
		// The output URI was read before recreation; the recreated activity must still handle the
		// camera result.
		main = controller.get();

		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A rotate-90 EXIF orientation on a small JPEG checks that CameraHelper reads it back as
		// 90 degrees.
		android.media.ExifInterface exif = new android.media.ExifInterface(jpeg.getPath());
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		assertEquals(90, new net.allavia.sobacha.image.CameraHelper().getRotationDegree(main, Uri.fromFile(jpeg)));

		// Content-resolver reads of the camera's output URI are served from that JPEG; each read
		// opens a new stream.
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(photo, () -> {
			try {
				return new java.io.FileInputStream(jpeg);
			} catch (java.io.FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		// The camera result carries no data intent, so the recreated activity has to attach the
		// photo from the URI it passed, which shows as one item in the image row.
		shadowOf(main).receiveResult(capture, MainActivity.RESULT_OK, null);
		StandIn.waitFor(() -> ((android.widget.LinearLayout) main.findViewById(R.id.linearLayoutUploadImageArray)).getChildCount() == 1);
	}

	@Test
	public void theDraftIsKeptAcrossRotation() {
		((EditText) main.findViewById(R.id.editTextTweet)).setText("half written");
		// Recreation, as on rotation, must keep the draft text, a labelled and enabled Post
		// button, and the status card.
		controller.recreate();
		assertEquals("half written", ((EditText) controller.get().findViewById(R.id.editTextTweet)).getText().toString());
		assertFalse(((Button) controller.get().findViewById(R.id.buttonPost)).getText().length() == 0);
		assertNotNull(controller.get().getStatusCard());
		assertTrue(controller.get().findViewById(R.id.buttonPost).isEnabled());
	}
}
