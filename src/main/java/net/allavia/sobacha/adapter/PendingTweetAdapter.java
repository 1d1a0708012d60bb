/*
 * Extends the tweet adapter so that items arriving while the user reads further down are queued
 * instead of shifting the list. insertWithScroll either inserts and keeps the visible row anchored
 * or, when paused, queues the item. Key, scroll and touch callbacks decide when pausing starts and
 * when flushPending drains the queue at the top. The atTop, autoScroll and paused flags are shared
 * between these callbacks.
 */
package net.allavia.sobacha.adapter;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.allavia.sobacha.fragment2.TweetListFragment;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.view.activity.PostCardActivity;

public class PendingTweetAdapter extends TweetAdapter implements View.OnTouchListener {
    private boolean atTop;
    private boolean autoScroll = true;
    private boolean paused = false;
    private Queue<TweetItem> pendingItems = new LinkedList<>();

    public PendingTweetAdapter(PostCardActivity activity, int textViewResourceId, List<TweetItem> objects) {
        super(activity, textViewResourceId, objects);
    }

    @Override
    public void attach(TweetListFragment fragment, ListView listView, View telescopicTimelineText) {
        super.attach(fragment, listView, telescopicTimelineText);
        // This runs after super.attach, so the list already has this adapter's scroll and key
        // listeners; touch events only update atTop.
        listView.setOnTouchListener(this);
    }

    public void insertWithScroll(TweetItem tweetItem, int index) {
        if (paused) {
            pendingItems.offer(tweetItem);
        } else {
            super.insert(tweetItem, index);

            // At least two rows must be laid out, because the anchor below reads the first child's
            // top.
            if (listView != null && listView.getChildAt(1) != null && listView.getCount() > 1) {
                if (autoScroll) {
                    if (listView.getFirstVisiblePosition() == 0) {
                        atTop = true;
                    }

                    // Keeps the on-screen row still. An item inserted above it pushes it down one
                    // position, so reselecting first+1 at the first child's old top cancels the
                    // shift. For example, first visible 3 at top -20 becomes position 4 at -20.
                    listView.setSelectionFromTop(listView.getFirstVisiblePosition() + 1, listView.getChildAt(0).getTop());

                    if (atTop) {
                        // The list glides back up to show the new item only when the reader was at
                        // the top.
                        listView.smoothScrollToPosition(0);
                    }
                } else {
                    // Without auto-scroll, a list resting at position 0 is left alone, so the new
                    // item simply appears at the top.
                    if (listView.getFirstVisiblePosition() > 0) {
                        listView.setSelectionFromTop(listView.getFirstVisiblePosition() + 1, listView.getChildAt(0).getTop());
                    }
                }
            }
        }
    }

    public void flushPending() {
        paused = false;

        int pendingCount = pendingItems.size();
        int selectionPosition;
        int selectionOffset;

        // Position and offset are read before any insert, so they describe the row the user was
        // looking at.
        selectionPosition = listView.getFirstVisiblePosition();
        selectionOffset = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;

        if (pendingCount > 0) {
            while (pendingItems.peek() != null) {
                // Each queued item goes to index 0, so the item queued last ends up on top.
                insert(pendingItems.poll(), 0);
            }

            // Shifts the anchor down by the number inserted. With 3 pending items and position 0
            // at offset 0, position 3 is selected at offset 0, which keeps the old top row in
            // place.
            listView.setSelectionFromTop(selectionPosition + pendingCount, selectionOffset);
        }
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int currentTweetPosition = listView.getSelectedItemPosition();

            // getSelectedItemPosition is -1 when nothing is selected, so that case flushes too, as
            // do rows 0 and 1.
            if (currentTweetPosition < 2) {
                flushPending();
            } else {
                atTop = false;
                paused = true;
            }

            // Returning false lets the ListView still move the selection; these two keys never
            // reach TweetAdapter.onKey.
            return false;
        }

        return super.onKey(v, keyCode, event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (view.getFirstVisiblePosition() == 0) {
                atTop = true;
                flushPending();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag clears atTop, so the next insert keeps the anchored row instead of scrolling
            // back up. Returning false leaves the touch to the ListView.
            atTop = false;
        }

        return false;
    }
}
