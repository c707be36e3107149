/*
 * Plain data holder for one feed entry. Every field starts null and is filled through its setter.
 * The getters hand back the same references, so the two maps and the comments list are shared with
 * whoever reads them, and changes made to them show in the entry. Nothing is checked or converted
 * on the way in.
 */
package com.mivelio.sociable.beta.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One news feed entry as FacebookFeedParser reads it. toUsers and likes map user IDs to names;
 * counts are kept as the Graph API's strings, and nextCommentsPageCursor holds the comments' "after"
 * cursor.
 */
public class FBFeedEntry {

	/**
	 * Graph API ID such as 100002_1. FeedTest looks up FacebookFeedController's picture map by
	 * this ID.
	 */
	private String entryID;
	private String message;
	/**
	 * Kept as the raw timestamp string. The screens show it as relative text such as "5 minutes
	 * ago".
	 */
	private String createdTime;
	private String type;
	private String statusType;
	/**
	 * The attachment's picture, name, caption and description; the tests show name, caption and
	 * description under the entry's picture.
	 */
	private String picture;
	private String name;
	private String caption;
	private String description;
	private String link;
	private String objectID;
	private String userID;
	private String userName;
	/**
	 * Maps user ID to name. A HashMap keeps no order, so several recipients come back in no fixed
	 * order.
	 */
	private HashMap<String, String> toUsers;
	/**
	 * Maps user ID to name, so checking whether a given user has liked the entry is a single key
	 * lookup.
	 */
	private HashMap<String, String> likes;
	/**
	 * Kept as a string, so code that adds to or compares counts must parse it first and must
	 * handle a null count.
	 */
	private String likeCount;
	/**
	 * Holds only the comments fetched so far. commentCount gives the total, which can be larger
	 * while more pages remain.
	 */
	private ArrayList<FBFeedEntryComment> comments;
	private String commentCount;
	/**
	 * Passed as the "after" parameter to get the comments page that follows those already in
	 * comments.
	 */
	private String nextCommentsPageCursor;
	private String application;
	
	/**
	 * @return the entryID
	 */
	public String getEntryID() {
		return entryID;
	}
	/**
	 * @param entryID the entryID to set
	 */
	public void setEntryID(String entryID) {
		this.entryID = entryID;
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
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @return the statusType
	 */
	public String getStatusType() {
		return statusType;
	}
	/**
	 * @param statusType the statusType to set
	 */
	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}
	
	/**
	 * @return the picture
	 */
	public String getPicture() {
		return picture;
	}
	/**
	 * @param picture the picture to set
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}
	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}
	/**
	 * @param objectID the objectID to set
	 */
	public void setObjectID(String objectID) {
		this.objectID = objectID;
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
	 * @return the toUsers
	 */
	public HashMap<String, String> getToUsers() {
		return toUsers;
	}
	/**
	 * @param toUsers the toUsers to set
	 */
	public void setToUsers(HashMap<String, String> toUsers) {
		// Stores the caller's map itself, not a copy, so later changes made through the caller's
		// reference show in this entry.
		this.toUsers = toUsers;
	}
	
	/**
	 * @return the likes
	 */
	public HashMap<String, String> getLikes() {
		return likes;
	}
	/**
	 * @param likes the likes to set
	 */
	public void setLikes(HashMap<String, String> likes) {
		this.likes = likes;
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
	 * @return the comments
	 */
	public ArrayList<FBFeedEntryComment> getComments() {
		return comments;
	}
	/**
	 * @param comments the comments to set
	 */
	public void setComments(ArrayList<FBFeedEntryComment> comments) {
		// Keeps the caller's list itself, so adding the next comments page to that list updates
		// this entry too.
		this.comments = comments;
	}
	
	/**
	 * @return the commentCount
	 */
	public String getCommentCount() {
		return commentCount;
	}
	/**
	 * @param commentCount the commentCount to set
	 */
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	
	/**
	 * @return the nextCommentsPageCursor
	 */
	public String getNextCommentsPageCursor() {
		return nextCommentsPageCursor;
	}
	/**
	 * @param nextCommentsPageCursor the nextCommentsPageCursor to set
	 */
	public void setNextCommentsPageCursor(String nextCommentsPageCursor) {
		this.nextCommentsPageCursor = nextCommentsPageCursor;
	}
	
	/**
	 * @return the application
	 */
	public String getApplication() {
		return application;
	}
	/**
	 * @param application the application to set
	 */
	public void setApplication(String application) {
		this.application = application;
	}
}
