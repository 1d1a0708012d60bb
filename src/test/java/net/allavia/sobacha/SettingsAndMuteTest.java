/*
 * Checks pieces the screens rely on, using only the application context and no activity: resource
 * lookup, how ThemeHelper reads a theme's mode and swaps drawables, how SettingsStore's typed
 * reads fall back to defaults, and how MuteRepository keeps separate tables. Each test stands
 * alone and shares nothing but that context.
 */
package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.db.MuteRepository;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.settings.theme.ThemeMode;
import net.allavia.sobacha.ui.theme.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMuteTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsTheProjectsResources() {
		assertEquals("OK", ResourceHelper.getString(context, R.string.ok));
		// Resolves colorPrimary (index 0) and colorBackground (index 1) in the Black theme; the
		// background must be opaque black, and recycle frees the array afterwards.
		TypedArray a = new ContextThemeWrapper(context, R.style.Theme_SobaCha_Black)
				.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary, android.R.attr.colorBackground});
		assertTrue(a.hasValue(0));
		assertEquals(0xff000000, a.getColor(1, 0));
		a.recycle();
	}

	@Test
	public void theThemesTellTheirModeAndPickTheirIcons() {
		ThemeHelper light = new ThemeHelper(new ContextThemeWrapper(context, R.style.Theme_SobaCha_Light));
		ThemeHelper dark = new ThemeHelper(new ContextThemeWrapper(context, R.style.Theme_SobaCha_Dark));
		ThemeHelper black = new ThemeHelper(new ContextThemeWrapper(context, R.style.Theme_SobaCha_Black));
		assertEquals(ThemeMode.LIGHT, light.getThemeMode());
		assertEquals(ThemeMode.DARK, dark.getThemeMode());
		assertEquals(ThemeMode.BLACK, black.getThemeMode());
		assertEquals(R.drawable.favorite_light, light.resolveDrawable(R.drawable.favorite_light));
		// The black theme maps the light favorite icon to its dark twin, while the light theme
		// keeps it.
		assertEquals(R.drawable.favorite_dark, black.resolveDrawable(R.drawable.favorite_light));
		// Without a dark twin the light one is kept.
		assertEquals(R.drawable.camera_light, dark.resolveDrawable(R.drawable.camera_light));
		assertEquals(R.style.Theme_SobaCha_Black, black.getThemeResId());
	}

	@Test
	public void typedReadsFallBackToTheDefaultAndHoldUserStreamOff() {
		// Reads before any write give the defaults: 0 for LAST_USER_ID and -1 for TREND_LOCATION.
		assertEquals(0L, SettingsStore.getLong(context, PreferenceKey.LAST_USER_ID));
		assertEquals(-1, SettingsStore.getInt(context, PreferenceKey.TREND_LOCATION));
		SettingsStore.putValue(context, PreferenceKey.LAST_USER_ID, 42L);
		SettingsStore.putValue(context, PreferenceKey.TREND_LOCATION, 23424856);
		SettingsStore.putValue(context, PreferenceKey.CONFIRM_POST, true);
		SettingsStore.putValue(context, PreferenceKey.USER_STREAM, true);
		SettingsStore.putValue(context, PreferenceKey.NOTIFICATION_SOUND, "content://sound/1");
		assertEquals(42L, SettingsStore.getLong(context, PreferenceKey.LAST_USER_ID));
		assertEquals(23424856, SettingsStore.getInt(context, PreferenceKey.TREND_LOCATION));
		assertTrue(SettingsStore.getBoolean(context, PreferenceKey.CONFIRM_POST));
		// USER_STREAM reads false even right after true was stored.
		assertFalse(SettingsStore.getBoolean(context, PreferenceKey.USER_STREAM));
		assertEquals("content://sound/1", SettingsStore.getString(context, PreferenceKey.NOTIFICATION_SOUND));
		// Only plain digits parse: a negative stored number reads as the default.
		SettingsStore.putValue(context, PreferenceKey.TREND_LOCATION, -5);
		assertEquals(-1, SettingsStore.getInt(context, PreferenceKey.TREND_LOCATION));
	}

	@Test
	public void muteRepositorySavesRemovesAndListsPerTable() {
		MuteRepository words = new MuteRepository(context, "words");
		words.open();
		words.save("spoiler");
		words.save("ads");
		// A second save of "spoiler" adds nothing: the list below keeps first-insertion order with
		// no duplicate.
		words.save("spoiler");
		// A different table name gives an independent list: "someone" never shows up among the
		// words.
		MuteRepository users = new MuteRepository(context, "users");
		users.open();
		users.save("someone");
		assertEquals(List.of("spoiler", "ads"), words.getAllKeys());
		words.remove("spoiler");
		assertEquals(List.of("ads"), words.getAllKeys());
		assertEquals(1, users.getAll().size());
		words.close();
		users.close();
	}
}
