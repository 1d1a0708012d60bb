package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.m.action.TrendsLoader;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;

/**
 * One settings screen, kept in "sobacha_prefs" where SettingsStore reads it. The notification
 * sound opens the ringtone picker, whose choice AppPreferenceActivity stores, and the trend
 * location lists the places that have trends.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {
	private Account account;

	/** For the fragment manager, which makes the screen again from its arguments. */
	public PreferencesFragment() {
	}

	public PreferencesFragment(Account account, int preferencesId) {
		this.account = account;
		Bundle args = new Bundle();
		args.putInt("preferences", preferencesId);
		setArguments(args);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		if (account == null) {
			account = ((SobaChaApplication) requireActivity().getApplication()).getSessionManager();
		}
		getPreferenceManager().setSharedPreferencesName("sobacha_prefs");
		setPreferencesFromResource(requireArguments().getInt("preferences"), rootKey);
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		if (PreferenceKey.NOTIFICATION_SOUND.getKey().equals(preference.getKey())) {
			String sound = SettingsStore.getString(getActivity(), PreferenceKey.NOTIFICATION_SOUND);
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, sound.isEmpty() ? null : Uri.parse(sound));
			// AppPreferenceActivity stores the picked sound.
			getActivity().startActivityForResult(intent, 1);
			return true;
		}
		if (PreferenceKey.TREND_LOCATION.getKey().equals(preference.getKey())) {
			new TrendsLoader(getActivity(), account).loadAvailableTrends(getView());
			return true;
		}
		return super.onPreferenceTreeClick(preference);
	}
}
