/*
 * Turns a twitter4j Relationship into a RelationshipState, checking in this order: the same user
 * on both sides gives ME, then blocking, then following, and otherwise NOT_FOLLOWING. Blocking
 * therefore wins over following.
 */
package net.allavia.sobacha.relation;

import twitter4j.Relationship;

public class RelationshipMapper {
    public RelationshipState map(Relationship r) {
        if (r.getSourceUserId() == r.getTargetUserId()) {
            return RelationshipState.ME;
        }

        if (r.isSourceBlockingTarget()) {
            return RelationshipState.BLOCKING;
        }

        if (r.isSourceFollowingTarget()) {
            return RelationshipState.FOLLOWING;
        }

        return RelationshipState.NOT_FOLLOWING;
    }
}
