package net.allavia.sobacha.ui.list.refresh;

/**
 * DOWN fetches newer items (pull to refresh), UP older ones (scrolling to the end).
 */
public enum RefreshDirection {
	UP, DOWN
}
