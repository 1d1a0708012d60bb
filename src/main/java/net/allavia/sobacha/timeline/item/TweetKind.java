/*
 * Row kinds; FilterTask filters only NORMAL, MENTION, RETWEETED and FAVORITED.
 */
package net.allavia.sobacha.timeline.item;

public enum TweetKind {

    NORMAL,
    MENTION,
    RETWEETED,
    FAVORITED,
    DIRECT_MESSAGE_USER,
    DIRECT_MESSAGE,
    PROFILE,
    READ_MORE,

}
