/*
 * Receives one user's details as a twitter4j User.
 */
package net.allavia.sobacha.twitter.listener;

import twitter4j.User;

public interface UserDetailListener {
	void gotUserDetail(User user);
}
