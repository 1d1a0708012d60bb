package net.allavia.sobacha.task.listener;

/** Told to show its data again after it was brought up to date. */
public interface RefreshableView {
	void onRefresh();
}
