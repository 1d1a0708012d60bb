/*
 * Binds TweetItem rows for a timeline ListView through the status_item data-binding layout. It
 * keeps an id index beside the list so rows can be removed by status or direct-message id. attach
 * wires the adapter to its fragment and list as scroll and key listener; until it runs, listView,
 * fragment and focusView are null. Header clicks and enter keys route through handleItemClick, and
 * reaching the bottom of a long list asks the fragment for an UP refresh. lastId and
 * loadMoreEnabled are paging state that the fragments read and set.
 */
package net.allavia.sobacha.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.allavia.matecha.R;
import net.allavia.sobacha.binding.ItemDetailBinding;
import net.allavia.sobacha.ui.card.StatusCardController;
import net.allavia.sobacha.fragment2.TweetListFragment;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.timeline.item.TweetTextFormatter;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.view.activity.DirectMessageConversationActivity;
import net.allavia.sobacha.view.activity.PostCardActivity;

public class TweetAdapter extends ArrayAdapter<TweetItem> implements View.OnKeyListener, AbsListView.OnScrollListener {
    private TweetListFragment fragment;
    private View focusView;
    private LayoutInflater inflater;
    private PostCardActivity activity;
    private StatusCardController actionHandler;
    /**
     * Package-private so PendingTweetAdapter can anchor and scroll the same list.
     */
    ListView listView;
    private TweetTextFormatter textFormatter;
    /**
     * -1 means there is no paging position yet; clear restores it.
     */
    private long lastId = -1;
    private boolean loadMoreEnabled = true;

    /**
     * Holds the same TweetItem objects as the list, keyed by id; add, insert, remove and clear
     * keep the two in step.
     */
    private Map<Long, TweetItem> tweetsById;

    public TweetAdapter(PostCardActivity activity, int textViewResourceId,
                        List<TweetItem> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        tweetsById = new HashMap<>();
        actionHandler = activity.getPostCard();
        textFormatter = new TweetTextFormatter(activity);
    }

    private void indexTweet(TweetItem tweetItem) {
        // A status id is used before a direct-message id, and an item with neither is listed but
        // cannot be found by id. Both kinds share one map, so equal ids from the two kinds replace
        // each other.
        if (tweetItem.getStatus() != null) {
            tweetsById.put(tweetItem.getStatus().getId(), tweetItem);
        } else if (tweetItem.getDirectMessage() != null) {
            tweetsById.put(tweetItem.getDirectMessage().getId(), tweetItem);
        }
    }

    private void handleItemClick(final int position, View view,
                                 final TweetItem tweet) {
        // When the activity supplied no post card, clicks do nothing.
        if (actionHandler == null) {
            return;
        }

        switch (tweet.getKind()) {
            // Opens the conversation with this item's user, passing the id under user_id.
            case DIRECT_MESSAGE_USER: {
                Bundle args = new Bundle();
                args.putLong("user_id", tweet.getUser().getId());

                Intent intent = new Intent(activity, DirectMessageConversationActivity.class);
                intent.putExtras(args);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                break;
            }
            // A read-more row starts a refresh and reports its position to the fragment as a page
            // change; with no attached fragment it is ignored.
            case READ_MORE: {
                if (fragment != null) {
                    fragment.startRefreshing();
                    fragment.onPageChanged(position);
                }

                break;
            }
            default: {
                // Every other kind opens the item in the post card.
                actionHandler.showStatus(tweet);
            }
        }
    }

    @Override
    public synchronized void add(TweetItem object) {
        super.add(object);
        indexTweet(object);
    }

    /**
     * The id index drops the item too, so a filtered or deleted row is not found again by id.
     */
    @Override
    public synchronized void remove(TweetItem object) {
        super.remove(object);
        // values().remove scans the map and drops the first entry that maps to this object.
        tweetsById.values().remove(object);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        // Resetting the paging state here lets an emptied timeline start loading again from
        // scratch.
        lastId = -1;
        loadMoreEnabled = true;
        tweetsById.clear();
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    @Override
    public synchronized void insert(TweetItem tweetItem, int index) {
        super.insert(tweetItem, index);
        indexTweet(tweetItem);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TweetItem tweet = getItem(position);

        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        ItemDetailBinding binding = (ItemDetailBinding) DataBindingUtil.getBinding(convertView);

        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.status_item,
                    parent, false);
        }

        // A null item still gets an empty row rather than a null view.
        if (tweet == null) {
            return binding.getRoot();
        }

        // Only the last row is flagged as checked. Every bind rewrites the flag, so a row that
        // stops being last is cleared.
        tweet.setChecked(position == getCount() - 1);

        // The creation date goes into the description and the update date into the label, both
        // formatted for display.
        tweet.setDescription(textFormatter.formatDate(tweet
                .getCreatedAt()));
        tweet.setLabel(textFormatter.formatDate(tweet
                .getUpdatedAt()));
        binding.setItem(tweet);
        // Each bind creates a new listener that captures this position and item, so a recycled
        // header never opens the previous row.
        binding.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(position, v, tweet);
            }
        });
        textFormatter.applyTo(binding);

        binding.executePendingBindings();

        return binding.getRoot();
    }

    public void removeById(long id) {
        TweetItem tweet = tweetsById.get(id);

        if (tweet != null) {
            remove(tweet);
            tweetsById.remove(id);
        }
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public void attach(TweetListFragment fragment, ListView listView,
                       View telescopicTimelineText) {
        this.fragment = fragment;
        this.focusView = telescopicTimelineText;
        this.listView = listView;

        listView.setOnScrollListener(this);
        listView.setOnKeyListener(this);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    @Override
    public boolean onKey(final View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The position is -1 when no row is selected; enter is still consumed in that
                // case.
                int currentTweetPosition = listView.getSelectedItemPosition();

                if (currentTweetPosition >= 0) {
                    TweetItem currentTweet = getItem(currentTweetPosition);

                    handleItemClick(currentTweetPosition, v, currentTweet);
                    // After the click, focus moves off the list to the view given to attach.
                    focusView.requestFocus();
                }

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Fires when the list is longer than the screen and its last item is visible. With 30
        // items, 8 visible and the first at 22, 22 + 8 = 30 triggers it; a list that fits on one
        // screen never does.
        if (totalItemCount > visibleItemCount && totalItemCount == firstVisibleItem + visibleItemCount) {
            // onScroll keeps running while the end stays visible, so the isLoading check limits it
            // to one request at a time.
            if (!fragment.isLoading() && loadMoreEnabled) {
                fragment.startRefreshing();
                fragment.refresh(RefreshDirection.UP);
            }
        }
    }
}
