/*
 * Shows each Twitter user list by its name, in a list whose row layout must be a single TextView.
 */
package net.allavia.sobacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import twitter4j.UserList;

public class UserListAdapter extends ArrayAdapter<UserList> {
    public UserListAdapter(Context context, int textViewResourceId, List<UserList> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflated = super.getView(position, convertView, parent);

        // The base class inflated the row resource, so this cast needs its root to be a TextView;
        // the list name replaces the item's toString text.
        TextView listName = (TextView) inflated;
        UserList item = getItem(position);
        listName.setText(item.getName());

        return inflated;
    }
}
