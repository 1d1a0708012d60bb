/*
 * Shows a titled message with a check box and OK/Cancel buttons, and reports the check box state
 * to the subclass only when OK is pressed. Each call to show builds and displays a new dialog.
 */
package net.allavia.sobacha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.allavia.matecha.R;

public abstract class DontShowAgainDialog {
    /**
     * Called on the UI thread from the OK button with whether the box was ticked. Cancel, the back
     * key or a touch outside the dialog never call it.
     */
    public abstract void onResult(boolean dont_show_again);

    public void show(Context context, int title_id, int message_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_dont_show_again, null);
        TextView textView = layout.findViewById(R.id.textViewDialogDontShowAgain);
        final CheckBox checkBox = layout.findViewById(R.id.checkBoxDontShowAgain);
        builder.setView(layout);
        builder.setTitle(title_id);
        textView.setText(message_id);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onResult(checkBox.isChecked());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
