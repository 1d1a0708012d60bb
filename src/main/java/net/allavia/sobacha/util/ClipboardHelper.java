/*
 * Copies text to the clipboard and always shows a confirmation toast afterwards. When AppSettings
 * allows ClipData, it uses the ClipboardManager clip API with the given label. Otherwise it uses
 * the older text-only clipboard, which has no place for the label.
 */
package net.allavia.sobacha.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import net.allavia.matecha.R;
import net.allavia.sobacha.notification.ToastHelper;

public class ClipboardHelper {

    private void setClip(Context context, String label, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        manager.setPrimaryClip(clip);
    }

    public void copyText(Context context, String label, String text) {
        if (AppSettings.canUseClipData())
            setClip(context, label, text);
        else {
            // The same clipboard service is cast to the older text-only manager type here.
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        ToastHelper.showToast(context, R.string.url_was_copied_to_clipboard);
    }

}
