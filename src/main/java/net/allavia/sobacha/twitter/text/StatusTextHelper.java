package net.allavia.sobacha.twitter.text;

import twitter4j.Status;
import twitter4j.URLEntity;

/**
 * Readable text of tweets: the text with its links expanded, the client's name and a tweet's URL.
 */
public class StatusTextHelper {
	public String getStatusText(Status status) {
		return expandUrls(status.getText(), status.getURLEntities());
	}

	/** The client's name without the link around it, as "Web" in &lt;a href="…"&gt;Web&lt;/a&gt;. */
	public String getClientName(Status status) {
		String source = status.getSource();
		return source == null ? "" : source.replaceAll("<[^>]*>", "");
	}

	/** The author of the tweet (of the original, for a retweet) and the users it mentions. */
	public String[] getScreenNames(Status status) {
		Status target = status.isRetweet() ? status.getRetweetedStatus() : status;
		java.util.Set<String> names = new java.util.LinkedHashSet<>();
		names.add(target.getUser().getScreenName());
		for (twitter4j.UserMentionEntity mention : target.getUserMentionEntities()) {
			names.add(mention.getScreenName());
		}
		return names.toArray(new String[0]);
	}

	public String getStatusUrl(String screenName, long statusId) {
		return "https://twitter.com/" + screenName + "/status/" + statusId;
	}

	public String expandUrls(String text, URLEntity[] entities) {
		if (text == null || entities == null) {
			return text;
		}
		for (URLEntity entity : entities) {
			text = expandUrl(text, entity);
		}
		return text;
	}

	public String expandUrl(String text, URLEntity entity) {
		return text.replace(entity.getURL(), entity.getExpandedURL());
	}
}
