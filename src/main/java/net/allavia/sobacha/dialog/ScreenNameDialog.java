/*
 * Asks for a screen name next to a fixed "@" label, offers completion from the account's past
 * names, and passes the typed text to the subclass. The keyboard opens when the dialog shows and
 * is hidden before onPositive, onNegative or onCancel runs. The label is not part of the returned
 * text.
 */
package net.allavia.sobacha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import net.allavia.matecha.R;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.history.ScreenNameHistory;
import net.allavia.sobacha.keyboard.SoftKeyboardHelper;
import net.allavia.sobacha.util.AppSettings;

/**
 * スクリーン名を入力させるダイアログ
 *
 */
public abstract class ScreenNameDialog {
    public abstract void onPositive(String text);
    public void onNegative(){}
    public void onCancel(){}


    /**
     * account may be null, which shows the field without any completion list.
     */
    public void show(final Context context, final Account account) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_screen_name, null);

        // An AutoCompleteTextView is an EditText, so the shared keyboard helper and show listener
        // accept it.
        final AutoCompleteTextView editText = layout.findViewById(R.id.editTextScreenNameDialog);

        if(null != account) {
            // The history is looked up by the account's user id.
            String[] screenNameHistory = new ScreenNameHistory().getScreenNames(context, account.getUserId());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, screenNameHistory);
            editText.setAdapter(adapter);
            editText.setThreshold(2);     //最低２文字から補完させる
        }

        TextView textViewAtMark = layout.findViewById(R.id.textViewAtMark);
        textViewAtMark.setText("@");
        // On a dark theme the label is set to white. On a light theme it keeps the color from the
        // layout.
        if(!AppSettings.isLightTheme()) {
            textViewAtMark.setTextColor(Color.WHITE);
        }

        alertDialogBuilder.setView(layout);

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SoftKeyboardHelper().hideKeyboard(context, editText);
                // The text is passed on exactly as typed and may be empty.
                onPositive(editText.getText().toString());
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SoftKeyboardHelper().hideKeyboard(context, editText);
                onNegative();
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                new SoftKeyboardHelper().hideKeyboard(context, editText);
                ScreenNameDialog.this.onCancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        new EditTextShowListener().attachShowListener(alertDialog, context, editText);
        alertDialog.show();
    }


}
