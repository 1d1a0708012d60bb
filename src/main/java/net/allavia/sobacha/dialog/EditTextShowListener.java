/*
 * Opens the soft keyboard for the text-input dialogs' edit field each time the dialog is shown.
 * The listener has to be attached before the dialog's show call.
 */
package net.allavia.sobacha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import net.allavia.sobacha.keyboard.SoftKeyboardHelper;

class EditTextShowListener {
    void attachShowListener(AlertDialog ad, Context context, EditText editText) {
        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new SoftKeyboardHelper().showKeyboard(context, editText);
            }
        });
    }
}
