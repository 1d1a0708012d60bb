package net.allavia.sobacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.view.ActionMode;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.WindowCallbackWrapper;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.nfc.PackedRecord;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.AppPreferenceActivity;
import net.allavia.sobacha.view.activity.LicenseActivity;
import net.allavia.sobacha.view.activity.MainActivity;
import net.allavia.sobacha.view.activity.MutePreferenceActivity;
import net.allavia.sobacha.view.activity.NfcSendActivity;
import net.allavia.sobacha.view.activity.VersionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import stub.StandInService;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private StandInService service;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		service = StandIn.fresh();
		StandInService.User me = service.addUser("me");
		StandInService.User alice = service.addUser("alice");
		me.following.add(alice.id);
		service.addTweet(alice, "plain news");
		service.addTweet(alice, "big spoiler ahead");
		StandIn.signIn(service, me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> main.createAdapter(TimelineType.HOME).getCount() == 2);
	}

	private AppPreferenceActivity openSettings(Intent intent) {
		return Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();
	}

	/**
	 * Every settings activity hosts its preferences in the R.id.fragment_preferences container.
	 */
	private static PreferenceFragmentCompat screen(AppPreferenceActivity activity) {
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_preferences);
	}

	/**
	 * Looks only at top-level preferences and taps the first whose title matches; contentEquals
	 * lets a String match the CharSequence title. A missing title throws AssertionError, so a
	 * renamed item fails the test.
	 */
	private static void click(PreferenceFragmentCompat screen, String title) {
		for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++) {
			Preference preference = screen.getPreferenceScreen().getPreference(i);
			if (title.contentEquals(preference.getTitle())) {
				preference.performClick();
				return;
			}
		}
		throw new AssertionError("no preference " + title);
	}

	@Test
	public void theScreensOpenFromTheMenuAndAChangedSettingChangesThePosting() {
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(R.id.buttonMenuSettings).performClick();
		// The menu only starts an intent; the screen is built from it by hand, as is each nested
		// screen below.
		AppPreferenceActivity root = openSettings(shadowOf(main).getNextStartedActivity());
		click(screen(root), root.getString(R.string.general));
		AppPreferenceActivity general = openSettings(shadowOf(root).getNextStartedActivity());
		click(screen(general), general.getString(R.string.confirm_post));
		// After one click the stored value reads true.
		assertTrue(SettingsStore.getBoolean(general, PreferenceKey.CONFIRM_POST));
		((EditText) main.findViewById(R.id.editTextTweet)).setText("asks now");
		main.findViewById(R.id.buttonPost).performClick();
		// With the confirmation on, posting raises an alert dialog.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// A screen is made again after a configuration change.
		ActivityController<AppPreferenceActivity> rotated = Robolectric.buildActivity(AppPreferenceActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-pref://2"))).setup();
		// recreate rebuilds the screen as after a rotation; it must still hold preferences.
		rotated.recreate();
		assertTrue(screen(rotated.get()).getPreferenceScreen().getPreferenceCount() > 0);
		// Screens 2, 3 and 4 are each checked to build a non-empty preference list.
		for (int screen = 2; screen <= 4; screen++) {
			assertTrue(screen(openSettings(new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-pref://" + screen)))).getPreferenceScreen().getPreferenceCount() > 0);
		}
		// The license and version items start their own activities, which are then set up to show
		// they build.
		click(screen(root), root.getString(R.string.license));
		assertEquals(LicenseActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
		click(screen(root), root.getString(R.string.version));
		assertEquals(VersionActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
		Robolectric.buildActivity(LicenseActivity.class).setup();
		Robolectric.buildActivity(VersionActivity.class).setup();
	}

	@Test
	public void theNotificationSoundAndTheTrendLocationAreStored() {
		AppPreferenceActivity notifications = openSettings(new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-pref://4")));
		click(screen(notifications), notifications.getString(R.string.notification_sound));
		// The sound item starts the system ringtone picker for a result.
		Intent picker = shadowOf(notifications).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The picked URI is handed back as a RESULT_OK result and stored as its string form.
		shadowOf(notifications).receiveResult(picker, AppPreferenceActivity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/7")));
		assertEquals("content://media/internal/audio/7", SettingsStore.getString(notifications, PreferenceKey.NOTIFICATION_SOUND));

		AppPreferenceActivity general = openSettings(new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-pref://1")));
		click(screen(general), general.getString(R.string.trend_location));
		StandIn.waitFor(() -> org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow() != null
				&& org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
		// Choosing the entry titled "Tokyo" stores the number 1118370 as an int.
		StandIn.choose("Tokyo");
		assertEquals(1118370, SettingsStore.getInt(general, PreferenceKey.TREND_LOCATION));
	}

	@Test
	public void aMutedWordHidesTweetsUntilItIsDeleted() {
		AppPreferenceActivity mute = openSettings(new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-pref://3")));
		// The "words" item opens MutePreferenceActivity, built from the started intent.
		click(screen(mute), mute.getString(R.string.words));
		ActivityController<MutePreferenceActivity> controller = Robolectric.buildActivity(MutePreferenceActivity.class, shadowOf(mute).getNextStartedActivity()).setup();
		MutePreferenceActivity words = controller.get();
		ListView list = words.findViewById(R.id.listViewEditable);

		words.findViewById(R.id.buttonAddItem).performClick();
		AlertDialog blank = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) blank.findViewById(R.id.editTextDialog)).setText("  ");
		blank.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the dialog's handling finishes before the list is counted;
		// the blank entry adds nothing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());

		words.findViewById(R.id.buttonAddItem).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.editTextDialog)).setText("spoiler");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TweetAdapter home = main.createAdapter(TimelineType.HOME);
		// Once "spoiler" is muted, home shrinks from 2 to 1 and keeps only "plain news".
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1 && home.getCount() == 1);
		assertEquals("plain news", home.getItem(0).getStatus().getText());

		// The window callback is wrapped to capture the ActionMode that checking an item starts,
		// since the test needs that mode's menu.
		List<ActionMode> modes = new ArrayList<>();
		Window.Callback callback = words.getWindow().getCallback();
		words.getWindow().setCallback(new WindowCallbackWrapper(callback) {
			@Override
			public void onActionModeStarted(ActionMode mode) {
				modes.add(mode);
				super.onActionModeStarted(mode);
			}
		});
		list.setItemChecked(0, true);
		// Runs the mode's item with id 2 and confirms its dialog; the list then empties.
		modes.get(0).getMenu().performIdentifierAction(2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0);

		// A fresh MainActivity shows both tweets again, so removing the word lifts the mute.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> again.createAdapter(TimelineType.HOME).getCount() == 2);
	}

	@Test
	public void aMuteListIsSentWithNfc() {
		// NFC hardware, the feature flag and the enabled state are all set before the activity is
		// built.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		// The URI host picks which mute list opens, here "clients".
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-mute://clients"));
		MutePreferenceActivity clients = Robolectric.buildActivity(MutePreferenceActivity.class, intent).setup().get();
		clients.findViewById(R.id.buttonAddItem).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.editTextDialog)).setText("NoisyApp");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Menu item 1 starts NfcSendActivity.
		shadowOf(clients).clickMenuItem(1);
		Intent send = shadowOf(clients).getNextStartedActivity();
		assertEquals(NfcSendActivity.class.getName(), send.getComponent().getClassName());

		NfcSendActivity sender = Robolectric.buildActivity(NfcSendActivity.class, send).setup().get();
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(sender));
		// The push callback's message is built, and the first record's payload is turned back into
		// a string and parsed by PackedRecord.
		String record = new String(nfc.getNdefPushMessageCallback().createNdefMessage(null).getRecords()[0].getPayload());
		// The label is the list name and the extras are its entries.
		PackedRecord packed = new PackedRecord(record);
		assertEquals("clients", packed.getLabel());
		assertEquals(List.of("NoisyApp"), List.of(packed.getExtras()));
		// An empty payload with no extras reads back as it was written.
		assertEquals("", new PackedRecord(new PackedRecord(sender, "words", 0, "", new String[0]).serialize()).getPayload());
		// When the push completes, the sender finishes.
		nfc.getOnNdefPushCompleteCallback().onNdefPushComplete(null);
		assertTrue(sender.isFinishing());
	}
}
