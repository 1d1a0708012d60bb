package net.allavia.sobacha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.user.UserInfo;

import org.robolectric.RuntimeEnvironment;

import stub.StandInService;

/** The stand-in service, emptied for each test, and what tests need to wait on the app. */
final class StandIn {
	private StandIn() {
	}

	static StandInService fresh() throws IOException {
		StandInService service = StandInService.start();
		service.reset();
		return service;
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Taps the screen at the middle of the view, as a finger does: the window decides which view takes it. */
	static void tap(android.app.Activity activity, android.view.View view) {
		press(activity, view, 0);
	}

	/** Touches the screen at the middle of the view and lifts the finger after the given time. */
	static void press(android.app.Activity activity, android.view.View view, long millis) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		android.view.View root = activity.getWindow().getDecorView();
		long now = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + millis + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item of the open menu (a popup, or a dialog list) whose title starts with the text. */
	static void choose(String title) {
		android.widget.ListPopupWindow popup = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
		android.widget.ListView list = popup != null && popup.isShowing()
				? popup.getListView() : org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((net.allavia.sobacha.menu.MenuItem) list.getAdapter().getItem(i)).getTitle().startsWith(title)) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Makes binding to the overlay service reach a created one, as Android does. */
	static net.allavia.sobacha.view.activity.OverlayPostCardService bindOverlayService() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		net.allavia.sobacha.view.activity.OverlayPostCardService service =
				org.robolectric.Robolectric.buildService(net.allavia.sobacha.view.activity.OverlayPostCardService.class).create().get();
		android.content.Intent intent = new android.content.Intent(app, net.allavia.sobacha.view.activity.OverlayPostCardService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		return service;
	}

	/** Signs the user in as a stored account, the chosen one, with its session loaded. */
	static SobaChaApplication signIn(StandInService service, StandInService.User user) {
		Context context = RuntimeEnvironment.getApplication();
		String token = service.tokenFor(user);
		AccountDao dao = new AccountDao(context);
		dao.open();
		dao.saveAccount(new UserInfo(user.id, user.screenName, user.name, "http://127.0.0.1:" + StandInService.PORT + "/profile_images/" + user.id + "/icon_normal.png", token, token + "-secret"));
		dao.close();
		SettingsStore.putValue(context, PreferenceKey.LAST_USER_ID, user.id);
		return (SobaChaApplication) context;
	}
}
