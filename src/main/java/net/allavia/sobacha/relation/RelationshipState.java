/*
 * The outcomes that RelationshipMapper picks between a source user and a target user.
 */
package net.allavia.sobacha.relation;

public enum RelationshipState {
    ME, FOLLOWING, NOT_FOLLOWING, BLOCKING
}
