/*
 * Builds the menu for one tweet: rows that mute its users, thumbnails, hashtags or client, a row
 * for the retweeter, and a delete row when the signed-in account posted it. Mute rows save one
 * value under a type in the mute store and reapply the load mode; the retweeter row runs a user
 * action by id.
 */
package net.allavia.sobacha.menu;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.api.action.UserActionRunner;
import net.allavia.sobacha.twitter.text.StatusTextHelper;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.m.action.TweetActionConfirmer;
import net.allavia.sobacha.twitter.callback.TweetCallback;
import net.allavia.sobacha.view.activity.PostCardActivity;
import net.allavia.sobacha.db.MuteRepository;
import net.allavia.sobacha.data.account.Account;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;

/**
 * コンテキストメニュー
 */
public class StatusMenu extends BaseMenu {
	private Activity activity;
	private twitter4j.Status status;
	private String[] users;

	/**
	 *
	 * @param activity アクティビティ
	 * @param status ステータス
	 * @param users ユーザのスクリーン名の配列
	 */
	public StatusMenu(Activity activity, twitter4j.Status status, String[] users) {
		this.activity = activity;
		this.status = status;
		this.users = users;
	}

	@Override
	protected List<MenuItem> buildItems() {
		List<MenuItem> itemList = new ArrayList<>();
		// For a retweet, hashtags, media and client name come from the original tweet, while the
		// retweeter row and the delete check below use the outer status.
		twitter4j.Status target = status;
		if (status.isRetweet()) {
			target = status.getRetweetedStatus();
		}

		HashtagEntity[] tags = target.getHashtagEntities();
		MediaEntity[] thumbs = target.getMediaEntities();

		// One mute row per screen name passed in, in array order.
		for (String user : users) {
			itemList.add(new MenuItem(R.drawable.person_light,
					String.format(ResourceHelper.getString(activity, R.string.user_s), user),
					new MuteAction("users", user)));
		}

		if (status.isRetweet()) {
			itemList.add(new MenuItem(R.drawable.retweet_light,
					String.format(ResourceHelper.getString(activity, R.string.retweet_s), status.getUser().getScreenName()),
					new UserAction(status.getUser().getId())));
		}

		// Thumbnail rows repeat the users list and appear only when the tweet has media; users "a"
		// and "b" with one image give two user rows followed by two thumbnail rows.
		if (thumbs.length > 0) {
			for (String user : users) {
				itemList.add(new MenuItem(R.drawable.picture_light, String.format(ResourceHelper.getString(activity, R.string.thumbnail_s), user),
						new MuteAction("thumbs", user)));
			}
		}

		for (int i = 0, size = tags.length; i < size; ++i) {
			// The stored word includes the hash sign: a tag "news" is muted as "#news".
			String tag = "#" + tags[i].getText();
			itemList.add(new MenuItem(R.drawable.hashtag_light, String.format(ResourceHelper.getString(activity,
					R.string.hashtag_s), tag), new MuteAction("words", tag)));
		}

		String client = new StatusTextHelper().getClientName(target);
		// No client row is added when the name cannot be read.
		if (client != null) {
			itemList.add(new MenuItem(R.drawable.conversation_light, String.format(
					ResourceHelper.getString(activity, R.string.client_s), client), new MuteAction("clients", client)));
		}

		// The account's own tweet can be deleted; it leaves every list and the card.
		final SobaChaApplication app = (SobaChaApplication) activity.getApplication();
		if (status.getUser().getId() == app.getSessionManager().getUserId()) {
			itemList.add(new MenuItem(R.drawable.delete_search_light,
					ResourceHelper.getString(activity, R.string.delete), new Action() {
				@Override
				public void perform() {
					new TweetActionConfirmer(activity, app.getSessionManager(), null).confirmDeleteTweet(new TweetCallback() {
						@Override
						public void onResult(long id) {
							// Only a positive id is treated as a completed delete; zero or a
							// negative id leaves the app and the card untouched.
							if (id > 0) {
								app.notifyUserIdChanged(id);
								if (activity instanceof PostCardActivity) {
									((PostCardActivity) activity).getPostCard().hideCard();
								}
							}
						}
					}, status.getId(), status.getText());
				}
			}));
		}

		return itemList;
	}

	/**
	 * メニューを表示する
	 * @param targetView ターゲットビュー
	 */
	public void showMenu(View targetView) {
		show(activity, targetView);
	}

	private class MuteAction implements Action {
		private String type;
		private String value;

		private MuteAction(String type, String value) {
			this.type = type;
			this.value = value;
		}

		@Override
		public void perform() {
			MuteRepository muteRepository = new MuteRepository(activity, type);
			muteRepository.open();
			muteRepository.save(value);
			// The value is saved and the store closed before the load mode is reapplied with
			// ONLY_MUTE.
			muteRepository.close();
			((SobaChaApplication) activity.getApplication()).applyLoadMode(LoadMode.ONLY_MUTE);
		}
	}

	private class UserAction implements Action {
		private long userId;

		private UserAction(long userId) {
			this.userId = userId;
		}

		@Override
		public void perform() {
			Account currentUser = ((SobaChaApplication) activity.getApplication()).getSessionManager();
			UserActionRunner userActionRunner = new UserActionRunner(activity, currentUser);
			// The signed-in account is passed both to build the runner and to execute, along with
			// the target user id and false.
			userActionRunner.execute(currentUser, userId, false);
		}
	}
}
