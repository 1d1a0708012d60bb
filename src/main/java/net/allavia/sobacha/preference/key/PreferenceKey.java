/*
 * Defines each setting with its stored type and default. The key is the constant's name
 * lower-cased, for example CONFIRM_RETWEET gives "confirm_retweet".
 */
package net.allavia.sobacha.preference.key;

import java.util.Locale;

/**
 * Every setting the app reads, keyed by its lower-case name (the keys of res/xml/pref*.xml).
 */
public enum PreferenceKey implements PreferenceDef {
	/**
	 * Each default's boxed type must match its Type: 0L is a Long for LONG, and 1600 an Integer
	 * for INTEGER.
	 */
	LAST_USER_ID(Type.LONG, 0L),
	USER_STREAM(Type.BOOLEAN, false),
	ACCOUNT_SHORTCUT(Type.BOOLEAN, true),
	AUTO_RESIZE(Type.INTEGER, 1600),
	CAMERA_BUTTON(Type.INTEGER, 0),
	CONFIRM_POST(Type.BOOLEAN, false),
	CONFIRM_RETWEET(Type.BOOLEAN, true),
	CONFIRM_FAVORITE(Type.BOOLEAN, false),
	CONFIRM_QUIT(Type.BOOLEAN, true),
	DUAL_TIMELINE_MODE(Type.BOOLEAN, false),
	EXCLUDE_RETWEET(Type.BOOLEAN, false),
	FAST_SCROLL(Type.BOOLEAN, false),
	FULL_SCREEN(Type.BOOLEAN, false),
	HIDE_ACTION_BAR(Type.BOOLEAN, false),
	KEEP_POSITION(Type.BOOLEAN, true),
	STORE_TIMELINE(Type.BOOLEAN, true),
	USE_ANIMATION(Type.BOOLEAN, true),
	NOTIFICATION_SOUND(Type.STRING, ""),
	NOTIFY_MENTION(Type.BOOLEAN, true),
	NOTIFY_RETWEETED(Type.BOOLEAN, true),
	NOTIFY_FAVORITED(Type.BOOLEAN, true),
	NOTIFY_MESSAGE(Type.BOOLEAN, true),
	TREND_LOCATION(Type.INTEGER, -1),
	USE_SCREEN_NAME_DIR(Type.BOOLEAN, false);

	private final Type type;
	private final Object defaultValue;

	PreferenceKey(Type type, Object defaultValue) {
		this.type = type;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		// Locale.ROOT keeps keys the same under every device locale; Turkish rules, for instance,
		// would lower-case "I" to a dotless letter.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public Type getType() {
		return type;
	}
}
