package net.allavia.sobacha.ui.screen;

import java.util.Arrays;
import java.util.List;

import net.allavia.sobacha.ui.type.TimelineType;

/**
 * The screens that show a tab pager, each with its tabs. MAIN comes first, so a pager without an
 * "activity" argument is the main screen.
 */
public enum ScreenType {
	MAIN(TimelineType.HOME, TimelineType.MENTION, TimelineType.DIRECT_MESSAGE, TimelineType.USER_LIST, TimelineType.SEARCH),
	CONVERSATION(TimelineType.CONVERSATION),
	DIRECT_MESSAGE_CONVERSATION(TimelineType.DM_CONVERSATION),
	SEARCH(TimelineType.SEARCH),
	USER_PAGE(TimelineType.USER_DETAIL, TimelineType.USER_TIMELINE, TimelineType.FRIENDS, TimelineType.FOLLOWERS, TimelineType.FAVORITES),
	USER_SEARCH(TimelineType.USER_SEARCH);

	private final TimelineType[] tabs;

	ScreenType(TimelineType... tabs) {
		this.tabs = tabs;
	}

	public List<TimelineType> getTabs() {
		return Arrays.asList(tabs);
	}
}
