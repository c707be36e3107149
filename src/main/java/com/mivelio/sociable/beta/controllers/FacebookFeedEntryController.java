package com.mivelio.sociable.beta.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.mivelio.sociable.beta.R;
import com.mivelio.sociable.beta.models.FBFeedEntry;
import com.mivelio.sociable.beta.parsers.FacebookFeedParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Singleton that refreshes, likes and comments on single feed entries, writing results back into
 * FacebookFeedController's entry list by position.
 */
public class FacebookFeedEntryController {

    // singleton
    private static FacebookFeedEntryController instance = null;

    // our pseudo listener collection
    private ArrayList<FeedEntryUpdatedListener> listeners = new ArrayList<FeedEntryUpdatedListener>();

    // context
    private Activity context = null;

    // status callback
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    // private constructor - opens a Facebook session if none is active
    private FacebookFeedEntryController(Activity context) {

        // set the Activity context
        this.context = context;

        // access tokens stay out of the SDK's log
        Settings.removeLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

        Session session = Session.getActiveSession();

        if (session == null) {
            session = new Session(context);

            Session.setActiveSession(session);

            // It opens only when a cached token was loaded, so no login UI is started from here.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(context).setCallback(statusCallback));
            }
        }
    }

    public static FacebookFeedEntryController getInstance(Activity context) {

        if (instance == null) {
            instance = new FacebookFeedEntryController(context);
        }

        return instance;
    }

    // interface
    public interface FeedEntryUpdatedListener {
        void onFeedEntryUpdated();
    }

    // set the Listener associated with this class
    public void setOnFeedEntryUpdatedListener(FeedEntryUpdatedListener listener) {
        this.listeners.add(listener);
    }

    public void removeOnFeedEntryUpdatedListener(FeedEntryUpdatedListener listener) {
        this.listeners.remove(listener);
    }

    // fetches info from Facebook for an Entry
    public void fetchFeedEntryData(final int position) {
        // position must be valid for the current entry list, or get throws
        // IndexOutOfBoundsException. The ID is captured now because the list may change before the
        // callback runs.
        final String finalFeedEntryID = FacebookFeedController.getInstance(context).getFeedEntries().get(position).getEntryID();

        Session session = Session.getActiveSession();

        if (session.isOpened()) {

            // create fields list
            Bundle params = new Bundle();
            // The field list comes from resources and limits which fields the Graph API returns.
            params.putString("fields", context.getString(R.string.facebook_query_fields));

            // make feed entry request to Facebook
            Request request = new Request(session,
                    finalFeedEntryID,
                    params,
                    HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {


                            if (response != null) {
                                if (response.getError() == null) {

                                    // convert message into a feed entry object
                                    JSONObject jsonEntry = response.getGraphObject().getInnerJSONObject();
                                    FacebookFeedParser feedParser = new FacebookFeedParser();
                                    FBFeedEntry feedEntry = feedParser.parseFeedEntry(jsonEntry);

                                    // check the response is for the requested Entry, and that it
                                    // still stands at that position: the feed may have been
                                    // reloaded or reordered meanwhile
                                    ArrayList<FBFeedEntry> feedEntries = FacebookFeedController.getInstance(context).getFeedEntries();
                                    if (feedEntry.getEntryID().equals(finalFeedEntryID) && position < feedEntries.size()
                                            && feedEntries.get(position).getEntryID().equals(finalFeedEntryID)) {

                                        // if no message was returned, keep the old one
                                        if (feedEntry.getMessage() == null || feedEntry.getMessage().isEmpty()) {
                                            // get the old message and replace this object message with it
                                            FBFeedEntry oldFeedEntry = FacebookFeedController.getInstance(context).getFeedEntries().get(position);

                                            feedEntry.setMessage(oldFeedEntry.getMessage());
                                        }

                                        // if it's a status and no status type was returned,
                                        // copy the status type from the old entry
                                        if (feedEntry.getType() != null && feedEntry.getType().equals("status")) {
                                            if (feedEntry.getStatusType() == null ||
                                                    feedEntry.getStatusType().isEmpty()) {
                                                FBFeedEntry oldFeedEntry = FacebookFeedController.getInstance(context).getFeedEntries().get(position);

                                                feedEntry.setStatusType(oldFeedEntry.getStatusType());
                                            }
                                        }

                                        // replace entry in FacebookFeedController FeedEntries collection
                                        FacebookFeedController.getInstance(context).getFeedEntries().set(position, feedEntry);
                                    }

                                    // alert any listeners that the entry has been updated
                                    feedEntryDataUpdated();

                                }
                                else {
                                    // tell user we couldn't fetch the entry
                                    Toast.makeText(context, context.getString(R.string.error_fetching_post_info), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }
            );
            request.executeAsync();
        }

    }

    // posts a 'Like' to a FBFeedEntry
    public void postLikeToFeedEntry(final int position, boolean isRemovingLike) {
        // Captured before the request; the callback refetches the entry by the same position.
        final String finalFeedEntryID = FacebookFeedController.getInstance(context).getFeedEntries().get(position).getEntryID();

        Session session = Session.getActiveSession();

        if (session.isOpened()) {

            HttpMethod method = HttpMethod.POST;

            // DELETE on the likes edge removes the user's like; POST adds it.
            if (isRemovingLike) {
                method = HttpMethod.DELETE;
            }

            // create feed entry like request
            Request request = new Request(session,
                    finalFeedEntryID + "/likes",
                    null,
                    method,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            if (response != null) {
                                // Both outcomes refetch the entry so the shown like state matches
                                // the server, even after a failed request.
                                if (response.getError() == null) {

                                    // get new collection for feed entry
                                    fetchFeedEntryData(position);

                                }
                                else {
                                    // get new collection for feed entry
                                    fetchFeedEntryData(position);

                                    // tell user
                                    Toast.makeText(context, context.getString(R.string.error_posting_like), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
            );
            request.executeAsync();
        }
    }

    // posts a Comment to the FBFeedEntry
    public void postCommentToFeedEntry(final int position, String comment) {
        // position must be valid for the current entry list, or get throws
        // IndexOutOfBoundsException.
        final String finalFeedEntryID = FacebookFeedController.getInstance(context).getFeedEntries().get(position).getEntryID();

        Session session = Session.getActiveSession();

        if (session.isOpened()) {

            // config to post a comment message
            Bundle bundle = new Bundle();
            // "message" carries the comment text.
            bundle.putString("message", comment);
            // create feed entry comment request
            Request request = new Request(session,
                    finalFeedEntryID + "/comments",
                    bundle,
                    HttpMethod.POST,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            if (response != null) {
                                // Success and the recognised 500 case both refetch; every other
                                // error only shows a toast with no refresh.
                                if (response.getError() == null) {

                                    // get new collection for feed entry
                                    fetchFeedEntryData(position);

                                }
                                else {
                                    // on this generic 500 error the comment may still have gone through,
                                    // so refresh the feed entry instead of reporting a failure
                                    if (response.getError().getRequestStatusCode() == 500 &&
                                            response.getError().getErrorMessage().equals("An unexpected error has occurred. Please retry your request later.")) {

                                        // get new collection for feed entry
                                        fetchFeedEntryData(position);
                                    }
                                    else {
                                        // tell user we couldn't post the comment
                                        Toast.makeText(context, context.getString(R.string.error_posting_comment), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
            );
            request.executeAsync();
        }

        return;
    }

    /**
     * The live list is iterated, so listeners must not add or remove themselves from inside
     * onFeedEntryUpdated.
     */
    private void feedEntryDataUpdated() {

        // alert any listeners that the collection has updated
        for (FeedEntryUpdatedListener listener: listeners) {

            // Let the listener know that the entry has changed.
            listener.onFeedEntryUpdated();

        }

    }

    // Facebook status change callback
    public class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
        }
    }
}
