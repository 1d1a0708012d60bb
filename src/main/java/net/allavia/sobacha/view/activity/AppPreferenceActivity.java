/*
 * Shows one preference screen, chosen by the numeric host of the launch intent's data URI, and
 * records the notification sound returned by the ringtone picker. onCreate applies the ThemeHelper
 * theme, then maps hosts 0 to 4 to an XML resource for a PreferencesFragment built with the
 * session Account, and places that fragment in the fragment_preferences container. A result for
 * request code 1 stores the picked ringtone URI under NOTIFICATION_SOUND.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.ui.theme.ThemeHelper;

public class AppPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the low 16 bits are compared, so a request code of 0x00010001 matches case 1 just
        // as 1 does.
        switch (requestCode & 0xffff) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null pick is stored as an empty string rather than keeping the earlier
                    // sound.
                    if (uri != null) {
                        SettingsStore.putValue(this, PreferenceKey.NOTIFICATION_SOUND, uri.toString());
                    }
                    else {
                        SettingsStore.putValue(this, PreferenceKey.NOTIFICATION_SOUND, "");
                    }
                }
                break;

            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created
        // afterwards.
        int theme = new ThemeHelper(this).getThemeResId();
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        Account sessionManager = ((SobaChaApplication) getApplication()).getSessionManager();
        final PreferencesFragment fragment;

        Intent intent = getIntent();
        // Without an intent, a data URI or a known host number, no fragment is added and the
        // layout stays empty.
        if (intent == null)
            return;

        Uri uri = intent.getData();
        if (uri == null)
            return;

        // Example: a URI whose host is 3 loads pref_mute, while a host that is not a number makes
        // parseInt throw NumberFormatException.
        switch (Integer.parseInt(uri.getHost())) {
            case 0: {
                fragment = new PreferencesFragment(sessionManager, R.xml.pref);
                break;
            }

            case 1: {
                fragment = new PreferencesFragment(sessionManager, R.xml.pref_general);
                break;
            }

            case 2: {
                fragment = new PreferencesFragment(sessionManager, R.xml.pref_appearance);
                break;
            }

            case 3: {
                fragment = new PreferencesFragment(sessionManager, R.xml.pref_mute);
                break;
            }

            case 4: {
                fragment = new PreferencesFragment(sessionManager, R.xml.pref_notifications);
                break;
            }

            default: {
                return;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_preferences, fragment);
        transaction.commit();
    }
}
