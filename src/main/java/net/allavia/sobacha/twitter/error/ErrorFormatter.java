package net.allavia.sobacha.twitter.error;

import android.content.Context;

import twitter4j.TwitterException;

/**
 * A one-line description of a failed request, shown under the failure toast.
 */
public class ErrorFormatter {
	public static String format(Context context, TwitterException e) {
		if (e.getErrorMessage() != null) {
			return e.getErrorCode() + ": " + e.getErrorMessage();
		}
		return e.getStatusCode() > 0 ? "HTTP " + e.getStatusCode() : String.valueOf(e.getMessage());
	}
}
