/*
 * Shows the signed-in account's user lists in an editable list and lets the user create, edit and
 * delete them. Dialogs collect input and hand it to UserListController, and the results come back
 * through the created, updated and deleted callbacks this activity implements. Each callback
 * applies the same change to userLists and to the adapter. onCreate must set userSession and
 * userLists before setupListView copies the lists into the adapter.
 */
package net.allavia.sobacha.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.adapter.UserListAdapter;
import net.allavia.sobacha.dialog.MessageDialog;
import net.allavia.sobacha.dialog.UserListDialog;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.m.action.UserListController;
import net.allavia.sobacha.api.listener.UserListCreatedListener;
import net.allavia.sobacha.api.listener.UserListDeletedListener;
import net.allavia.sobacha.api.listener.UserListUpdatedListener;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.FeatureSupport;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

import twitter4j.UserList;

public class UserListManageActivity extends DarkThemeActivity implements UserListCreatedListener, UserListUpdatedListener, UserListDeletedListener
{
	/**
	 * The adapter and userLists hold the same items in the same order, because update and delete
	 * use one index for both.
	 */
	private ArrayAdapter<UserList> listAdapter;
	private List<UserList> userLists;

	private Account userSession;

	private void initAddButton()
	{
		ThemeHelper themeHelper = new ThemeHelper(this);
		ImageButton addButton = findViewById(R.id.buttonAddItem);
		// When FeatureSupport reports support, the dark icon is used directly; otherwise the light
		// icon is resolved through the current theme.
		addButton.setImageResource(FeatureSupport.isSupported() ? R.drawable.add_dark : themeHelper.resolveDrawable(R.drawable.add_light));

		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A new list opens the dialog with an empty name, public set, and an empty
				// description.
				new UserListDialog()
				{
					@Override
					public void onResult(String name, boolean isPublic, String description)
					{
						(new UserListController(UserListManageActivity.this, userSession)).createUserList(UserListManageActivity.this, name, isPublic, description);
					}
				}.show(UserListManageActivity.this, "", true, "");
			}
		});
	}

	private void setupItemClick(ListView listView)
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// The clicked position goes to updateUserList and comes back as the index in
				// updatedUserList, so it must still point at the same row when the result arrives.
				final UserList userList = listAdapter.getItem(position);
				// Only lists owned by the current account can be edited
				if (userList.getUser().getId() == userSession.getUserId())
				{
					new UserListDialog()
					{
						@Override
						public void onResult(String name, boolean isPublic, String description)
						{
							(new UserListController(UserListManageActivity.this, userSession)).updateUserList(UserListManageActivity.this, position, userList.getId(), name, isPublic, description);
						}
					}.show(UserListManageActivity.this, userList.getName(), userList.isPublic(), userList.getDescription());
				}
			}
		});
	}

	private void setupItemLongClick(ListView listView)
	{
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				final UserList userList = listAdapter.getItem(position);

				// Uses the same owner check as editing: a long press on another account's list
				// opens no dialog.
				if (userList.getUser().getId() == userSession.getUserId())
				{
					new MessageDialog()
					{
						@Override
						public void onPositive()
						{
							(new UserListController(UserListManageActivity.this, userSession)).deleteUserList(UserListManageActivity.this, position, userList.getId());
						}
					}.show(UserListManageActivity.this, R.string.warning, R.string.are_you_sure_you_want_to_delete_this_user_list_);
				}

				// Returning true consumes the long press even when nothing opened, so no item
				// click follows it.
				return true;
			}
		});
	}

	private void setupListView()
	{
		// The adapter gets its own new ArrayList and is filled item by item, so it does not hold
		// userLists itself.
		listAdapter = new UserListAdapter(this, android.R.layout.simple_list_item_1, new ArrayList<UserList>());
		ListView listView = findViewById(R.id.listViewEditable);
		listView.setAdapter(listAdapter);

		if (userLists != null)
		{
			for (UserList userList : userLists)
			{
				listAdapter.add(userList);
			}

			listAdapter.notifyDataSetChanged();
		}

		setupItemClick(listView);
		setupItemLongClick(listView);
	}

	@Override
	public void createdUserList(UserList userList)
	{
		userLists.add(userList);
		listAdapter.add(userList);
	}

	@Override
	public void updatedUserList(UserList userList, int index)
	{
		// Removing and then inserting at the same index keeps the order. With 5 items and index 2,
		// the remove leaves 4 and the insert puts the new list back in slot 2.
		userLists.remove(index);
		userLists.add(index, userList);
		// ArrayAdapter.remove takes an item, not an index, so the current item at that index is
		// fetched first.
		listAdapter.remove(listAdapter.getItem(index));
		listAdapter.insert(userList, index);
	}

	@Override
	public void deletedUserList(int index)
	{
		// Later items shift down by one in both collections, matching the adapter's rows.
		userLists.remove(index);
		listAdapter.remove(listAdapter.getItem(index));
	}

	@Override
	protected void onCreate(Bundle savedInstanceBundle)
	{
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_editable_list);

		userSession = ((SobaChaApplication) getApplication()).getSessionManager();
		// userLists must be assigned here, before setupListView, because that method fills the
		// adapter from it.
		userLists = userSession.getUserLists();
		// Lists not loaded yet start empty, so lists made here can still be kept.
		if (userLists == null) userLists = new ArrayList<UserList>();
		initAddButton();
		setupListView();
	}
}
