/*
 * Carries everything one timeline row needs: its kind, the twitter4j status, direct message or
 * users behind it, prepared display text, layout values and listeners. The single constructor
 * fixes almost every value. Only checked, label and description can change later, and they start
 * as false or null. Three derived getters read the status or user directly: the media of the
 * original tweet, the author's protected flag and the liked flag.
 */
package net.allavia.sobacha.timeline.item;

import android.text.SpannableString;
import android.view.View;

import java.util.Date;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

import net.allavia.sobacha.twitter.media.MediaItem;

public class TweetItem extends androidx.databinding.BaseObservable {

    /**
     * Decides how the row is treated: FilterTask sends only NORMAL, MENTION, RETWEETED and
     * FAVORITED rows to the filter matcher.
     */
    private TweetKind kind;
    private String key;
    /**
     * May be a retweet wrapper: getMediaList unwraps it, but isLikeIcon does not.
     */
    private Status status;
    private Status quotedStatus;
    private DirectMessage directMessage;
    /**
     * Read by isBookmarked and kept apart from the status author.
     */
    private User user;
    /**
     * FilterMatcher reads this only for FAVORITED rows, as the user who liked the tweet.
     */
    private User sender;
    private List<MediaItem> muteRules;
    private List<MediaItem> highlightRules;
    private Date createdAt;
    private Date updatedAt;
    private boolean sensitive;
    private boolean removable;
    private boolean deletable;
    private boolean translated;
    private boolean highlighted;
    private boolean read;
    private boolean expanded;
    private boolean filtered;
    private boolean pinned;
    private boolean enabled;
    /**
     * Never set by the constructor, so it is false until setChecked.
     */
    private boolean checked;
    private boolean visible;
    private MediaItem sourceRule;
    private MediaItem targetRule;
    private SpannableString spannedText;
    private SpannableString spannedSubtitle;
    private long id;
    private long sortKey;
    private String displayName;
    private String subtitle;
    /**
     * Never set by the constructor, so it is null until setDescription.
     */
    private String description;
    /**
     * Never set by the constructor, so it is null until setLabel.
     */
    private String label;
    private String title;
    private String authorName;
    private String body;
    private String imageUrl;
    private int textSize;
    private int lineCount;
    private int backgroundColor;
    private int iconResId;
    private int marginStart;
    private int marginTop;
    private int marginEnd;
    private int marginBottom;
    private int index;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    /**
     * Arguments are positional and their order differs from the fields. The ints run textSize,
     * lineCount, iconResId, marginTop, marginStart, marginBottom, backgroundColor, marginEnd, so
     * swapping two of them still compiles. description, label and checked are not taken here.
     */
    public TweetItem(TweetKind kind, String key, Status status, Status quotedStatus, DirectMessage directMessage, User user, User sender, List<MediaItem> muteRules, List<MediaItem> highlightRules, Date createdAt, Date updatedAt, boolean sensitive, boolean read, boolean filtered, MediaItem sourceRule, MediaItem targetRule, SpannableString spannedText, SpannableString spannedSubtitle, String displayName, String subtitle, String title, String authorName, String body, String imageUrl, long id, long sortKey, boolean pinned, boolean removable, boolean deletable, boolean translated, boolean highlighted, int textSize, int lineCount, int iconResId, int marginTop, int marginStart, int marginBottom, int backgroundColor, int marginEnd, int index, View.OnClickListener clickListener, View.OnTouchListener touchListener, boolean expanded, boolean enabled, boolean visible) {
        this.kind = kind;
        this.key = key;
        this.status = status;
        this.quotedStatus = quotedStatus;
        this.directMessage = directMessage;
        this.user = user;
        this.sender = sender;
        this.muteRules = muteRules;
        this.highlightRules = highlightRules;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.sensitive = sensitive;
        this.read = read;
        this.filtered = filtered;
        this.sourceRule = sourceRule;
        this.targetRule = targetRule;
        this.spannedText = spannedText;
        this.spannedSubtitle = spannedSubtitle;
        this.displayName = displayName;
        this.subtitle = subtitle;
        this.title = title;
        this.authorName = authorName;
        this.body = body;
        this.imageUrl = imageUrl;
        this.id = id;
        this.sortKey = sortKey;
        this.pinned = pinned;
        this.removable = removable;
        this.deletable = deletable;
        this.translated = translated;
        this.highlighted = highlighted;
        this.textSize = textSize;
        this.lineCount = lineCount;
        this.iconResId = iconResId;
        this.marginTop = marginTop;
        this.marginStart = marginStart;
        this.marginBottom = marginBottom;
        this.backgroundColor = backgroundColor;
        this.marginEnd = marginEnd;
        this.index = index;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        this.expanded = expanded;
        this.enabled = enabled;
        this.visible = visible;
    }

    public MediaItem getTargetRule() {
        return targetRule;
    }

    public int getIndex() {
        return index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the stored status as it is, retweet wrapper included, which is what FilterTask hands
     * to the matcher.
     */
    public Status getStatus() {
        return status;
    }

    public TweetKind getKind() {
        return kind;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public List<MediaItem> getMuteRules() {
        return muteRules;
    }

    public String getDescription() {
        return description;
    }

    public SpannableString getSpannedText() {
        return spannedText;
    }

    public User getUser() {
        return user;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isTranslated() {
        return translated;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * The only writer of checked; the value starts false.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The only writer of label; the value starts null.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public DirectMessage getDirectMessage() {
        return directMessage;
    }

    public long getSortKey() {
        return sortKey;
    }

    public User getSender() {
        return sender;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public MediaItem getSourceRule() {
        return sourceRule;
    }

    public String getKey() {
        return key;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Status getQuotedStatus() {
        return quotedStatus;
    }

    public int getLineCount() {
        return lineCount;
    }

    public List<MediaItem> getHighlightRules() {
        return highlightRules;
    }

    public String getLabel() {
        return label;
    }

    public SpannableString getSpannedSubtitle() {
        return spannedSubtitle;
    }

    public String getBody() {
        return body;
    }

    public long getId() {
        return id;
    }

    public String getAuthorName() {
        return authorName;
    }
    /**
     * The media of the tweet, or null when it has none.
     */
    public List<MediaItem> getMediaList() {
        // For a retweet, the media comes from the original tweet. Example: a retweet of a tweet
        // with two photos yields two items, in entity order.
        Status target = status != null && status.isRetweet() ? status.getRetweetedStatus() : status;
        // Callers must handle null rather than an empty list. A new list is built on every call,
        // so changes made to it are not kept.
        if (target == null || target.getMediaEntities().length == 0) {
            return null;
        }
        List<MediaItem> media = new java.util.ArrayList<>();
        for (twitter4j.MediaEntity entity : target.getMediaEntities()) {
            // Each entity becomes one MediaItem built from its HTTPS media URL, and no other
            // entity data is carried over.
            media.add(new MediaItem(entity.getMediaURLHttps()));
        }
        return media;
    }

    /**
     * The author's tweets are protected.
     */
    public boolean isBookmarked() {
        // Reads the user field, not status.getUser(), so a retweet row reflects whichever user the
        // constructor was given.
        return user != null && user.isProtected();
    }

    /**
     * The tweet is liked, so its mark shows the like icon.
     */
    public boolean isLikeIcon() {
        // Reads the flag of the status itself without unwrapping a retweet, and gives false when
        // status is null.
        return status != null && status.isFavorited();
    }
}
