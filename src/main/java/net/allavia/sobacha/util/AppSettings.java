/*
 * Answers each feature question by comparing Build.VERSION.SDK_INT with a fixed API level. Several
 * questions share a level, so on any one device their answers agree.
 */
package net.allavia.sobacha.util;

import android.os.Build;

/**
 * What the platform the app runs on supports, by its API level.
 */
public class AppSettings {
	private static boolean atLeast(int level) {
		// Inclusive: a device at exactly the named level counts as supported.
		return Build.VERSION.SDK_INT >= level;
	}

	public static boolean isMarshmallowOrLater() {
		return atLeast(Build.VERSION_CODES.M);
	}

	public static boolean isOreoOrLater() {
		return atLeast(Build.VERSION_CODES.O);
	}

	public static boolean canCheckPermissions() {
		// Same level as the overlay check and isMarshmallowOrLater, which is API 23.
		return isMarshmallowOrLater();
	}

	public static boolean requiresOverlayPermission() {
		return isMarshmallowOrLater();
	}

	public static boolean canUseClipData() {
		return atLeast(Build.VERSION_CODES.JELLY_BEAN);
	}

	public static boolean canUseMultiWindow() {
		return atLeast(Build.VERSION_CODES.N);
	}

	public static boolean isHighPerformance() {
		// isHighPerformance, isLightTheme and useParentMargins all become true from API 21.
		return atLeast(Build.VERSION_CODES.LOLLIPOP);
	}

	public static boolean isAnimationEnabled() {
		return atLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean isLightTheme() {
		return atLeast(Build.VERSION_CODES.LOLLIPOP);
	}

	public static boolean isMultiChoiceEnabled() {
		return atLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean usePopupMenu() {
		return atLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean useParentMargins() {
		return atLeast(Build.VERSION_CODES.LOLLIPOP);
	}

	public static boolean useMediaStore() {
		// True on API 29 and later.
		return atLeast(Build.VERSION_CODES.Q);
	}

	/** Android Beam: from API 14 until its removal in API 34. */
	public static boolean isNdefPushSupported() {
		// On API 34 and above this is false, even though the API 14 check passes.
		return atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !atLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
	}

	public static boolean isNfcEnabled() {
		// Unlike isNdefPushSupported, this check has no upper bound.
		return atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}
}
