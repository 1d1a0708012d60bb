/*
 * Notified by NfcPusher when the adapter reports a finished NDEF push.
 */
package net.allavia.sobacha.nfc;

public interface PushCallback {
    void onPushComplete();
}
