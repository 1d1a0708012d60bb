/*
 * Starts the app as a user does: the manifest's launcher under Robolectric, against the stand-in
 * service (StandInService), which holds a few users with tweets. With no account yet the app opens
 * its accounts screen and sign-in; this runner authorizes the sign-in in the browser's place, then
 * prints what each screen shows and saves a screenshot of the main screen to target/screen.png.
 * Run it with the README's start command; it is not one of the tests.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import net.allavia.sobacha.view.activity.AccountsActivity;
import net.allavia.sobacha.view.activity.LoginActivity;
import net.allavia.sobacha.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInService service = StandInService.start();
		String[] names = {"alice", "bob", "carol"};
		for (int i = 0; i < 9; i++) {
			StandInService.User author = service.user(names[i % 3]) != null ? service.user(names[i % 3]) : service.addUser(names[i % 3]);
			service.addTweet(author, "Tweet number " + (i + 1) + " from @" + author.screenName + " #sobacha");
		}

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("The app's start opened " + next.getComponent().getShortClassName());
		Activity accounts = Robolectric.buildActivity(AccountsActivity.class, next).setup().get();
		show(accounts);
		next = shadowOf(accounts).getNextStartedActivity();
		System.out.println("With no account it opened " + next.getComponent().getShortClassName());

		// LoginActivity is single-task, so the callback comes back to the same instance.
		org.robolectric.android.controller.ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, next).setup();
		Activity login = controller.get();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		String authorization = shadowOf(login).getNextStartedActivity().getStringExtra("url");
		System.out.println("Signing in at " + authorization);
		HttpURLConnection approve = (HttpURLConnection) new URL(authorization).openConnection();
		approve.setInstanceFollowRedirects(false);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(approve.getHeaderField("Location"))));
		waitFor(login::isFinishing);
		System.out.println("Signed in; the app opened " + shadowOf(login).getNextStartedActivity().getComponent().getShortClassName());
		for (StandInService.User user : service.users.values()) {
			if (user.screenName.startsWith("user")) {
				for (String name : names) {
					user.following.add(service.user(name).id);
				}
			}
		}

		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((android.widget.ListView) home.findViewById(net.allavia.matecha.R.id.listView)) != null
				&& ((android.widget.ListView) home.findViewById(net.allavia.matecha.R.id.listView)).getCount() > 0);
		View root = home.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		show(home);
		Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved a screenshot of the main screen to target/screen.png");
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
