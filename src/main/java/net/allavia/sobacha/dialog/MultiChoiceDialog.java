/*
 * Lets the user tick any number of items and hands the ticks over on OK. The caller's checked
 * array gives the starting ticks and is updated in place on each tap, so it holds the toggled
 * state even after Cancel. onConfirm receives that same array.
 */
package net.allavia.sobacha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.allavia.matecha.R;

/**
 * 複数の項目からいくつでも選択したいときに使用するダイアログ
 */
public abstract class MultiChoiceDialog {
    public abstract void onConfirm(boolean[] checked);


    public void showMultiChoice(Context context, int title_id, CharSequence[] items, boolean[] checked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title_id);
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int i, boolean isChecked) {
                // i indexes both items and checked, so checked must be non-null and as long as
                // items.
                checked[i] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onConfirm(checked);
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
