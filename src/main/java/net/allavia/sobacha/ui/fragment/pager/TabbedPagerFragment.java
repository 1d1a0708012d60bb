/*
 * Hosts a tabbed ViewPager whose pages are the timeline fragments for the screen type in the
 * "activity" argument. onActivityCreated finds the pager, builds the tab list, tab bar and pager
 * adapter, and registers this fragment with the application for account changes. Pages then call
 * createAdapter, which keeps one adapter per TimelineType and registers each as an application
 * listener. The profile user and relationship are cleared on every account data change, and
 * onDetach undoes the registrations and empties the collections.
 */
package net.allavia.sobacha.ui.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.fragment2.TweetListFragment;
import net.allavia.sobacha.adapter.PendingTweetAdapter;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.ui.tab.TabBuilder;
import net.allavia.sobacha.ui.tab.TabController;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.view.activity.PostCardActivity;

import twitter4j.Relationship;
import twitter4j.User;

public class TabbedPagerFragment extends Fragment implements TimelineAdapterFactory, DataListener {
    private TabController tabController;
    private ViewPager viewPager;
    private List<TimelineType> tabs;
    /**
     * Page fragments keyed by pager position; a second put for the same position replaces the
     * first.
     */
    private Map<Integer, TweetListFragment> pageFragments;
    /**
     * One adapter per timeline type, shared by every page of that type and released in onDetach.
     */
    private Map<TimelineType, TweetAdapter> tabAdapters;
    /**
     * Set by callers through setUser, reset to null by onDataChanged.
     */
    private User user;
    private Relationship relationship;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager, container, false);
    }

    private void setupTabs(List<TimelineType> tabs) {
        final LinearLayout tabLayout = getView().findViewById(R.id.linearLayoutTab);
        // Needs viewPager to be found already, so onActivityCreated calls this only after the lookup.
        tabController = new TabBuilder().build(getActivity(), this, tabs, tabLayout, viewPager);

        ((PostCardActivity) getActivity()).pushPager(viewPager);

        boolean fullScr = SettingsStore.getBoolean(getActivity(), PreferenceKey.FULL_SCREEN), isAbsent = SettingsStore.getBoolean(getActivity(), PreferenceKey.HIDE_ACTION_BAR);
        // The tab bar is hidden only when full screen and hide action bar are both on.
        if (fullScr && isAbsent)
            tabLayout.setVisibility(View.GONE);
    }

    private void setupViewPager(Bundle args) {
        FragmentClassPagerAdapter adapter =
                new FragmentClassPagerAdapter(getChildFragmentManager(), tabs, args);

        viewPager.setAdapter(adapter);
        // Removing earlier listeners keeps a repeated setup from stacking several tab selectors.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                tabController.selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Opens on the first tab without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getActivity() != null && tabAdapters != null) {
            SobaChaApplication app = (SobaChaApplication) getActivity().getApplication();

            for (TimelineType key : tabAdapters.keySet()) {
                TweetAdapter adapter = tabAdapters.get(key);

                if (adapter == null)
                    continue;

                // Each adapter is cleared and its addListener from createAdapter undone before the
                // map is emptied.
                adapter.clear();
                app.removeListener(adapter);
            }

            tabAdapters.clear();
            // Matches the addAccount call in onActivityCreated.
            app.removeAccount(this);
        }

        if (pageFragments != null)
            pageFragments.clear();
        if (tabs != null)
            tabs.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = getView().findViewById(R.id.viewPager);

        ThemeHelper theme = new ThemeHelper(getActivity());
        int color = theme.resolveColor(R.color.holo_light);
        getView().findViewById(R.id.fragmentBackground).setBackgroundColor(color);

        pageFragments = new HashMap<>();
        tabAdapters = new HashMap<>();

        final Bundle args = getArguments();
        TabBuilder builder = new TabBuilder();

        // The "activity" argument is an index into ScreenType.values(), so it must be in range and
        // follow the enum order.
        this.tabs = builder.buildTabs(ScreenType.values()[args.getInt("activity")]);
        setupTabs(this.tabs);
        // Comes after setupTabs, since the page listener uses tabController.
        setupViewPager(args);
        ((SobaChaApplication) getActivity().getApplication()).addAccount(this);
    }

    @Override
    public TweetAdapter createAdapter(TimelineType type) {
        // Asking twice for the same type returns the same adapter, so it is built and registered
        // only once.
        TweetAdapter adapter = tabAdapters.get(type);

        if (adapter == null) {
            // The home list keeps streamed tweets pending while the user reads further down.
            adapter = type == TimelineType.HOME
                    ? new PendingTweetAdapter((PostCardActivity) getActivity(), R.layout.status_item, new ArrayList<>())
                    : new TweetAdapter((PostCardActivity) getActivity(), R.layout.status_item, new ArrayList<>());
            ((SobaChaApplication) getActivity().getApplication()).addListener(adapter);
            tabAdapters.put(type, adapter);
            adapter = tabAdapters.get(type);
        }

        return adapter;
    }

    public void putPageFragment(TweetListFragment fragment, int position) {
        pageFragments.put(position, fragment);
    }

    public TweetListFragment getPageFragment(int position) {
        return pageFragments.get(position);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    @Override
    public void onDataChanged(Account account) {
        // Account data changed, so the stored profile data no longer applies and is dropped.
        user = null;
        relationship = null;
    }
}
