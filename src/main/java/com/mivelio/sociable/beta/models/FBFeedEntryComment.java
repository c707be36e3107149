/*
 * Plain data holder for one comment: six string fields with matching getters and setters, all null
 * until set. EntryDetailsTest reads messages back from the comment list's adapter items of this
 * type.
 */
package com.mivelio.sociable.beta.models;

/**
 * One comment on a feed entry.
 */
public class FBFeedEntryComment {

	private String commentID;
	private String message;
	private String createdTime;
	/**
	 * Kept as the Graph API's string rather than a number, like the counts in FBFeedEntry.
	 */
	private String likeCount;
	/**
	 * userName and userID are stored separately, so showing the author needs no lookup by ID.
	 */
	private String userName;
	private String userID;
	
	/**
	 * @return the commentID
	 */
	public String getCommentID() {
		return commentID;
	}
	/**
	 * @param commentID the commentID to set
	 */
	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * @return the createdTime
	 */
	public String getCreatedTime() {
		return createdTime;
	}
	/**
	 * @param createdTime the createdTime to set
	 */
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	
	/**
	 * @return the likeCount
	 */
	public String getLikeCount() {
		return likeCount;
	}
	/**
	 * @param likeCount the likeCount to set
	 */
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
