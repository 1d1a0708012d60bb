package net.allavia.sobacha.preference.sound;

import android.content.Context;
import android.net.Uri;

import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;

/**
 * The notification sound chosen in the settings; null when none is chosen.
 */
public class SoundSource {
	private Uri uri;

	/** Takes up the sound stored in NOTIFICATION_SOUND, so the next notification plays it. */
	public void play(Context context) {
		String value = SettingsStore.getString(context, PreferenceKey.NOTIFICATION_SOUND);
		uri = value.isEmpty() ? null : Uri.parse(value);
	}

	public Uri getUri() {
		return uri;
	}
}
