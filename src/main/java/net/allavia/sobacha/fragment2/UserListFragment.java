/*
 * Shows the tweets of one of the session's user lists, picked from a spinner in a header. The
 * spinner is filled from session.getUserLists and preselects the session's selected list id. The
 * load button loads the chosen list and records it in UserListStore and on the session. loadData
 * runs on every onStart and on each session change: it rebuilds the spinner and loads the selected
 * list only when the adapter is empty and nothing is loading. The session reports list changes
 * through the listener that onActivityCreated registers and onDestroyView clears.
 */
package net.allavia.sobacha.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.allavia.matecha.R;
import net.allavia.sobacha.db.UserListStore;
import net.allavia.sobacha.m.action.UserListController;
import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.twitter.listener.UserListSelectionListener;
import net.allavia.sobacha.twitter.listener.UserListsListener;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.adapter.UserListSpinnerAdapter;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.view.activity.UserListManageActivity;

import twitter4j.Paging;
import twitter4j.UserList;

/**
 * リストのタイムラインを表示します。
 */
public class UserListFragment extends TweetListFragment implements
		UserListSelectionListener, UserListsListener {

	/**
	 * Found again on each populateSpinner; the load button reads its selected item.
	 */
	private Spinner spinner;

	private void addUserListHeader() {
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.header_userlist, null);
		ViewGroup headerLayout = getView().findViewById(
				R.id.pullToRefreshHeader);
		if (header != null) {
			headerLayout.addView(header);
		}
	}

	/**
	 * Clearing first keeps the previous list's tweets out. The timeline load and the
	 * UserListController fetch of the list itself are separate requests, each with this fragment
	 * as the callback.
	 */
	private void loadUserList(long listId) {
		// リストのタイムラインをロード
		adapter.clear();
		startRefreshing();
		TweetLoader loader = new TweetLoader(getActivity(),
				adapter, session);
		Paging paging = loader.createPaging();
		loader.loadListTimeline(this, listId, paging, 0);
		UserListController controller = new UserListController(getActivity(),
				session);
		controller.fetchUserList(this, listId);
	}

	private void setupButtons() {
		ThemeHelper themeHelper = new ThemeHelper(getActivity());
		ImageButton buttonEditUserLists = getView().findViewById(
				R.id.buttonEditUserLists);
		ImageButton buttonLoadUserList = getView().findViewById(
				R.id.buttonLoadUserList);
		buttonEditUserLists.setImageResource(themeHelper
				.resolveDrawable(R.drawable.content_edit_light));
		buttonLoadUserList.setImageResource(themeHelper
				.resolveDrawable(R.drawable.refresh_light));
		buttonEditUserLists.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserListManageActivity.class);
				getActivity().startActivity(intent);
			}
		});
		buttonLoadUserList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner holds UserList objects; the result is null when nothing is selected,
				// and the click then does nothing.
				UserList _userList = (UserList) spinner.getSelectedItem();
				if (_userList != null) {
					long listId = _userList.getId();
					loadUserList(listId);
					UserListStore db = new UserListStore(
							getActivity(), session.getUserId());
					db.open();
					// The id goes both to the store and to the session; loadData and refresh read
					// the one on the session.
					db.setLastListId(listId);
					db.close();
					session.setSelectedListId(listId);
				}
			}
		});
	}

	private void populateSpinner() {
		spinner = getView().findViewById(
				R.id.spinnerUserLists);
		// Without the spinner view there is nothing to fill.
		if (spinner == null) return;
		// 選択項目をリセット
		spinner.setAdapter(null);
		ArrayAdapter<UserList> spinnerAdapter = new UserListSpinnerAdapter(
				getActivity(), R.layout.spinner_item, new ArrayList<UserList>());
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		// ユーザーリストをセット
		List<UserList> _userLists = session.getUserLists();
		// When the session has no lists yet, the spinner is left with no adapter.
		if (_userLists == null) return;
		for (UserList _userList : _userLists) {
			spinnerAdapter.add(_userList);
		}
		long selectedListId = session.getSelectedListId();
		// Index 0 is the fallback: if the selected id, say 42, matches no list, the first list is
		// shown.
		int index = 0;
		for (int i = 0; i < _userLists.size(); i++) {
			if (_userLists.get(i).getId() == selectedListId) {
				index = i;
				break;
			}
		}
		// 設定
		spinner.setAdapter(spinnerAdapter);
		spinner.setSelection(index);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration at the end of onActivityCreated.
		session.setUserListsListener(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Running on each start rebuilds the spinner from the session whenever the fragment
		// becomes visible again, such as after the edit activity closes.
		loadData();
	}

	@Override
	protected void loadData() {
		populateSpinner();
		long selectedListId = session.getSelectedListId();
		if (adapter.getCount() == 0 && adapter.isLoadMoreEnabled()
				&& !isLoading() && selectedListId > 0L) {
			loadUserList(selectedListId);
		}
	}

	@Override
	public void refresh(RefreshDirection direction) {
		if (adapter.getCount() > 0) {
			TweetLoader loader = new TweetLoader(getActivity(),
					adapter, session);
			Paging paging = loader.createPaging();
			if (direction == RefreshDirection.DOWN) {
				TweetItem _topItem = adapter.getItem(0);
				if (_topItem != null) {
					paging.setSinceId(_topItem.getStatus().getId());
				}
			} else {
				TweetItem _lastItem = adapter
						.getItem(adapter.getCount() - 1);
				if (_lastItem != null) {
					paging.setMaxId(_lastItem
							.getStatus().getId() - 1L);
				}
			}
			// Paging uses the session's selected list id, the one the load button last set.
			loader.loadListTimeline(this,
					session.getSelectedListId(), paging, 0);
		} else {
			stopRefreshing();
		}
	}

	@Override
	public void onPageChanged(int position) {}

	@Override
	public void onUserListsChanged(List<UserList> userLists) {
		populateSpinner();
	}

	@Override
	public void onSelectedUsersChanged(Set<Long> selectedUsers) {
		// Callbacks can arrive before onActivityCreated has set the session, so they are dropped
		// until then.
		if (session == null) return;
		if (session.getSelection() != null) {
			session.getSelection().setUsers(selectedUsers);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unlike the other fragments, here the adapter factory is the activity, not the parent
		// fragment.
		TimelineAdapterFactory factory = (TimelineAdapterFactory) getActivity();
		adapter = factory.createAdapter(TimelineType.USER_LIST);
		setupAdapter(adapter);
		addUserListHeader();
		setupButtons();
		// Registered last, once the adapter and header exist, because onUserListsChanged rebuilds
		// the spinner.
		session.setUserListsListener(this);
	}
}
