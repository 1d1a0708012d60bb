package net.allavia.sobacha.twitter.media;

/**
 * Where an image lives: the service's media, direct-message media that needs the account's
 * credentials, or any other web address.
 */
public enum MediaSourceType {
	TWITTER, TWITTER_DM, WEB
}
