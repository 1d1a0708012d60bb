package net.allavia.sobacha.fragment2;

import android.os.Bundle;
import android.widget.TextView;

import net.allavia.matecha.R;
import net.allavia.sobacha.twitter.action.loader.DirectMessageLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

/**
 * Direct message list. Only a full reload from the top is supported.
 */
public class DirectMessagesFragment extends TweetListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Here the factory comes from getActivity(), unlike the conversation pages, which use getParentFragment().
        TimelineAdapterFactory factory = (TimelineAdapterFactory) getActivity();

        adapter = factory.createAdapter(TimelineType.DIRECT_MESSAGE);
        setupAdapter(adapter);
        ((TextView) getView().findViewById(R.id.textViewEmptyMessage)).setText(R.string.direct_messages_within_the_last_30_days_will_be_displayed_here);
        loadData();
    }

    @Override
    public void refresh(RefreshDirection direction) {
        if (adapter.getCount() > 0) {
            DirectMessageLoader loader = new DirectMessageLoader(getActivity(), adapter, session);

            // DOWN clears the list and reloads all messages. Any other direction loads nothing and
            // stops the spinner.
            if (direction == RefreshDirection.DOWN) {
                adapter.clear();
                loader.loadMessages(this);
            } else {
                // Load more started the spinner; there is nothing older to load.
                stopRefreshing();
            }
        } else {
            // With no items there is nothing to reload. The first load is left to loadData.
            stopRefreshing();
        }
    }

    @Override
    protected void loadData() {
        // Loads only into an empty adapter with load-more on, and never while a load is running.
        if (adapter.getCount() == 0 && adapter.isLoadMoreEnabled() && !isLoading()) {
            DirectMessageLoader loader = new DirectMessageLoader(getActivity(), adapter, session);

            startRefreshing();
            loader.loadMessages(this);
        }
    }

    @Override
    public void onPageChanged(int position) {

    }
}
