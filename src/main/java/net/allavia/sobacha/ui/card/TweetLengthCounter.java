/*
 * Computes how many characters remain of a 280-character tweet. Each URL is first swapped for a
 * fixed 23-character placeholder, so every link counts the same. Each character is then weighted
 * in hundredths. For example, "abc" weighs 300, which is 3 characters, leaving 277.
 */
package net.allavia.sobacha.ui.card;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TweetLengthCounter {
    private Pattern urlPattern = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

    private boolean isLowSurrogate(int codePoint) {
        return (0xDC00 <= codePoint && codePoint <= 0xDFFF);
    }

    private boolean isWideCodePoint(int codePoint) {
        return (codePoint >= 0 && codePoint <= 0x1100 - 1) || // Basic Latin, IPA, etc..
                (0x2000 <= codePoint && codePoint <= 0x200d) || // General punctuation spaces
                (0x2010 <= codePoint && codePoint <= 0x201f) || // Punctuations
                (0x2032 <= codePoint && codePoint <= 0x2037); // More Punctuations
    }

    private String replaceUrls(String text) {
        Matcher matcher = this.urlPattern.matcher(text);
        return matcher.replaceAll("https://t.co/----------");
    }

    // Listed code points weigh 100, all others 200; a low surrogate adds nothing to its pair.
    int getRemainingCharCount(String body) {
        String adjustedBody = replaceUrls(body);
        int weightedLength = 0;

        for (int i = 0; i < adjustedBody.length(); ++i) {
            // At a high surrogate, codePointAt returns the whole supplementary code point (weight
            // 200). At the next index it returns the lone low surrogate (weight 0), so one emoji
            // counts as 2 characters.
            int codePoint = adjustedBody.codePointAt(i);
            int weight = 200;

            if (isLowSurrogate(codePoint)) {
                weight = 0;
            } else if (isWideCodePoint(codePoint)) {
                weight = 100;
            }

            weightedLength += weight;
        }

        // Rounds up, so 350 weight gives 4 characters and 276 remaining; text over the limit gives
        // a negative result.
        return 280 - (int) Math.ceil((double) weightedLength / 100.0);
    }
}
