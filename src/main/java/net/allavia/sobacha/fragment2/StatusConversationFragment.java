/*
 * Shows the conversation around the status whose id comes in the "status_id" argument. Load-more
 * and pull refresh are off, so the load in loadData is the only fetch, and it runs again on each
 * call.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;

import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

public class StatusConversationFragment extends TweetListFragment {
    private long statusId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        statusId = getArguments().getLong("status_id");

        // Throws ClassCastException unless the result of getParentFragment() is a TimelineAdapterFactory.
        TimelineAdapterFactory factory = (TimelineAdapterFactory) getParentFragment();

        adapter = factory.createAdapter(TimelineType.CONVERSATION);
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
        new TweetLoader(getActivity(), adapter, session).loadConversation(this, statusId);
    }

    @Override
    public void onPageChanged(int position) {

    }
}
