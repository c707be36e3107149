/*
 * Turns feed JSON into FBFeedEntry objects and comment pages, keeping no state between calls.
 * parse walks the top-level "data" array, hands each element to parseFeedEntry, then drops entries
 * whose application name is "Instagram" and entries that have neither a message nor a picture.
 * parseFeedEntry fills fields in a fixed order inside one try block, so a JSONException leaves the
 * entry partly filled and returns it anyway. parseCommentsPage applies the same per-comment
 * mapping to a later page of comments, and parsePictureObjectForSourceUrl pulls out a single URL.
 */
package com.mivelio.sociable.beta.parsers;

import com.mivelio.sociable.beta.models.FBFeedEntry;
import com.mivelio.sociable.beta.models.FBFeedEntryComment;
import com.mivelio.sociable.beta.models.FBFeedEntryCommentsPage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedParser {

	public static final String TAG_DATA = "data";
	public static final String TAG_ID = "id";
	public static final String TAG_ENTRY_ID = "entry_id";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_CREATED_TIME = "created_time";
	public static final String TAG_TYPE = "type";
	public static final String TAG_STATUS_TYPE = "status_type";
	public static final String TAG_PICTURE = "picture";
	public static final String TAG_NAME = "name";
	public static final String TAG_CAPTION = "caption";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_LINK = "link";
	public static final String TAG_OBJECT_ID = "object_id";
	public static final String TAG_FROM = "from";
	public static final String TAG_USER_ID = "user_id";
	public static final String TAG_TO = "to";
	public static final String TAG_APPLICATION = "application";
	public static final String TAG_STORY = "story";
	public static final String TAG_LIKES = "likes";
	public static final String TAG_COMMENTS = "comments";
	public static final String TAG_SOURCE = "source";
	public static final String TAG_PAGING = "paging";
	public static final String TAG_CURSORS = "cursors";
	public static final String TAG_AFTER = "after";
	public static final String TAG_NEXT = "next";
	public static final String TAG_SUMMARY = "summary";
	public static final String TAG_LIKE_COUNT = "like_count";
	public static final String TAG_TOTAL_COUNT = "total_count";
	
	public FacebookFeedParser() {
		
	}

	public ArrayList<FBFeedEntry> parse(JSONObject fbFeedJsonData) {
		
		ArrayList<FBFeedEntry> feedEntryList = new ArrayList<FBFeedEntry>();
		
		try {
			// A missing "data" array, or a non-object element inside it, jumps to the catch block
			// and returns whatever entries were collected so far.
			JSONArray jsonFeedEntries = fbFeedJsonData.getJSONArray(TAG_DATA);
			
			int numJsonEntries = jsonFeedEntries.length();
			
			for(int i = 0; i < numJsonEntries; i++) {
				JSONObject jsonEntry = jsonFeedEntries.getJSONObject(i);
				
				FBFeedEntry feedEntry = parseFeedEntry(jsonEntry);
				
				// Ignore posts from Instagram, and posts with no pic or text.
				boolean isInstagramPost = false;
				// The match is exact and case-sensitive, and the application name is read last in
				// parseFeedEntry, so an entry whose parsing stopped early never had it taken from
				// the JSON.
				if(feedEntry.getApplication() != null && feedEntry.getApplication().equals("Instagram")) {
					isInstagramPost = true;
				}
				
				// A post is kept when it has a message or a picture and is not from that
				// application; a link-only post with neither is dropped.
				if((feedEntry.getMessage() != null || feedEntry.getPicture() != null) && !isInstagramPost) {
					feedEntryList.add(feedEntry);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return feedEntryList;
	}
	
	public FBFeedEntry parseFeedEntry(JSONObject jsonEntry) {
		FBFeedEntry feedEntry = new FBFeedEntry();

		try {
			// id, created_time, type and from are read with getString/getJSONObject and are
			// required; if any is absent, the fields after it are never set.
			feedEntry.setEntryID(jsonEntry.getString(TAG_ID));
			feedEntry.setMessage(jsonEntry.has(TAG_MESSAGE) ? jsonEntry.getString(TAG_MESSAGE) : null);
			feedEntry.setCreatedTime(jsonEntry.getString(TAG_CREATED_TIME));
			feedEntry.setType(jsonEntry.getString(TAG_TYPE));
			feedEntry.setStatusType(jsonEntry.has(TAG_STATUS_TYPE) ? jsonEntry.getString(TAG_STATUS_TYPE) : null);
			feedEntry.setPicture(jsonEntry.has(TAG_PICTURE) ? jsonEntry.getString(TAG_PICTURE) : null);
			feedEntry.setName(jsonEntry.has(TAG_NAME) ? jsonEntry.getString(TAG_NAME) : null);
			feedEntry.setCaption(jsonEntry.has(TAG_CAPTION) ? jsonEntry.getString(TAG_CAPTION) : null);
			feedEntry.setDescription(jsonEntry.has(TAG_DESCRIPTION) ? jsonEntry.getString(TAG_DESCRIPTION) : null);
			feedEntry.setLink(jsonEntry.has(TAG_LINK) ? jsonEntry.getString(TAG_LINK) : null);
			feedEntry.setObjectID(jsonEntry.has(TAG_OBJECT_ID) ? jsonEntry.getString(TAG_OBJECT_ID) : null);
			JSONObject user = jsonEntry.getJSONObject(TAG_FROM);
			feedEntry.setUserID(user.getString(TAG_ID));
			feedEntry.setUserName(user.getString(TAG_NAME));

			JSONObject toUserData;
			
			if(jsonEntry.has(TAG_TO)) {
				toUserData = jsonEntry.getJSONObject(TAG_TO);
			} else {
				toUserData = null;
			}
			
			// The map is keyed by user id, so a repeated id keeps the last name seen; when there
			// is no "to" block it stays empty but is still set.
			HashMap<String, String> toUsers = new HashMap<String, String>();
			
			if(toUserData != null) {
				JSONArray jsonToUsers = toUserData.getJSONArray(TAG_DATA);
				for(int i = 0; i < jsonToUsers.length(); i++) {
					JSONObject toUser = jsonToUsers.getJSONObject(i);
					String toUserID = toUser.getString(TAG_ID);
					String toUserName = toUser.getString(TAG_NAME);
					toUsers.put(toUserID, toUserName);
				}
 			}
			
			feedEntry.setToUsers(toUsers);
			
			HashMap<String, String> likes = new HashMap<String, String>();
			
			// When likes exist, summary.total_count must also be present; without a likes block
			// the count defaults to "0".
			if(jsonEntry.has(TAG_LIKES)) {
				JSONObject likesData = jsonEntry.getJSONObject(TAG_LIKES);
				JSONObject likeSummary = likesData.getJSONObject(TAG_SUMMARY);
				feedEntry.setLikeCount(likeSummary.getString(TAG_TOTAL_COUNT));
				JSONArray likesArray = likesData.getJSONArray(TAG_DATA);
				for(int i = 0; i < likesArray.length(); i++) {
					JSONObject likesEntry = likesArray.getJSONObject(i);
					likes.put(likesEntry.getString(TAG_ID), likesEntry.getString(TAG_NAME));
				}
			} else {
				feedEntry.setLikeCount("0");
			}
			
			// setLikes runs only after the loop, so a bad like entry discards the whole partly
			// built map rather than storing it.
			feedEntry.setLikes(likes);
			
			ArrayList<FBFeedEntryComment> comments = new ArrayList<FBFeedEntryComment>();
			
			if(jsonEntry.has(TAG_COMMENTS)) {
				JSONObject commentsData = jsonEntry.getJSONObject(TAG_COMMENTS);
				JSONObject commentSummary = commentsData.getJSONObject(TAG_SUMMARY);
				feedEntry.setCommentCount(commentSummary.getString(TAG_TOTAL_COUNT));
				// A comments block without paging.cursors.after aborts the rest of the entry.
				JSONObject commentsPaging = commentsData.getJSONObject(TAG_PAGING);
				JSONObject commentsCursors = commentsPaging.getJSONObject(TAG_CURSORS);
				feedEntry.setNextCommentsPageCursor(commentsCursors.getString(TAG_AFTER));
				JSONArray commentsArray = commentsData.getJSONArray(TAG_DATA);
				// Each comment must carry id, message, created_time, like_count and from.name/id;
				// a missing key aborts the remaining comments and everything after them, and the
				// partial list is never passed to setComments.
				for(int i = 0; i < commentsArray.length(); i++) {
					JSONObject commentsEntry = commentsArray.getJSONObject(i);
					FBFeedEntryComment comment = new FBFeedEntryComment();
					comment.setCommentID(commentsEntry.getString(TAG_ID));
					comment.setMessage(commentsEntry.getString(TAG_MESSAGE));
					comment.setCreatedTime(commentsEntry.getString(TAG_CREATED_TIME));
					comment.setLikeCount(commentsEntry.getString(TAG_LIKE_COUNT));
					JSONObject userData = commentsEntry.getJSONObject(TAG_FROM);
					comment.setUserName(userData.getString(TAG_NAME));
					comment.setUserID(userData.getString(TAG_ID));
					comments.add(comment);
				}
			} else {
				feedEntry.setCommentCount("0");
			}
			
			feedEntry.setComments(comments);
			
			JSONObject appData;
			
			if(jsonEntry.has(TAG_APPLICATION)) {
				appData = jsonEntry.getJSONObject(TAG_APPLICATION);
			} else {
				appData = null;
			}
			
			if(appData != null) {
				// With no application block, setApplication is never called; with a block that
				// lacks a name, it is set to null.
				feedEntry.setApplication(appData.has(TAG_NAME) ? appData.getString(TAG_NAME) : null);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return feedEntry;
	}
	
	public String parsePictureObjectForSourceUrl(JSONObject pictureObject) {
		
		String pictureUrl = null;
		
		try {
			// Returns null when "source" is absent.
			pictureUrl = pictureObject.getString(TAG_SOURCE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return pictureUrl;
	}
	
	public FBFeedEntryCommentsPage parseCommentsPage(JSONObject commentsPageObject) {
		
		FBFeedEntryCommentsPage commentsPage = new FBFeedEntryCommentsPage();
		
		try {
			ArrayList<FBFeedEntryComment> comments = new ArrayList<FBFeedEntryComment>();
			
			// The cursor is read before the comments, so a page without paging.cursors.after
			// returns with both the cursor and the comments left null; unlike parseFeedEntry, no
			// summary count is read here.
			JSONObject commentsPaging = commentsPageObject.getJSONObject(TAG_PAGING);
			JSONObject commentsCursors = commentsPaging.getJSONObject(TAG_CURSORS);
			commentsPage.setNextCommentsPageCursor(commentsCursors.getString(TAG_AFTER));
			
			JSONArray commentsArray = commentsPageObject.getJSONArray(TAG_DATA);
			for(int i = 0; i < commentsArray.length(); i++) {
				JSONObject commentsEntry = commentsArray.getJSONObject(i);
				FBFeedEntryComment comment = new FBFeedEntryComment();
				comment.setCommentID(commentsEntry.getString(TAG_ID));
				comment.setMessage(commentsEntry.getString(TAG_MESSAGE));
				comment.setCreatedTime(commentsEntry.getString(TAG_CREATED_TIME));
				comment.setLikeCount(commentsEntry.getString(TAG_LIKE_COUNT));
				JSONObject userData = commentsEntry.getJSONObject(TAG_FROM);
				comment.setUserName(userData.getString(TAG_NAME));
				comment.setUserID(userData.getString(TAG_ID));
				comments.add(comment);
			}

			// Set only after every comment parsed, so one malformed comment leaves getComments()
			// returning null instead of a partial list.
			commentsPage.setComments(comments);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return commentsPage;
	}
}
