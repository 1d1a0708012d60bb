/*
 * Builds the tweet adapter that a timeline fragment uses for a given timeline type.
 */
package net.allavia.sobacha.adapter;

import net.allavia.sobacha.ui.type.TimelineType;

public interface TimelineAdapterFactory {
    TweetAdapter createAdapter(TimelineType type);
}
