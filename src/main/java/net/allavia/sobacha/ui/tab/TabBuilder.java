/*
 * Turns a ScreenType into its tab list and fills a LinearLayout with one title view per tab, each
 * tap turning the ViewPager to that tab's index. The returned TabController then marks the current
 * tab, starting with the first.
 */
package net.allavia.sobacha.ui.tab;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;
import net.allavia.sobacha.ui.type.TimelineType;

/**
 * Makes a screen's tab list and its strip of tab titles; a tapped title turns the pager to its page.
 */
public class TabBuilder {
	public List<TimelineType> buildTabs(ScreenType screen) {
		// The enum gives a fixed-size list backed by its own array, so this copy lets callers add
		// or remove tabs.
		return new ArrayList<>(screen.getTabs());
	}

	public TabController build(Activity activity, TabbedPagerFragment fragment, List<TimelineType> tabs,
							   LinearLayout tabLayout, final ViewPager viewPager) {
		List<TextView> titles = new ArrayList<>();
		// Cleared first so that a rebuild does not append a second set of titles.
		tabLayout.removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			final int position = i;
			TextView title = new TextView(activity);
			title.setText(tabs.get(i).getTitleId());
			title.setPadding(24, 16, 24, 16);
			title.setSingleLine(true);
			TextViewCompat.setTextAppearance(title, R.style.TextAppearance_AppCompat_Body1);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position, true);
				}
			});
			tabLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			titles.add(title);
		}
		TabController controller = new TabController(titles);
		// This needs at least one tab; with an empty list this call throws.
		controller.selectTab(0);
		return controller;
	}
}
