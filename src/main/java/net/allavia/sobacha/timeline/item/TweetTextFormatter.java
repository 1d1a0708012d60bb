/*
 * Turns tweets, messages, users and the read-more marker into TweetItem rows for the lists and the
 * status card. Each public factory picks a TweetKind and funnels into build. Build works on the
 * original tweet when given a retweet, fills in text, title, subtitle, counts, quote and thumbnail
 * by the source's type, and then fixes sizes and colours from the theme. applyTo is called later
 * with a bound row, and it starts the image loads and attaches the avatar's click.
 */
package net.allavia.sobacha.timeline.item;

import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.allavia.matecha.R;
import net.allavia.sobacha.binding.ItemDetailBinding;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.image.ImageLoader;
import net.allavia.sobacha.settings.theme.ThemeMode;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.twitter.text.StatusTextHelper;
import net.allavia.sobacha.ui.text.LinkTouchListener;
import net.allavia.sobacha.ui.text.TextRenderer;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.TwitterImageUrls;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.view.activity.ImageViewerActivity;
import net.allavia.sobacha.view.activity.UserPageActivity;
import net.allavia.sobacha.view.activity.navigation.ScreenNavigator;

import twitter4j.DirectMessage;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserMentionEntity;

/**
 * Makes the rows of the lists and the status card from tweets, messages and users, and loads their
 * images. A row is marked filtered when the session's mutes hide it.
 */
public class TweetTextFormatter {
	private final Context context;
	private final StatusTextHelper statusTextHelper = new StatusTextHelper();
	private final FilterMatcher filterMatcher = new FilterMatcher();

	public TweetTextFormatter(Context context) {
		this.context = context;
	}

	public TweetItem createStatusItem(Account account, Status status) {
		TweetKind kind = TweetKind.NORMAL;
		// A retweet is never marked as a mention, even when it names this account.
		if (status.isRetweet()) {
			kind = TweetKind.RETWEETED;
		} else {
			// The loop does not stop at the first match; any mention of the account's id makes it
			// MENTION.
			for (UserMentionEntity mention : status.getUserMentionEntities()) {
				if (mention.getId() == account.getUserId()) {
					kind = TweetKind.MENTION;
				}
			}
		}
		return build(account, kind, status, null, status.getUser(), null, false);
	}

	public TweetItem createFavoriteItem(Account account, Status status, User sender) {
		return build(account, TweetKind.FAVORITED, status, null, status.getUser(), sender, false);
	}

	public TweetItem createUserItem(Account account, User user) {
		return build(account, TweetKind.PROFILE, null, null, user, null, false);
	}

	/**
	 * A message from its sender, or with DIRECT_MESSAGE_USER the row of the conversation with the
	 * given user.
	 */
	public TweetItem createMessageItem(Account account, DirectMessage message, User user, TweetKind kind) {
		return build(account, kind, null, message, user, null, false);
	}

	public TweetItem createReadMoreItem() {
		return build(null, TweetKind.READ_MORE, null, null, null, null, false);
	}

	/** The same row again, laid out in full for the status card or on one line. */
	public TweetItem createItem(Account account, TweetItem item, boolean showDetail) {
		// The flag is inverted: showDetail true gives a multi-line row.
		return build(account, item.getKind(), item.getStatus(), item.getDirectMessage(), item.getUser(), item.getSender(), !showDetail);
	}

	public String formatDate(Date date) {
		// Locale.ROOT keeps the digits ASCII; null in gives null out.
		return date == null ? null : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(date);
	}

	/** Loads the row's avatar, which opens its user's page, and first image. */
	public void applyTo(ItemDetailBinding binding) {
		TweetItem item = binding.getItem();
		ImageLoader loader = ((SobaChaApplication) context.getApplicationContext()).getIconLoader();
		// Nothing is loaded until the row is bound and the application's icon loader exists.
		if (item == null || loader == null) {
			return;
		}
		if (item.getMuteRules() != null) {
			// The first entry is shown as a circle in the avatar view.
			display(loader, binding.avatarIcon, item.getMuteRules().get(0), true);
			Status status = item.getStatus();
			// The icon is the author's, the original one's for a retweet.
			User author = status == null ? item.getUser() : status.isRetweet() ? status.getRetweetedStatus().getUser() : status.getUser();
			binding.avatarIcon.setOnClickListener(showUser(author));
		}
		if (item.getSourceRule() != null) {
			display(loader, binding.thumbnailIcon, item.getSourceRule(), false);
		}
	}

	private void display(ImageLoader loader, android.widget.ImageView view, MediaItem media, boolean circle) {
		// The view's tag holds the URL being loaded. The circle flag is inverted for the URL
		// choice and for the loader's second flag.
		view.setTag(media.getUrl(!circle).toString());
		loader.display(view, media, !circle, circle);
	}

	private TweetItem build(Account account, TweetKind kind, Status status, DirectMessage message, User user, User sender, boolean singleLine) {
		boolean light = new ThemeHelper(context).getThemeMode() == ThemeMode.LIGHT;
		// For a retweet every field comes from the original tweet. The status itself is used only
		// for the "retweeted by" title and the filter.
		Status target = status != null && status.isRetweet() ? status.getRetweetedStatus() : status;
		User author = target != null ? target.getUser() : user;
		String text = null;
		String title = null;
		String subtitle = null;
		SpannableString quote = null;
		String quoteAuthor = null;
		MediaItem thumbnail = null;
		Date createdAt = null;
		long retweets = 0;
		long likes = 0;
		View.OnClickListener onThumbnail = null;
		if (target != null) {
			text = statusTextHelper.getStatusText(target);
			createdAt = target.getCreatedAt();
			subtitle = "via " + statusTextHelper.getClientName(target);
			retweets = target.getRetweetCount();
			likes = target.getFavoriteCount();
			// When target is non-null, status is non-null too, since target comes from status.
			if (status.isRetweet()) {
				title = String.format(context.getString(R.string.retweeted_by_s), "@" + status.getUser().getScreenName());
			} else if (kind == TweetKind.FAVORITED) {
				// A FAVORITED row names the sender, so createFavoriteItem must pass a non-null
				// sender.
				title = String.format(context.getString(R.string.liked_by_s), "@" + sender.getScreenName());
			}
			Status quoted = target.getQuotedStatus();
			if (quoted != null) {
				quote = new SpannableString(statusTextHelper.getStatusText(quoted));
				quoteAuthor = quoted.getUser().getName() + " @" + quoted.getUser().getScreenName();
			}
			MediaEntity[] media = target.getMediaEntities();
			// The first image is the thumbnail unless the author's lower-cased screen name is in
			// the account's excluded list.
			if (media.length > 0 && !account.getExcludedScreenNames().contains(author.getScreenName().toLowerCase(Locale.ROOT))) {
				thumbnail = new MediaItem(media[0].getMediaURLHttps());
				onThumbnail = showImages(media, author.getScreenName());
			}
		} else if (message != null) {
			text = message.getText();
			createdAt = message.getCreatedAt();
			if (message.getMediaEntities().length > 0) {
				thumbnail = new MediaItem(message.getMediaEntities()[0].getMediaURLHttps());
			}
		} else if (user != null) {
			text = user.getDescription();
			subtitle = "@" + user.getScreenName();
		} else {
			// Only the read-more row reaches here, since it has no tweet, message or user.
			title = context.getString(R.string.read_more);
		}
		// Link entities are passed only for tweets, so message and profile text is rendered
		// without them.
		CharSequence rendered = text == null ? null : new TextRenderer().render(context, text, -1, false,
				author == null ? null : author.getScreenName(), target == null ? null
						: new TweetEntities(target.getURLEntities(), target.getMediaEntities(), target.getUserMentionEntities(), target.getHashtagEntities()));
		List<MediaItem> avatar = author == null ? null : Collections.singletonList(new MediaItem(TwitterImageUrls.getProfileImageUrl(author)));
		// Filtering applies only to tweets with an account; messages, profiles and read-more are
		// never filtered.
		boolean filtered = target != null && account != null && filterMatcher.isFiltered(account, kind, status, sender);
		int textSize = px(TypedValue.COMPLEX_UNIT_SP, 14);
		int secondaryTextSize = px(TypedValue.COMPLEX_UNIT_SP, 12);
		int primary = color(light ? R.color.text_tweet_light : R.color.text_tweet_dark);
		// This keeps the RGB and sets alpha to 0xaa (170 of 255). For example, 0xff212121 becomes
		// 0xaa212121.
		int secondary = (primary & 0x00ffffff) | 0xaa000000;
		String authorName = author == null ? null : author.getName() + " @" + author.getScreenName();
		// The read-more row gets an empty name rather than null. The boolean after the two dates
		// is true only for tweets whose author is not protected. The own-account flag compares the
		// author's id with the account's.
		return new TweetItem(kind, null, status, null, message, user, sender, avatar, null,
				createdAt, createdAt, target != null && !author.isProtected(), false, filtered, thumbnail, null,
				rendered == null ? null : new SpannableString(rendered), quote, kind == TweetKind.READ_MORE ? "" : authorName, subtitle, title,
				authorName, quoteAuthor, null, retweets, likes, false,
				author != null && author.isVerified(), author != null && account != null && author.getId() == account.getUserId(), false, true,
				textSize, 0, primary, primary, secondary, secondary, secondaryTextSize, textSize,
				px(TypedValue.COMPLEX_UNIT_DIP, 48), onThumbnail, new LinkTouchListener(), light, true, singleLine);
	}

	private View.OnClickListener showUser(final User user) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.os.Bundle args = new android.os.Bundle();
				// Only the id is passed; the user page loads the rest.
				args.putLong("user_id", user.getId());
				new ScreenNavigator().navigateTo(v.getContext(), UserPageActivity.class, ScreenType.USER_PAGE, args);
			}
		};
	}

	private View.OnClickListener showImages(final MediaEntity[] media, final String screenName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL array is built at click time from the entities captured when the row was
				// made.
				String[] urls = new String[media.length];
				for (int i = 0; i < media.length; i++) {
					urls[i] = media[i].getMediaURLHttps();
				}
				android.content.Intent intent = new android.content.Intent(context, ImageViewerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("screen_name", screenName);
				intent.putExtra("position", 0);
				// Starting an activity from a context that is not an Activity needs a new task.
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

	private int px(int unit, float value) {
		// Converts using the screen's metrics and truncates. At a density of 2.0, 48 dip gives 96
		// px.
		return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}

	private int color(int id) {
		return ContextCompat.getColor(context, id);
	}
}
