/*
 * App themes; TweetTextFormatter gives DARK and BLACK the same dark text.
 */
package net.allavia.sobacha.settings.theme;

public enum ThemeMode {
	LIGHT, DARK, BLACK
}
