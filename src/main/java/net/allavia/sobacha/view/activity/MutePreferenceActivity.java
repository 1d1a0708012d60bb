/*
 * Shows the entries of one mute table and lets the user add and delete them. The table name is the
 * host of the launching intent's data URI. onCreate reads that name, sets the title, wires up the
 * list and the add button, then loads the rows. Each insert or delete opens a MuteRepository on
 * the table, writes, closes it, and calls applyLoadMode(ONLY_MUTE) on the application. Rows are
 * deleted by long-press, or through a contextual action mode over checked rows when multi-choice
 * is enabled. An NFC menu item starts NfcSendActivity for the same table.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.db.MuteRepository;
import net.allavia.sobacha.dialog.EditTextDialog;
import net.allavia.sobacha.dialog.MessageDialog;
import net.allavia.sobacha.dialog.ScreenNameDialog;
import net.allavia.sobacha.adapter.SelectionAdapter;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.util.FeatureSupport;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

public class MutePreferenceActivity extends DarkThemeActivity {
    /**
     * Holds the first column of each row; in multi-choice mode it also mirrors which positions are
     * checked.
     */
    private SelectionAdapter adapter;
    /**
     * Set in onCreate before any list or dialog code runs; the other methods assume it is
     * non-null.
     */
    private String tableName;
    /**
     * Holds the application's session manager, not a MuteRepository; it is only passed to
     * ScreenNameDialog.
     */
    private Account repository;

    /**
     * Replaces the adapter contents with column 0 of every stored row, closing the repository
     * before touching the adapter; an empty table gives an empty list.
     */
    private void reloadList(){
        MuteRepository repository = new MuteRepository(this, tableName);
        repository.open();
        List<String[]> all = repository.getAll();
        repository.close();

        adapter.clear();
        for(String[] one : all){
            adapter.add(one[0]);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Does not refresh the list itself, so each caller calls reloadList afterwards.
     */
    private void insertItem(String item){
        MuteRepository repository = new MuteRepository(this, tableName);
        repository.open();
        repository.save(item);
        repository.close();
        // The session filters with the changed table from now on.
        ((SobaChaApplication) getApplication()).applyLoadMode(LoadMode.ONLY_MUTE);
    }

    /**
     * Wraps one item in a list so single and batch deletes share the same removal, load-mode and
     * reload steps.
     */
    private void deleteItem(String item){
        List<String> items = new ArrayList<>();
        items.add(item);
        deleteItems(items);
    }

    /**
     * Uses one open repository for the whole batch, and ends with reloadList, so callers need not
     * refresh.
     */
    private void deleteItems(final List<String> items){
        MuteRepository repository = new MuteRepository(this, tableName);
        repository.open();

        for(String one : items){
            repository.remove(one);
        }

        repository.close();
        ((SobaChaApplication) getApplication()).applyLoadMode(LoadMode.ONLY_MUTE);
        reloadList();
    }

    private void setupAddButton(){
        ThemeHelper theme = new ThemeHelper(this);
        ImageButton addButton = findViewById(R.id.buttonAddItem);
        addButton.setImageResource(FeatureSupport.isSupported() ? R.drawable.add_dark : theme.resolveDrawable(R.drawable.add_light));
        // The "users" and "thumbs" tables get ScreenNameDialog, which also receives the session
        // manager; every other table gets a plain EditTextDialog.
        addButton.setOnClickListener(
            tableName.equals("users") || tableName.equals("thumbs")
            ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenNameDialog dialog = new ScreenNameDialog() {
                        @Override
                        public void onPositive(String text) {
                            // Blank or whitespace-only input is ignored, but other text is saved
                            // untrimmed, so " bob " is stored with its spaces.
                            if(!"".equals(text.trim())) {
                                insertItem(text);
                                reloadList();
                            }
                        }
                    };

                    dialog.show(MutePreferenceActivity.this, repository);
                }
            }
            : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditTextDialog dialog = new EditTextDialog() {
                        @Override
                        public void onPositive(String text) {
                            if(!"".equals(text.trim())){
                                insertItem(text);
                                reloadList();
                            }
                        }
                    };

                    dialog.setPositiveLabel(R.string.ok);
                    dialog.show(MutePreferenceActivity.this);
                }
            });
    }

    /**
     * Created only when multi-choice is enabled; it pairs the action-mode listener with deletion
     * of the checked rows.
     */
    private class MultiSelectController {
        private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
            private ListView listView;

            MultiChoiceListener(ListView listView){
                this.listView = listView;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Id 2 is the Delete action added in onCreateActionMode; id 1 is taken by the NFC
                // options item.
                if(item.getItemId() == 2){
                    deleteChecked(listView);
                }
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(Menu.NONE, 2, Menu.NONE, ResourceHelper.getString(MutePreferenceActivity.this, R.string.delete))
                        .setIcon(R.drawable.delete_dark);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Without this, rows would still show as selected after the action mode closes.
                adapter.clearSelection();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Copies the list's checked state into the adapter and redraws, so checked rows
                // look selected.
                adapter.setItemChecked(position, checked);
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }
        }

        /**
         * Reads checked positions from the ListView and maps them to adapter items; for example,
         * with positions 0 and 2 checked out of three rows, two items are collected and the plural
         * message is shown.
         */
        private void deleteChecked(final ListView listView){
            final List<String> items = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();

            for(int i = 0; i < adapter.getCount(); i++){
                if(checked.get(i)){
                    items.add(adapter.getItem(i));
                }
            }

            // With nothing checked, no confirmation dialog is shown.
            if(items.size() == 0){
                return;
            }

            MessageDialog dialog = new MessageDialog() {
                @Override
                public void onPositive() {
                    // deleteItems reloads the list, so the old checked positions no longer match
                    // the rows; the selection is cleared to match.
                    deleteItems(items);
                    adapter.clearSelection();
                    // Reset the choice mode to clear the checked items
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                }
            };

            dialog.show(MutePreferenceActivity.this, R.string.warning, items.size() > 1 ? R.string.delete_these_items_ : R.string.delete_this_item_);
        }

        /**
         * Modal multiple choice starts the action mode on the first checked row and routes it to
         * the listener.
         */
        private void enableMultiChoice(ListView listView){
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new MultiChoiceListener(listView));
        }
    }

    private void setupList(){
        ListView lvItems = findViewById(R.id.listViewEditable);
        lvItems.setAdapter(adapter);

        // Multi-choice and long-press delete are alternatives; only one is installed.
        if(AppSettings.isMultiChoiceEnabled()) {
            new MultiSelectController().enableMultiChoice(lvItems);
        } else {
            setLongClickListener(lvItems);
        }
    }

    private void setLongClickListener(ListView listView){
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is captured at press time, so the dialog deletes that string even if
                // the list reloads meanwhile.
                final String oId = adapter.getItem(position);

                MessageDialog dialog = new MessageDialog() {
                    @Override
                    public void onPositive() {
                        deleteItem(oId);
                    }
                };

                dialog.show(MutePreferenceActivity.this, R.string.warning, R.string.delete_this_item_);

                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editable_list);

        adapter = new SelectionAdapter(this, android.R.layout.simple_list_item_1);
        repository = ((SobaChaApplication)getApplication()).getSessionManager();

        final Intent intent = getIntent();

        // Without a data URI there is no table name, so the activity closes before any setup that
        // would use it.
        if(intent == null || intent.getData() == null){
            finish();
            return;
        }

        tableName = intent.getData().getHost();

        // An unrecognised host keeps the default title, but the list still works on that table.
        switch(tableName){
            case "words":
                setTitle(ResourceHelper.getString(this, R.string.words));
                break;
            case "users":
                setTitle(ResourceHelper.getString(this, R.string.users));
                break;
            case "clients":
                setTitle(ResourceHelper.getString(this, R.string.clients));
                break;
            case "thumbs":
                setTitle(ResourceHelper.getString(this, R.string.thumbnails));
                break;
        }

        // The list must get its adapter before reloadList fills it; setupAddButton reads
        // tableName, which is set by now.
        setupList();
        reloadList();
        setupAddButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is empty when NFC is disabled, so no menu item with id 1 can be selected.
        if(AppSettings.isNfcEnabled())
            menu.add(Menu.NONE, 1, Menu.NONE, ResourceHelper.getString(this, R.string.send_mute_list_with_nfc));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 1){
            Intent intent = new Intent(this, NfcSendActivity.class);
            // Tells NfcSendActivity which database and table to send.
            intent.putExtra("database", "mute");
            intent.putExtra("table", tableName);
            startActivity(intent);
        }

        return true;
    }
}
