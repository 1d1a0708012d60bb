/*
 * Holds one menu row: a title, an action, and either a drawable resource or a string tag depending
 * on the constructor; MenuAdapter uses the tag when it is non-null, otherwise the resource.
 */
package net.allavia.sobacha.menu;

import androidx.databinding.BaseObservable;

/**
 * 汎用メニュー用アイテム
 */
public class MenuItem extends BaseObservable {
	private int iconRes;
	private String tag;
	private String title;
	private Action action;

	MenuItem(int iconRes, String title, Action action) {
		this.iconRes = iconRes;
		this.title = title;
		this.action = action;
	}

	MenuItem(String tag, String title, Action action) {
		this.tag = tag;
		this.title = title;
		this.action = action;
	}

	int getIconRes() {
		return iconRes;
	}

	String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	void run() {
		action.perform();
	}
}
