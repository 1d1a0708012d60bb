/*
 * Edits a user list's name, visibility and description in one form filled in from the arguments.
 * All three values go to onResult only on OK, and Cancel reports nothing.
 */
package net.allavia.sobacha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.allavia.matecha.R;

public abstract class UserListDialog {
    public abstract void onResult(String listName, boolean isPublic, String description);
    /**
     * The arguments only fill the fields. The values passed to onResult are read back from the
     * widgets when OK is pressed.
     */
    public void show(Context context, String listName, boolean isPublic, String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_user_list, null);
        final EditText editTextListName = layout.findViewById(R.id.editTextUserListName);
        final EditText editTextDescription = layout.findViewById(R.id.editTextUserListDescription);
        final RadioButton radioButtonPublic = layout.findViewById(R.id.radioButtonPublic);
        final RadioGroup radioGroup = layout.findViewById(R.id.radioGroup);

        // A null name or description shows an empty field and comes back as an empty string.
        editTextListName.setText(listName);
        editTextDescription.setText(description);

        // One of the two radio buttons always starts checked, so isPublic false selects the
        // private button.
        int checked_id = isPublic? R.id.radioButtonPublic : R.id.radioButtonPrivate;
        radioGroup.check(checked_id);

        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String listName = editTextListName.getText().toString();
                // Visibility is taken from the public button alone, so any state where it is
                // unchecked is reported as private.
                boolean isPublic = radioButtonPublic.isChecked();
                String description = editTextDescription.getText().toString();
                onResult(listName, isPublic, description);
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
