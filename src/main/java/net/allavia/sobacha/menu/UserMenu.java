/*
 * Builds the account menu: optionally one row per stored account for quick switching, followed by
 * rows for the user's profile and the account settings. Account rows carry image tags instead of
 * drawables.
 */
package net.allavia.sobacha.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.user.UserInfo;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.view.activity.AccountsActivity;
import net.allavia.sobacha.view.activity.OverlayPostCardService;
import net.allavia.sobacha.view.activity.UserPageActivity;
import net.allavia.sobacha.view.activity.navigation.ScreenNavigator;

/**
 * ユーザ選択用メニュー
 */
public class UserMenu extends BaseMenu {
	private Context context;
	private long userId;

	/**
	 * コンストラクタ
	 */
	public UserMenu(Context context, long userId) {
		this.context = context;
		this.userId = userId;
	}

	@Override
	protected List<MenuItem> buildItems() {
		List<MenuItem> itemList = new ArrayList<>();

		// Account rows appear only when the account shortcut setting is on; the stored accounts
		// are read each time the menu is built.
		if (SettingsStore.getBoolean(context, PreferenceKey.ACCOUNT_SHORTCUT)) {
			AccountDao accountDao = new AccountDao(context);
			accountDao.open();
			List<UserInfo> userInfoList = accountDao.getAccounts();
			accountDao.close();

			for (UserInfo userInfo : userInfoList) {
				// The account's icon URL (AccountDao's icon_url) is passed as the tag, so MenuAdapter
				// loads it as an image. The title is "@" plus the screen name.
				itemList.add(new MenuItem(userInfo.getProfileImageUrl(),
						"@" +userInfo.getScreenName(),
						new SwitchAccountAction(userInfo.getUserId())));
			}
		}
		itemList.add(new MenuItem(R.drawable.person_light,
				ResourceHelper.getString(context, R.string.profile),
				new Action() {
					@Override
					public void perform() {
						Bundle args = new Bundle();
						// The profile screen receives the id under "user_id".
						args.putLong("user_id", userId);
						new ScreenNavigator().navigateTo(context, UserPageActivity.class, ScreenType.USER_PAGE, args);
					}
				}));

		itemList.add(new MenuItem(R.drawable.accounts_light,
				ResourceHelper.getString(context, R.string.account_setting),
				new Action() {
					@Override
					public void perform() {
						Intent intent = new Intent(context, AccountsActivity.class);

						// The overlay service is not an activity, and Android requires
						// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
						if (context instanceof OverlayPostCardService) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				}));

		return itemList;
	}

	/**
	 * メニューを表示する
	 * @param anchorView ポップアップ用ビュー
	 */
	public void showMenu(View anchorView) {
		// With a Service context, showPopup uses the popup whenever an anchor is given.
		show(context, anchorView);
	}

	private class SwitchAccountAction implements Action {
		long userId;

		SwitchAccountAction(long userId) {
			this.userId = userId;
		}

		@Override
		public void perform() {
			SobaChaApplication application = (SobaChaApplication) context.getApplicationContext();
			long currentUserId = application.getSessionManager().getUserId();
			// Choosing the account already signed in does nothing; any other id calls logout with
			// the chosen id.
			if (currentUserId != userId) {
				application.logout(userId);
			}
		}
	}
}
