/*
 * Decides whether a tweet in a timeline should be hidden for an account, using its muted names,
 * blocked and muted ids, muted clients, no-retweet ids, following-only option and muted words.
 * isFiltered checks whoever acted on the tweet first, then the original author, then the
 * following-only rule, then words, and returns true on the first hit. isFilteredByAuthor applies
 * the separate excluded-name list the same way.
 */
package net.allavia.sobacha.timeline.item;

import twitter4j.Status;
import twitter4j.User;

import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.twitter.text.StatusTextHelper;

class FilterMatcher {

    /**
     * Supplies the tweet text and client name that the text checks use.
     */
    private StatusTextHelper textExtractor = new StatusTextHelper();

    /**
     * sender is dereferenced only for FAVORITED, where it is the user who liked the tweet, so
     * other kinds may pass null; status must not be null.
     */
    boolean isFiltered(final Account settings, final TweetKind kind,
                       final Status status, final User sender) {
        // For a retweet, the text, client and author checks use the original tweet, while
        // status.getUser() stays the retweeter.
        final Status target = status.isRetweet() ? status.getRetweetedStatus() : status;
        final String text = textExtractor.getStatusText(target);
        final String clientName = textExtractor.getClientName(target);

        switch (kind) {
            case RETWEETED:
                // Names are lowercased before lookup, so the muted set matches only entries stored
                // in lowercase.
                if (settings.getMutedScreenNames().contains(status.getUser().getScreenName().toLowerCase())) {
                    return true;
                }
                if (settings.getBlockedUserIds().contains(status.getUser().getId())) {
                    return true;
                }
                if (settings.getMutedUserIds().contains(status.getUser().getId())) {
                    return true;
                }
                // The no-retweet list hides only retweets, so it is checked here and not against
                // the author below.
                if (settings.getNoRetweetUserIds().contains(status.getUser().getId())) {
                    return true;
                }
                break;

            case FAVORITED:
                if (settings.getMutedScreenNames().contains(sender.getScreenName().toLowerCase())) {
                    return true;
                }
                if (settings.getBlockedUserIds().contains(sender.getId())) {
                    return true;
                }
                if (settings.getMutedUserIds().contains(sender.getId())) {
                    return true;
                }
                break;

            default:
                break;
        }

        if (settings.getMutedScreenNames().contains(target.getUser().getScreenName().toLowerCase())) {
            return true;
        }
        // A muted name also hides tweets that mention it, in any case. This is a plain substring
        // test, so "@ab" also matches text containing "@abc".
        for (final String value: settings.getMutedScreenNames()) {
            if (text.toLowerCase().contains("@" + value)) {
                return true;
            }
        }
        if (settings.getBlockedUserIds().contains(target.getUser().getId())) {
            return true;
        }
        if (settings.getMutedUserIds().contains(target.getUser().getId())) {
            return true;
        }
        // Client names compare exactly, with no case folding.
        if (settings.getMutedClients().contains(clientName)) {
            return true;
        }

        // Notifications from users outside the id list are dropped when the option is on
        if (settings.isFollowingOnly() && settings.getFollowingIds().size() > 0) {
            // A value of -1 means no user to check, and each kind picks the one user whose link to
            // the account matters. Example: following ids {10, 20} and a MENTION by user 30 set
            // 30, which is not in the list, so the tweet is hidden.
            long checkUserId = -1;

            switch (kind) {
                case MENTION:
                    if (target.getUser().getId() != settings.getUserId()) {
                        checkUserId = target.getUser().getId();
                    }
                    break;

                case RETWEETED:
                    // Only retweets of the account's own tweets test the retweeter; other retweets
                    // rely on the earlier rules.
                    if (target.getUser().getId() == settings.getUserId()) {
                        checkUserId = status.getUser().getId();
                    }
                    break;

                case FAVORITED:
                    if (target.getUser().getId() == settings.getUserId()) {
                        checkUserId = sender.getId();
                    }
                    break;

                default:
                    break;
            }

            // Ids not above zero, including the -1 default, skip the test.
            if (checkUserId > 0) {
                if (!settings.getFollowingIds().contains(checkUserId)) {
                    return true;
                }
            }
        }

        // Unlike the mention test, muted words match as case-sensitive substrings.
        for (final String str: settings.getMutedWords()) {
            if (text.contains(str)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads only the excluded-name list, comparing lowercased names, and for RETWEETED also tests
     * the retweeter.
     */
    boolean isFilteredByAuthor(final Account settings, final TweetKind kind,
                               final Status status) {
        final Status target = status.isRetweet() ? status.getRetweetedStatus() : status;

        switch (kind) {
            case RETWEETED:
                if (settings.getExcludedScreenNames().contains(status.getUser().getScreenName().toLowerCase())) {
                    return true;
                }
                break;

            default:
                break;
        }

        if (settings.getExcludedScreenNames().contains(target.getUser().getScreenName().toLowerCase())) {
            return true;
        }

        return false;
    }
}
