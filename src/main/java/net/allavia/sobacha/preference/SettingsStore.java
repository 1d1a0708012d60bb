/*
 * Reads and writes typed values in one private shared-preferences file, finding each value by its
 * definition's key and falling back to the definition's default. Integers and longs are stored as
 * strings. The numeric getters therefore read a string and parse it, and this matches putValue's
 * INTEGER and LONG branch.
 */
package net.allavia.sobacha.preference;

import android.content.Context;
import android.content.SharedPreferences;

import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.preference.key.PreferenceDef;

public class SettingsStore {
    public static boolean getBoolean(Context context, PreferenceDef def) {
        // User Stream is always treated as disabled.
        if (def == PreferenceKey.USER_STREAM) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences("sobacha_prefs", Context.MODE_PRIVATE);
        String key = def.getKey();
        // The cast unboxes the default, so a definition read here must have a Boolean default.
        boolean defaultValue = (boolean) def.getDefaultValue();
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, PreferenceDef def) {
        SharedPreferences prefs = context.getSharedPreferences("sobacha_prefs", Context.MODE_PRIVATE);
        String key = def.getKey();
        // The default is turned into its string form, so a missing key parses back to the same
        // number.
        String defaultValue = String.valueOf(def.getDefaultValue());
        String str = prefs.getString(key, defaultValue);
        // Only plain digit strings are parsed: "42" gives 42, while "-5", "" or "4a" return the
        // default. A digit string beyond int range makes parseInt throw NumberFormatException.
        return str.matches("[0-9]+") ? Integer.parseInt(str) : (int) def.getDefaultValue();
    }

    public static long getLong(Context context, PreferenceDef def) {
        SharedPreferences prefs = context.getSharedPreferences("sobacha_prefs", Context.MODE_PRIVATE);
        String key = def.getKey();
        String defaultValue = String.valueOf(def.getDefaultValue());
        String str = prefs.getString(key, defaultValue);
        // Same digit-only rule as getInt, parsed as a long. The fallback cast needs the default to
        // be a Long.
        return str.matches("[0-9]+") ? Long.parseLong(str) : (long) def.getDefaultValue();
    }

    public static String getString(Context context, PreferenceDef def) {
        SharedPreferences prefs = context.getSharedPreferences("sobacha_prefs", Context.MODE_PRIVATE);
        String key = def.getKey();
        String defaultValue = (String) def.getDefaultValue();
        return prefs.getString(key, defaultValue);
    }

    public static void putValue(Context context, PreferenceDef def, Object value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sobacha_prefs", Context.MODE_PRIVATE).edit();
        // The value must match the definition's type or the cast throws ClassCastException. A type
        // not listed here writes nothing, though apply still runs.
        switch (def.getType()) {
            case STRING:
                editor.putString(def.getKey(), (String) value);
                break;
            case INTEGER: case LONG:
                // Numbers are stored as strings
                editor.putString(def.getKey(), String.valueOf(value));
                break;
            case BOOLEAN:
                editor.putBoolean(def.getKey(), (boolean) value);
                break;
        }

        // apply saves in the background; reads in this process see the new value at once.
        editor.apply();
    }
}
