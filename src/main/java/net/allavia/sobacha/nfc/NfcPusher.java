/*
 * Offers a text string to nearby devices over Android Beam. pushMessage registers a factory that
 * builds the message only when the adapter asks for one: a plain-text MIME record followed by an
 * application record for this package. It also registers a listener that forwards completion to
 * the PushCallback given at construction. isNfcEnabled and pushMessage use the adapter directly,
 * and it is null on devices without NFC, so isAvailable tells whether they can be used.
 */
package net.allavia.sobacha.nfc;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import net.allavia.sobacha.util.AppSettings;

public class NfcPusher {

    private Activity activity;
    private NfcAdapter adapter;
    private PushCallback callback;

    public NfcPusher(Activity activity, PushCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.adapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public boolean isPushEnabled() {
        // When the settings report NDEF push as unsupported, push counts as enabled and the
        // adapter is not asked.
        return AppSettings.isNdefPushSupported() ? this.adapter.isNdefPushEnabled() : true;
    }

    public boolean isAvailable() {
        return this.adapter != null;
    }

    public boolean isNfcEnabled() {
        return this.adapter.isEnabled();
    }

    public void pushMessage(String text) {
        // Both callbacks are tied to this activity; the message itself is built later, at beam
        // time, from the captured text.
        this.adapter.setNdefPushMessageCallback(new PushMessageFactory(text), this.activity);
        this.adapter.setOnNdefPushCompleteCallback(new PushCompleteListener(), this.activity);
    }

    private class PushMessageFactory implements NfcAdapter.CreateNdefMessageCallback {
        private String text;

        PushMessageFactory(String text) {
            this.text = text;
        }

        private NdefRecord createMimeRecord(String mimeType, byte[] text) {
            // Raw MIME record: the type bytes use the platform default charset, and the record ID
            // is empty.
            return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(), new byte[0], text);
        }

        @Override
        public NdefMessage createNdefMessage(NfcEvent event) {
            String packageName = NfcPusher.this.activity.getPackageName();
            // The application record comes last and names this package, so the receiving device
            // can hand the message to the same app.
            final NdefMessage msg = new NdefMessage(new NdefRecord[] {
                this.createMimeRecord("text/plain", this.text.getBytes()),
                NdefRecord.createApplicationRecord(packageName)
            });

            return msg;
        }
    }

    private class PushCompleteListener implements NfcAdapter.OnNdefPushCompleteCallback {
        @Override
        public void onNdefPushComplete(NfcEvent event) {
            NfcPusher.this.callback.onPushComplete();
        }
    }
}
