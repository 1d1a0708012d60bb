/*
 * Wraps a text in a SpannableString and puts a Link span at each URL, mention and hashtag entity.
 * Link sets the colour and underline when the text is drawn, and each anonymous subclass decides
 * what a tap does. Without entities the text comes back plain.
 */
package net.allavia.sobacha.ui.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import net.allavia.sobacha.menu.TextMenu;
import net.allavia.sobacha.timeline.item.TweetEntities;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.view.activity.UserPageActivity;
import net.allavia.sobacha.view.activity.navigation.ScreenNavigator;

import twitter4j.HashtagEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * Makes the links, mentions and hashtags of a text tappable: a link opens in the browser, a
 * mention opens that user's page and a hashtag opens the text menu.
 */
public class TextRenderer {
	/**
	 * @param linkColor  the links' colour, or -1 for the theme's
	 * @param underline  whether links are underlined
	 * @param screenName the author, whose own mentions are left plain
	 */
	public CharSequence render(final Context context, String text, final int linkColor, final boolean underline,
							   String screenName, TweetEntities entities) {
		SpannableString spannable = new SpannableString(text);
		if (entities == null) {
			return spannable;
		}
		if (entities.getUrls() != null) {
			for (final URLEntity url : entities.getUrls()) {
				link(spannable, url.getExpandedURL(), new Link(linkColor, underline) {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getExpandedURL()));
						// The context need not be an activity, so the browser is started in a new
						// task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}
		if (entities.getUserMentions() != null) {
			for (final UserMentionEntity mention : entities.getUserMentions()) {
				// The names are compared without regard to case, and a null screenName matches
				// none of them, so every mention is linked.
				if (mention.getScreenName().equalsIgnoreCase(screenName)) {
					continue;
				}
				link(spannable, "@" + mention.getScreenName(), new Link(linkColor, underline) {
					@Override
					public void onClick(View widget) {
						Bundle args = new Bundle();
						args.putLong("user_id", mention.getId());
						new ScreenNavigator().navigateTo(context, UserPageActivity.class, ScreenType.USER_PAGE, args);
					}
				});
			}
		}
		// TextMenu needs an Activity, so from any other context hashtags stay plain.
		if (entities.getHashtags() != null && context instanceof Activity) {
			for (final HashtagEntity hashtag : entities.getHashtags()) {
				link(spannable, "#" + hashtag.getText(), new Link(linkColor, underline) {
					@Override
					public void onClick(View widget) {
						new TextMenu((Activity) context, "#" + hashtag.getText()).showMenu(widget);
					}
				});
			}
		}
		return spannable;
	}

	private static void link(SpannableString spannable, String target, ClickableSpan span) {
		// Only the first case-sensitive match is linked: in "@ab @ab" only the first mention gets
		// a span. A target that does not appear in the text gets no span at all.
		int start = spannable.toString().indexOf(target);
		if (start >= 0) {
			spannable.setSpan(span, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private abstract static class Link extends ClickableSpan {
		private final int color;
		private final boolean underline;

		Link(int color, boolean underline) {
			this.color = color;
			this.underline = underline;
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			// The super call first applies the paint's link colour and underline. A colour other
			// than -1 then replaces that colour, and the underline is set in every case.
			super.updateDrawState(paint);
			if (color != -1) {
				paint.setColor(color);
			}
			paint.setUnderlineText(underline);
		}
	}
}
