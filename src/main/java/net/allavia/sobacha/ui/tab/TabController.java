package net.allavia.sobacha.ui.tab;

import android.graphics.Rect;
import android.widget.TextView;

import java.util.List;

/**
 * Marks the tab of the page shown.
 */
public class TabController {
	private final List<TextView> titles;

	TabController(List<TextView> titles) {
		this.titles = titles;
	}

	public void selectTab(int position) {
		for (int i = 0; i < titles.size(); i++) {
			titles.get(i).setSelected(i == position);
			titles.get(i).setAlpha(i == position ? 1f : 0.6f);
		}
		// A strip wider than the screen scrolls the chosen title into view.
		TextView selected = titles.get(position);
		selected.requestRectangleOnScreen(new Rect(0, 0, selected.getWidth(), selected.getHeight()));
	}
}
