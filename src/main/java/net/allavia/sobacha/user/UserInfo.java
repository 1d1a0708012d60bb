/*
 * Value object built either from raw fields, as FriendsDatabase does from stored rows, or from a
 * twitter4j User, whose profile image URL comes from TwitterImageUrls. Fields are set only in
 * constructors and read through getters.
 */
package net.allavia.sobacha.user;

import net.allavia.sobacha.util.TwitterImageUrls;

import twitter4j.User;

/**
 * Holds identity fields for one account, with its profile image URL.
 */
public class UserInfo {
	private String profileImageUrl;
	private String screenName;
	private String userName;
	/**
	 * tag and note stay null unless one of the constructors that takes them is used.
	 */
	private String tag;
	private String note;
	private long userId;

	public UserInfo(long userId, String screenName, String userName, String profileImageUrl) {
		this.userId = userId;
		this.screenName = screenName;
		this.userName = userName;
		this.profileImageUrl = profileImageUrl;
	}

	public UserInfo(long userId, String screenName, String userName, String profileImageUrl, String tag, String note) {
		this.userId = userId;
		this.tag = tag;
		this.note = note;
		this.screenName = screenName;
		this.userName = userName;
		this.profileImageUrl = profileImageUrl;
	}
	
	/**
	 * Copies the id, screen name and display name from the User; tag and note are left null.
	 */
	public UserInfo(User user) {
		userId = user.getId();
		screenName = user.getScreenName();
		userName = user.getName();
		profileImageUrl = TwitterImageUrls.getProfileImageUrl(user);
	}
	
	public UserInfo(User user, String tag, String note) {
		userId = user.getId();
		this.tag = tag;
		this.note = note;
		screenName = user.getScreenName();
		userName = user.getName();
		profileImageUrl = TwitterImageUrls.getProfileImageUrl(user);
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getTag() {
		return tag;
	}

	public String getNote() {
		return note;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
