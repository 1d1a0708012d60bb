/*
 * Reads the current theme's attributes to class it as light, dark or black, and maps that mode to
 * a style id. In the dark and black modes, a resource id is swapped for the one whose entry name
 * has "_dark" in place of "_light".
 */
package net.allavia.sobacha.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import net.allavia.matecha.R;
import net.allavia.sobacha.settings.theme.ThemeMode;

/**
 * The app's light, dark and black themes, and the lookup of a resource named "*_light" as its
 * "*_dark" twin where the context's theme is dark or black.
 */
public class ThemeHelper {
	private final Context context;

	public ThemeHelper(Context context) {
		this.context = context;
	}

	public int getLightTheme() {
		return R.style.Theme_SobaCha_Light;
	}

	public int getDarkTheme() {
		return R.style.Theme_SobaCha_Dark;
	}

	public int getBlackTheme() {
		return R.style.Theme_SobaCha_Black;
	}

	public ThemeMode getThemeMode() {
		TypedArray a = context.getTheme().obtainStyledAttributes(
				new int[]{androidx.appcompat.R.attr.isLightTheme, android.R.attr.colorBackground});
		try {
			// A theme without isLightTheme counts as light.
			if (a.getBoolean(0, true)) {
				return ThemeMode.LIGHT;
			}
			// Only an exactly opaque black background (0xFF000000) gives BLACK; any other
			// non-light background gives DARK.
			return a.getColor(1, 0) == Color.BLACK ? ThemeMode.BLACK : ThemeMode.DARK;
		} finally {
			a.recycle();
		}
	}

	public int getThemeResId() {
		switch (getThemeMode()) {
			case DARK:
				return getDarkTheme();
			case BLACK:
				return getBlackTheme();
			default:
				return getLightTheme();
		}
	}

	public int resolveDrawable(int lightId) {
		return resolve(lightId, "drawable");
	}

	public int resolveColor(int lightId) {
		return ContextCompat.getColor(context, resolve(lightId, "color"));
	}

	private int resolve(int lightId, String type) {
		if (getThemeMode() == ThemeMode.LIGHT) {
			return lightId;
		}
		Resources resources = context.getResources();
		// Every "_light" is replaced, so "bg_light" becomes "bg_dark". getIdentifier returns 0
		// when no resource has that name, and then the light id is kept.
		String name = resources.getResourceEntryName(lightId).replace("_light", "_dark");
		int darkId = resources.getIdentifier(name, type, resources.getResourcePackageName(lightId));
		return darkId != 0 ? darkId : lightId;
	}
}
