/*
 * Shows one direct message conversation with the user whose id comes in the "user_id" argument, as
 * a page of a parent fragment that must implement TimelineAdapterFactory. Setup turns off
 * load-more and pull refresh, so the conversation load in loadData is the only fetch, and
 * onRefreshStopped then scrolls the list to its end.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;
import android.widget.ListView;

import net.allavia.matecha.R;
import net.allavia.sobacha.twitter.action.loader.DirectMessageLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

public class DirectConversationFragment extends TweetListFragment {
    private long userId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userId = getArguments().getLong("user_id");

        TimelineAdapterFactory factory = (TimelineAdapterFactory) getParentFragment();

        adapter = factory.createAdapter(TimelineType.DM_CONVERSATION);
        adapter.setLoadMoreEnabled(false);
        setupAdapter(adapter);
        setRefreshEnabled(false);
        loadData();
    }

    /**
     * Left empty because onActivityCreated turns refreshing off.
     */
    @Override
    public void refresh(RefreshDirection direction) {

    }

    @Override
    protected void loadData() {
        startRefreshing();
        // Unlike the timeline lists, this does not check for an empty adapter or a running load,
        // so each call fetches the conversation again.
        new DirectMessageLoader(getActivity(), adapter, session).loadConversation(this, userId);
    }

    @Override
    public void onRefreshStopped() {
        super.onRefreshStopped();

        if (getView() != null) {
            ListView listView = getView().findViewById(R.id.listView);

            // Jump to the newest message at the bottom
            listView.setSelection(listView.getAdapter().getCount());
        }
    }

    @Override
    public void onPageChanged(int position) {

    }
}
