/*
 * Static pass-throughs that return the HTTPS form of each twitter4j image URL. They add no
 * caching, defaults or checks, so a null argument fails on the call.
 */
package net.allavia.sobacha.util;

import twitter4j.MediaEntity;
import twitter4j.User;

/**
 * A wrapper around twitter4j objects, that simplifies the management of
 * Twitter's images.
 */
public class TwitterImageUrls {

    /**
     * Each profile method returns a different size variant of the same user's image, chosen by
     * which twitter4j getter it calls.
     */
    public static String getBiggerProfileImageUrl(User user) {
        return user.getBiggerProfileImageURLHttps();
    }

    public static String getMediaUrl(MediaEntity media) {
        return media.getMediaURLHttps();
    }

    public static String getMiniProfileImageUrl(User user) {
        return user.getMiniProfileImageURLHttps();
    }

    public static String getOriginalProfileImageUrl(User user) {
        return user.getOriginalProfileImageURLHttps();
    }

    public static String getProfileImageUrl(User user) {
        return user.getProfileImageURLHttps();
    }
}
