/*
 * Backs a spinner of Twitter user lists and shows each list's name both in the closed spinner and
 * in its drop-down.
 */
package net.allavia.sobacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import twitter4j.UserList;

public class UserListSpinnerAdapter extends ArrayAdapter<UserList> {
    public UserListSpinnerAdapter(Context context, int textViewResourceId, List<UserList> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View inflated = super.getDropDownView(position, convertView, parent);

        // Drop-down rows are built on a separate path, so the name must be set here too, or open
        // rows would show toString text; the cast needs a TextView root.
        TextView listName = (TextView) inflated;
        UserList item = getItem(position);
        listName.setText(item.getName());

        return inflated;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflated = super.getView(position, convertView, parent);

        // Does the same for the closed spinner's selected row.
        TextView listName = (TextView) inflated;
        UserList item = getItem(position);
        listName.setText(item.getName());

        return inflated;
    }
}
