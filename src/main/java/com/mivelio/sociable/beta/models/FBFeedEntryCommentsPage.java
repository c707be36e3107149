package com.mivelio.sociable.beta.models;

import java.util.ArrayList;

public class FBFeedEntryCommentsPage {

	private ArrayList<FBFeedEntryComment> comments;
	/**
	 * Holds the "after" paging cursor that parseCommentsPage reads. It is null until set.
	 */
	private String nextCommentsPageCursor;
	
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
}
