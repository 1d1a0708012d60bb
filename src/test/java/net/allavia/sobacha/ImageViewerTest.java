package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import net.allavia.matecha.R;
import net.allavia.sobacha.view.activity.ImageViewerActivity;
import net.allavia.sobacha.view.activity.UserPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
	private static final String BASE = "http://127.0.0.1:" + StandInService.PORT;
	private StandInService service;
	private StandInService.User me;

	/** The media store: keeps what is inserted and lets it be written to a file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the test can read what the activity inserted and wrote; the values stay set
		 * between tests.
		 */
		static ContentValues inserted;
		static File written;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			// Returns a row URI that the later calls from the viewer refer to.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Every open writes to the same cache file whatever the URI, so the file's size shows
			// whether image bytes were written.
			written = new File(getContext().getCacheDir(), "saved.png");
			return ParcelFileDescriptor.open(written, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one row updated without storing anything.
			return 1;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		me = service.addUser("me");
		StandIn.signIn(service, me);
	}

	private ImageViewerActivity open(String... urls) {
		// The viewer takes its URLs as a string-array extra, together with a screen name.
		Intent intent = new Intent().putExtra("image_urls", urls).putExtra("screen_name", "me");
		return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
	}

	/**
	 * Returns the viewer's bitmap once the zoom view holds a FastBitmapDrawable, or null until
	 * then.
	 */
	private static Bitmap shown(ImageViewerActivity viewer) {
		ImageViewTouch image = viewer.findViewById(R.id.imageViewPhotoViewer);
		return image.getDrawable() instanceof it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable
				? ((it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	@Test
	public void iconsShowInTheHomeList() {
		// Following oneself puts one's own tweet on the home timeline.
		me.following.add(me.id);
		service.addTweet(me, "with my icon");
		net.allavia.sobacha.view.activity.MainActivity main = Robolectric.buildActivity(net.allavia.sobacha.view.activity.MainActivity.class).setup().get();
		net.allavia.sobacha.adapter.TweetAdapter home = main.createAdapter(net.allavia.sobacha.ui.type.TimelineType.HOME);
		StandIn.waitFor(() -> home.getCount() == 1);
		android.widget.ImageView icon = home.getView(0, null, new android.widget.ListView(main)).findViewById(R.id.statusItemAvatar);
		// The 4 by 2 placeholder the service serves, cut to a circle.
		StandIn.waitFor(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 4);
	}

	@Test
	public void theProfileIconOpensTheViewer() {
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, new Intent().putExtra("user_id", me.id)).setup().get();
		// Waits until the profile has loaded before tapping the icon.
		StandIn.waitFor(() -> ((TextView) page.findViewById(R.id.textViewProfileUserName)).length() > 0);
		page.findViewById(R.id.imageViewProfileIcon).performClick();
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringArrayExtra("image_urls")[0].contains("/profile_images/" + me.id));
	}

	@Test
	public void picturesPageAndTurn() {
		// The served images are 4 by 2; rotating right swaps them to 2 wide and 4 high.
		ImageViewerActivity viewer = open(BASE + "/media/1.png", BASE + "/media/2.png");
		TextView position = viewer.findViewById(R.id.textViewViewerPosition);
		assertEquals("1 / 2", position.getText().toString());
		StandIn.waitFor(() -> shown(viewer) != null);
		assertEquals(4, shown(viewer).getWidth());
		viewer.findViewById(R.id.buttonRotateRight).performClick();
		assertEquals(2, shown(viewer).getWidth());
		assertEquals(4, shown(viewer).getHeight());
		((ViewPager) viewer.findViewById(R.id.viewPagerImageViewer)).setCurrentItem(1, false);
		// The position label follows the pager's page.
		assertEquals("2 / 2", position.getText().toString());
	}

	/** Sends one finger's touch of the given action to the view at its own point, at the given time. */
	private static void touch(android.view.View view, long time, int action, float x, float y) {
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, y, 0));
	}

	@Test
	public void aDoubleTapZoomsInAndADragThenMovesThePictureNotThePage() {
		ImageViewerActivity viewer = open(BASE + "/media/1.png", BASE + "/media/2.png");
		StandIn.waitFor(() -> shown(viewer) != null);
		ImageViewTouch image = viewer.findViewById(R.id.imageViewPhotoViewer);
		// Both taps land at the centre of the image view.
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		long time = android.os.SystemClock.uptimeMillis();
		// Two down-up pairs 100 ms apart, each held for 50 ms, form a double tap; idling the
		// looper afterwards lets the zoom finish.
		for (long at : new long[]{time, time + 100}) {
			touch(image, at, android.view.MotionEvent.ACTION_DOWN, x, y);
			touch(image, at + 50, android.view.MotionEvent.ACTION_UP, x, y);
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertTrue(image.getScale() > 1f);

		// The drag goes to the window's root so the pager gets the chance to intercept it, with
		// coordinates shifted by the image's position in the window.
		android.view.View root = viewer.getWindow().getDecorView();
		int[] at = new int[2];
		image.getLocationInWindow(at);
		time = android.os.SystemClock.uptimeMillis();
		touch(root, time, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
		// Ten moves of 30 px to the left over 200 ms, 300 px in all.
		for (int step = 1; step <= 10; step++) {
			touch(root, time + step * 20, android.view.MotionEvent.ACTION_MOVE, at[0] + x - step * 30, at[1] + y);
		}
		touch(root, time + 220, android.view.MotionEvent.ACTION_UP, at[0] + x - 300, at[1] + y);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// The pager stays on page 0 because the zoomed image took the drag.
		assertEquals(0, ((ViewPager) viewer.findViewById(R.id.viewPagerImageViewer)).getCurrentItem());
	}

	@Test
	public void saveWritesToThePicturesOfTheMediaStoreAndSaysSo() throws IOException {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ImageViewerActivity viewer = open(BASE + "/media/3.png");
		viewer.findViewById(R.id.buttonImageDownload).performClick();
		// The storage permission is asked first; granted, the picture is saved.
		String[] asked = shadowOf(viewer).getLastRequestedPermission().requestedPermissions;
		// The grant is delivered by hand through the result callback.
		viewer.onRequestPermissionsResult(1, asked, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
		StandIn.waitFor(() -> viewer.getString(R.string.downloaded).equals(ShadowToast.getTextOfLatestToast()));
		// The insert places the file under Pictures/SobaCha and uses the URL's last segment as its
		// display name.
		assertEquals("Pictures/SobaCha", MediaStoreProvider.inserted.getAsString("relative_path"));
		assertEquals("3.png", MediaStoreProvider.inserted.getAsString("_display_name"));
		assertTrue(MediaStoreProvider.written.length() > 0);
	}

	@Test
	public void aPictureThatFailsToLoadSaysSo() {
		// A path the service has no image for.
		ImageViewerActivity viewer = open(BASE + "/nothing/here.png");
		StandIn.waitFor(() -> viewer.getString(R.string.failed_to_load_an_image).equals(ShadowToast.getTextOfLatestToast()));
	}
}
