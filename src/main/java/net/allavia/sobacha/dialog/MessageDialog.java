package net.allavia.sobacha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.Serializable;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;

public abstract class MessageDialog implements Serializable{
    public abstract void onPositive();
    public void onNegative(){}
    public void onCancel(){}

    /**
     * Shows the message resource as it is, with no formatting step.
     */
    public void show(Context context, int title_id, int message_id) {
        showMessage(context, title_id, message_id, null);
    }


    /**
     * When formatArg is not null, the message resource is used as a format string with formatArg as
     * its only argument. For example, "Delete %s?" with "foo" gives "Delete foo?". A cancel such
     * as the back key calls onCancel, not onNegative.
     */
    public void showMessage(Context context, int title_id, int message_id, String formatArg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        String message_text = ResourceHelper.getString(context, message_id);
        if(null != formatArg) {
            message_text = String.format(message_text, formatArg);
        }

        alertDialogBuilder.setTitle(title_id);
        alertDialogBuilder.setMessage(message_text);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onPositive();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onNegative();
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MessageDialog.this.onCancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
