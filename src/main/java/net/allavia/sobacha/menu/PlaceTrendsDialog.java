/*
 * A menu of one place's trends, in the order the service returned them. Choosing one runs that
 * search in the given fragment.
 */
package net.allavia.sobacha.menu;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.fragment2.SearchFragment;

import twitter4j.Trend;
import twitter4j.Trends;

/**
 * The trends of a place; choosing one searches for it.
 */
public class PlaceTrendsDialog extends BaseMenu {
	private Activity activity;
	private Trends trends;
	private SearchFragment fragment;

	public PlaceTrendsDialog(Activity activity, Trends trends, SearchFragment fragment) {
		this.activity = activity;
		this.trends = trends;
		this.fragment = fragment;
	}

	@Override
	protected List<MenuItem> buildItems() {
		List<MenuItem> itemList = new ArrayList<>();
		for (final Trend trend : trends.getTrends()) {
			// Every row has the same trend icon; only the title differs.
			itemList.add(new MenuItem(R.drawable.trend_light, trend.getName(), new Action() {
				@Override
				public void perform() {
					fragment.search(trend.getName());
				}
			}));
		}
		return itemList;
	}

	public void show(View anchorView) {
		// The stored activity is handed to BaseMenu's show along with the anchor.
		show(activity, anchorView);
	}
}
