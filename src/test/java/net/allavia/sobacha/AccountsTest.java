package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.friends.LegacyDatabaseHelper;
import net.allavia.sobacha.user.UserInfo;
import net.allavia.sobacha.view.activity.AccountsActivity;
import net.allavia.sobacha.view.activity.DatabaseUpgradeActivity;
import net.allavia.sobacha.view.activity.LoginActivity;
import net.allavia.sobacha.view.activity.LoginBrowserActivity;
import net.allavia.sobacha.view.activity.MainActivity;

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
public class AccountsTest {
	private StandInService service;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
	}

	/**
	 * Opens a DAO, reads every stored account and closes it again, so each call sees the current
	 * database; the tests treat index 0 as the first account added.
	 */
	private List<UserInfo> accounts() {
		AccountDao dao = new AccountDao(app);
		dao.open();
		List<UserInfo> accounts = dao.getAccounts();
		dao.close();
		return accounts;
	}

	/** Signs in through LoginActivity, the browser's authorization and the OAuth callback. */
	private void addAccount() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// The login screen starts the browser activity asynchronously, so poll until an activity
		// has been queued.
		StandIn.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(LoginBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// Instead of a browser, the test requests the authorization URL itself; with redirects
		// turned off, the Location header of the service's redirect holds the OAuth callback URI.
		HttpURLConnection authorize = (HttpURLConnection) new URL(browser.getStringExtra("url")).openConnection();
		authorize.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(authorize.getHeaderField("Location"));
		// Hands the callback to the same login activity as a new VIEW intent, as the browser
		// would; the activity then finishes and opens the main screen.
		login.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		StandIn.waitFor(() -> login.get().isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInChooseSwitchAndRemoveAccounts() throws Exception {
		addAccount();
		addAccount();
		List<UserInfo> accounts = accounts();
		// Two sign-ins store two accounts, and the one added last becomes both the last-used user
		// and the session user.
		assertEquals(2, accounts.size());
		SobaChaApplication application = (SobaChaApplication) app;
		long second = accounts.get(1).getUserId();
		assertEquals(second, application.getLastUserId());
		assertEquals(second, application.getSessionManager().getUserId());

		ActivityController<AccountsActivity> screen = Robolectric.buildActivity(AccountsActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.listViewAccounts);
		// Three rows for two accounts: the adapter holds one extra row besides the accounts.
		assertEquals(3, list.getAdapter().getCount());
		long first = accounts.get(0).getUserId();
		// Clicking row 0 makes the first account the last-used one at once; the session user is
		// checked only after the screen is left with back.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals(first, application.getLastUserId());
		screen.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.get().isFinishing());
		assertEquals(first, application.getSessionManager().getUserId());

		screen = Robolectric.buildActivity(AccountsActivity.class).setup();
		list = screen.get().findViewById(R.id.listViewAccounts);
		// A long press on row 1, the second account, asks for confirmation; removal completes in
		// the background, which is why the stored count is polled.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> accounts().size() == 1);
		assertEquals(List.of(first), accounts().stream().map(UserInfo::getUserId).toList());
		// The open list loses the removed row and keeps one account plus the extra row.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void legacyAccountsAreMovedIntoTheAccountsList() {
		StandInService.User user = service.addUser("veteran");
		String token = service.tokenFor(user);
		// Opening and closing the legacy helper creates its database file, so the raw insert below
		// has a table to write to.
		LegacyDatabaseHelper legacy = new LegacyDatabaseHelper(app);
		legacy.open();
		legacy.close();
		android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase(legacy.getDatabaseFileName(), 0, null);
		// The stored screen name differs from the service's, so the refresh at the end of the test
		// can be observed.
		db.execSQL("INSERT INTO accounts (user_id, screen_name, user_name, icon_url, token, token_secret) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[]{user.id, "old_name", user.name, "http://127.0.0.1:" + StandInService.PORT + "/profile_images/" + user.id + "/icon_normal.png", token, token + "-secret"});
		db.close();

		// With a legacy account present, starting the main screen redirects to the upgrade
		// activity, which moves the account and then opens the accounts screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent upgrade = shadowOf(main).getNextStartedActivity();
		assertEquals(DatabaseUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
		DatabaseUpgradeActivity upgrading = Robolectric.buildActivity(DatabaseUpgradeActivity.class, upgrade).setup().get();
		assertNotNull(upgrading);
		Intent next = shadowOf(upgrading).getNextStartedActivity();
		assertEquals(AccountsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(user.id, accounts().get(0).getUserId());
		// The legacy token is kept as the moved account's tag.
		assertEquals(token, accounts().get(0).getTag());

		// The accounts screen lists the moved account and refreshes its name from the service.
		AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class, next).setup().get();
		// Two rows: the moved account and the extra row.
		assertEquals(2, ((ListView) screen.findViewById(R.id.listViewAccounts)).getAdapter().getCount());
		StandIn.waitFor(() -> accounts().get(0).getScreenName().equals("veteran"));
	}
}
