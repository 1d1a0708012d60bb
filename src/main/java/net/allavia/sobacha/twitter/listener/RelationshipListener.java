/*
 * Receives a twitter4j Relationship between two users.
 */
package net.allavia.sobacha.twitter.listener;

import twitter4j.Relationship;

public interface RelationshipListener {
	void onRelationshipUpdated(Relationship relationship);
}
