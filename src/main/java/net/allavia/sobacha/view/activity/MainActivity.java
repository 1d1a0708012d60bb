package net.allavia.sobacha.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.stream.Refreshable;
import net.allavia.sobacha.stream.StreamSessionManager;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.navigation.StartupRouter;

/**
 * The launcher: after the startup routing, the main screen's tabs. The tabs' lists come from its
 * pager, and once the home timeline has loaded the session's stream manager is bound to them.
 */
public class MainActivity extends PostCardActivity implements TimelineAdapterFactory, Refreshable {
	private static final String TAG = "mainFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SobaChaApplication app = (SobaChaApplication) getApplication();
		if (new StartupRouter().routeOnStartup(this, app.getLastUserId())) return;
		// The router may have chosen the account just now.
		app.applyLoadMode(LoadMode.LOAD_ONCE);

		Bundle args = new Bundle();
		args.putInt("activity", ScreenType.MAIN.ordinal());
		Fragment fragment = new TabbedPagerFragment();
		fragment.setArguments(args);
		showFragment(fragment, TAG, R.id.frameLayoutFragmentParent);
	}

	@Override
	public TweetAdapter createAdapter(TimelineType type) {
		return ((TabbedPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG)).createAdapter(type);
	}

	@Override
	public void refresh() {
		SobaChaApplication app = (SobaChaApplication) getApplication();
		Account session = app.getSessionManager();
		if (session.getStreamManager() == null) {
			session.setStreamManager(new StreamSessionManager(this, session, app.getNotifier()));
		}
		session.getStreamManager().bindLists(this);
		session.startStreams();
	}
}
