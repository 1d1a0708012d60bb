/*
 * Reads two Base64-encoded string resources and turns their decoded bytes into Strings using the
 * platform default charset. The first value is also passed through a character transform before it
 * is returned.
 */
package net.allavia.sobacha.keys;

import android.content.Context;
import android.util.Base64;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;

public class KeyReader {

    public static String getFirstKey(Context context) {
        byte[] data = Base64.decode(ResourceHelper.getString(context, R.string.key1), Base64.DEFAULT);
        char[] chars = new String(data).toCharArray();
        String key = "";
        // Raises every decoded character by one code unit; for example, decoded "ab" becomes "bc".
        for (char c : chars) {
            key += (char) (c + 1);
        }
        return key;
    }

    public static String getSecondKey(Context context) {
        byte[] data = Base64.decode(ResourceHelper.getString(context, R.string.key2), Base64.DEFAULT);
        return new String(data);
    }

}
