/*
 * Groups the URL, media, mention and hashtag entity arrays of one tweet as twitter4j supplies
 * them. The constructor stores the arrays it is given, and each getter returns that same array, so
 * a change made through one getter shows up for every holder.
 */
package net.allavia.sobacha.timeline.item;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class TweetEntities {

    private URLEntity[] urls;
    private MediaEntity[] media;
    private UserMentionEntity[] userMentions;
    private HashtagEntity[] hashtags;

    public TweetEntities(final URLEntity[] urls, final MediaEntity[] media,
                         final UserMentionEntity[] userMentions, final HashtagEntity[] hashtags) {
        this.urls = urls;
        this.media = media;
        this.userMentions = userMentions;
        this.hashtags = hashtags;
    }

    public HashtagEntity[] getHashtags() {
        return hashtags;
    }

    public MediaEntity[] getMedia() {
        return media;
    }

    public UserMentionEntity[] getUserMentions() {
        return userMentions;
    }

    public URLEntity[] getUrls() {
        return urls;
    }

}
