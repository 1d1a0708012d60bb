/*
 * Base for the timeline fragments. It inflates the list layout, binds the list and swipe-refresh
 * views, and registers with the application so that onDataChanged hands it the session and calls
 * loadData. Subclasses call super.onActivityCreated first, then create their adapter and pass it
 * to setupAdapter. startRefreshing and stopRefreshing keep the loading flag that subclasses check
 * to avoid overlapping loads, and the RefreshStopListener callback onRefreshStopped ends the
 * spinner.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.twitter.listener.RefreshStopListener;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.ScreenHelper;

public abstract class TweetListFragment extends Fragment implements
		RefreshStopListener, DataListener {

	/**
	 * Assigned in onActivityCreated and replaced on each onDataChanged; subclasses read it for
	 * every request.
	 */
	protected Account session;
	/**
	 * Created by each subclass in its onActivityCreated; set to null in onDetach.
	 */
	protected TweetAdapter adapter;

	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set to true before a request and false when it stops; subclasses' loadData checks it to skip
	 * a second load.
	 */
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		// The sub layout is used only when rotation is allowed and dual timeline mode is on;
		// otherwise the main layout is used.
		boolean allowRotation = ScreenHelper
				.shouldAllowRotation(getActivity());
		boolean dualTimelineMode = SettingsStore.getBoolean(getActivity(),
				PreferenceKey.DUAL_TIMELINE_MODE);
		return inflater.inflate(
				allowRotation && dualTimelineMode ? R.layout.fragment_sub
						: R.layout.fragment_main, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ListView) getView().findViewById(R.id.listView)).setAdapter(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		adapter = null;
		((SobaChaApplication) getActivity().getApplication())
				.removeAccount(this);
	}

	/**
	 * Null until onActivityCreated binds it.
	 */
	public ListView getListView() {
		return listView;
	}

	/**
	 * The flag is cleared at once, but the spinner change is posted to the view's queue. This lets
	 * the method be called from a loader callback off the UI thread. refreshLayout must already be
	 * bound by onActivityCreated.
	 */
	protected void stopRefreshing() {
		loading = false;
		refreshLayout.post(new Runnable() {
			
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	protected abstract void loadData();

	/**
	 * False until onActivityCreated has bound refreshLayout.
	 */
	public boolean isRefreshEnabled() {
		return refreshLayout != null && refreshLayout.isEnabled();
	}

	public boolean isLoading() {
		return loading;
	}

	public abstract void refresh(RefreshDirection direction);

	public abstract void onPageChanged(int position);

	/**
	 * リストビューに TweetAdapter を適用させます。
	 */
	protected void setupAdapter(TweetAdapter adapter) {
		View buttonClose = getActivity().findViewById(R.id.buttonClose);
		ListView listView = getView().findViewById(R.id.listView);
		// The adapter gets the fragment, the list and the activity's close button before it is set
		// on the list.
		adapter.attach(this, listView, buttonClose);
		listView.setAdapter(adapter);
	}

	protected void setRefreshEnabled(boolean isRefreshEnabled) {
		refreshLayout.setEnabled(isRefreshEnabled);
	}

	public void startRefreshing() {
		// Set synchronously so isLoading turns true at once; the spinner shows later, from the
		// view's queue.
		loading = true;
		refreshLayout.post(new Runnable() {
			
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
	}

	@Override
	public void onRefreshStopped() {
		stopRefreshing();
	}

	@Override
	public void onDataChanged(Account session) {
		this.session = session;
		loadData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SobaChaApplication app = (SobaChaApplication) getActivity()
				.getApplication();
		// Session and registration come before the subclass onActivityCreated bodies, which read
		// session straight after super.onActivityCreated.
		session = app.getSessionManager();
		app.addAccount(this);
		listView = getView().findViewById(R.id.listView);
		// The "position" argument places this fragment in the parent pager's page map; the parent
		// must be a TabbedPagerFragment.
		int position = getArguments().getInt("position");
		((TabbedPagerFragment) getParentFragment()).putPageFragment(this,
				position);
		boolean enableFastScroll = SettingsStore.getBoolean(getActivity(),
				PreferenceKey.FAST_SCROLL);
		listView.setFastScrollEnabled(enableFastScroll);
		TextView emptyMessage = getView().findViewById(R.id.textViewEmptyMessage);
		// The message shows whenever the adapter has no rows.
		listView.setEmptyView(emptyMessage);
        refreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        ThemeHelper themeHelper = new ThemeHelper(getActivity());
        int green = themeHelper.resolveColor(R.color.green_light);
        int red = themeHelper.resolveColor(R.color.red_light);
        int blue = themeHelper.resolveColor(R.color.blue_light);
        int yellow = themeHelper.resolveColor(R.color.yellow_light);
        // The spinner cycles through these four theme colors.
        refreshLayout.setColorSchemeColors(green, red, blue, yellow);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A swipe always asks for newer items, so it maps to DOWN.
				refresh(RefreshDirection.DOWN);
			}
		});
	}
}
