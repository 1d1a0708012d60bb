/*
 * Pairs a twitter4j DirectMessage with a User; both are set only in the constructor and read back
 * through two getters.
 */
package net.allavia.sobacha.view.activity.model;

import twitter4j.DirectMessage;
import twitter4j.User;

public class DirectMessageWithUser {

    private User user;
    private DirectMessage directMessage;

    public DirectMessageWithUser(DirectMessage directMessage, User user) {
        this.directMessage = directMessage;
        this.user = user;
    }

    public DirectMessage getDirectMessage() {
        return directMessage;
    }

    public User getUser() {
        return user;
    }

}
