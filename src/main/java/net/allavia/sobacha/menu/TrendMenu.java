/*
 * Lists the trend locations it is given, one row per location name, and stores the chosen
 * location's woeid in the settings when a row is tapped.
 */
package net.allavia.sobacha.menu;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;

import twitter4j.Location;
import twitter4j.ResponseList;

/**
 * トレンド選択用メニュー
 */
public class TrendMenu extends BaseMenu {
	private Activity activity;
	private ResponseList<Location> trends;

	/**
	 * コンストラクタ
	 */
	public TrendMenu(Activity activity, ResponseList<Location> trends) {
		this.activity = activity;
		this.trends = trends;
	}

	@Override
	protected List<MenuItem> buildItems() {
		List<MenuItem> itemList = new ArrayList<>();

		// An empty list yields an empty menu; rows keep the list's order.
		for (Location trend : trends) {
			itemList.add(new MenuItem(R.drawable.trend_light,
					trend.getName(),
					new TrendAction(trend.getWoeid())));
		}

		return itemList;
	}

	/**
	 * メニューを表示する
	 * @param anchorView ポップアップ用ビュー
	 */
	public void showMenu(View anchorView) {
		show(activity, anchorView);
	}

	private class TrendAction implements Action {
		private int woeid;

		TrendAction(int woeid) {
			this.woeid = woeid;
		}

		@Override
		public void perform() {
			// Only the TREND_LOCATION setting is written here; this action starts no reload.
			SettingsStore.putValue(activity, PreferenceKey.TREND_LOCATION, woeid);
		}
	}
}
