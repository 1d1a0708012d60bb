/*
 * Asks for one line of text in a dialog, opens the soft keyboard once the dialog appears, and
 * hides it again before handing control to the subclass on each way out. OK passes the typed text
 * to onPositive and the Cancel button calls onNegative. A cancel, such as the back key, calls
 * onCancel.
 */
package net.allavia.sobacha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.allavia.matecha.R;
import net.allavia.sobacha.keyboard.SoftKeyboardHelper;

public abstract class EditTextDialog {
    public abstract void onPositive(String text);
    public void onNegative(){}

    public void onCancel(){}

    /**
     * String resource id for the OK button. Zero or a negative value means the default ok label,
     * which show substitutes.
     */
    private int positiveLabel;

    public void setPositiveLabel(int ok) {
        this.positiveLabel = ok;
    }

    public void show(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_edittext, null);
        final EditText editText = layout.findViewById(R.id.editTextDialog);
        builder.setView(layout);
        // The substitute is stored back into the field, so later calls to show keep the ok label
        // until setPositiveLabel sets another.
        if(positiveLabel <= 0) {
            positiveLabel = R.string.ok;
        }
        builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SoftKeyboardHelper().hideKeyboard(context, editText);
                onPositive(editText.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SoftKeyboardHelper().hideKeyboard(context, editText);
                onNegative();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                new SoftKeyboardHelper().hideKeyboard(context, editText);
                EditTextDialog.this.onCancel();
            }
        });
        AlertDialog ad = builder.create();

        // The listener is attached before show, so it is already in place when the dialog first
        // appears and opens the keyboard for editText.
        new EditTextShowListener().attachShowListener(ad, context, editText);

        ad.show();
    }
}
