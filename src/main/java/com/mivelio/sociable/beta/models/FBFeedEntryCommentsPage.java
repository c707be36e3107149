package com.mivelio.sociable.beta.models;

import java.util.ArrayList;

public class FBFeedEntryCommentsPage {

	private ArrayList<FBFeedEntryComment> comments;
	/**
	 * Holds the "after" paging cursor that parseCommentsPage reads, not a full URL. It is null
	 * until set.
	 */
	private String nextCommentsPageUrl;
	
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
		this.comments = comments;
	}
	/**
	 * @return the nextCommentsPageUrl
	 */
	public String getNextCommentsPageUrl() {
		return nextCommentsPageUrl;
	}
	/**
	 * @param nextCommentsPageUrl the nextCommentsPageUrl to set
	 */
	public void setNextCommentsPageUrl(String nextCommentsPageUrl) {
		this.nextCommentsPageUrl = nextCommentsPageUrl;
	}
}
