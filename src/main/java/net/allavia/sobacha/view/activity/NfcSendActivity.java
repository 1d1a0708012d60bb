package net.allavia.sobacha.view.activity;

import android.os.Bundle;

import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.db.MuteRepository;
import net.allavia.sobacha.nfc.NfcPusher;
import net.allavia.sobacha.nfc.PackedRecord;
import net.allavia.sobacha.nfc.PushCallback;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

/**
 * Offers one mute table ("table" extra) to a device touched to this one, as a PackedRecord: the
 * table's name as label, the entries' count and the entries as extras.
 */
public class NfcSendActivity extends DarkThemeActivity implements PushCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_send);
		String table = getIntent().getStringExtra("table");
		MuteRepository repository = new MuteRepository(this, table);
		repository.open();
		List<String> entries = repository.getAllKeys();
		repository.close();

		NfcPusher pusher = new NfcPusher(this, this);
		if (!pusher.isAvailable() || !pusher.isNfcEnabled() || !pusher.isPushEnabled()) {
			ToastHelper.showToast(this, R.string.nfc_is_off);
			finish();
			return;
		}
		String record = new PackedRecord(this, table, entries.size(), getIntent().getStringExtra("database"),
				entries.toArray(new String[0])).serialize();
		pusher.pushMessage(record);
	}

	@Override
	public void onPushComplete() {
		ToastHelper.showToast(this, R.string.sent);
		finish();
	}
}
