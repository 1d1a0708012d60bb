/*
 * Immutable pair of a long id and its text, set once in the constructor.
 */
package net.allavia.sobacha.user;

public class IdText {
	private long id;
	private String text;

	public IdText(long id, String text) {
		this.id = id;
		this.text = text;
	}
	public long getId() {
		return id;
	}
	public String getText() {
		return text;
	}
}
