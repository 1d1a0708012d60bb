/*
 * Declares a single refresh() callback that implementers define.
 */
package net.allavia.sobacha.stream;

public interface Refreshable {
    void refresh();
}
