/*
 * Shows plain strings and highlights the rows the caller has marked as checked, separately from
 * ListView's own choice mode. Marked rows get the theme's pressed color and the rest get a
 * translucent background.
 */
package net.allavia.sobacha.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.ui.theme.ThemeHelper;

public class SelectionAdapter extends ArrayAdapter<String> {
    private ThemeHelper themeResources;
    /**
     * Keyed by adapter position; any position never set reads as false.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public SelectionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        themeResources = new ThemeHelper(context);
    }

    public void clearSelection() {
        // Neither this method nor setItemChecked refreshes the list, so visible rows change color
        // only when getView runs for them again.
        checkedPositions = new SparseBooleanArray();
    }

    public void setItemChecked(int position, boolean value) {
        checkedPositions.put(position, value);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(checkedPositions.get(position) ? themeResources.resolveColor(R.color.holo_pressed_light)
                : ResourceHelper.getColor(getContext(), R.color.translucent));

        return view;
    }
}
