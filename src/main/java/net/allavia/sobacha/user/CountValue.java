/*
 * Immutable holder for one int count, read through getCount.
 */
package net.allavia.sobacha.user;

public class CountValue {
	private int count;

	public CountValue(int id, int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
