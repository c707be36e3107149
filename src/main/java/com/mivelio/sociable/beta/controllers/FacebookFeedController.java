package com.mivelio.sociable.beta.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.mivelio.sociable.beta.R;
import com.mivelio.sociable.beta.models.FBFeedEntry;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding the feed entries and picture caches shared across screens.
 */
public class FacebookFeedController {

    // singleton
    private static FacebookFeedController instance = null;

    // our pseudo listener collection
    private ArrayList<FeedUpdatedListener> listeners = new ArrayList<FeedUpdatedListener>();

    // our internal data collection
    private ConcurrentHashMap<String, Bitmap> m_userPictures = null;
    /**
     * FacebookFeedEntryController addresses entries by list position: a pending request writes
     * nothing once replacing or reordering this list has moved its entry away from that position.
     */
    private ArrayList<FBFeedEntry> m_feedEntries = null;
    private ConcurrentHashMap<String, Bitmap> m_feedPictures = null;

    // context
    private Activity context = null;

    // private constructor - singleton
    private FacebookFeedController(Activity context) {

        // singleton context
        this.context = context;

        // start with empty collections
        m_userPictures = new ConcurrentHashMap<String, Bitmap>();
        m_feedEntries = new ArrayList<FBFeedEntry>();
        m_feedPictures = new ConcurrentHashMap<String, Bitmap>();

    }

    public static FacebookFeedController getInstance(Activity context) {

        if (instance == null) {
            instance = new FacebookFeedController(context);
        }

        return instance;
    }

    // interface
    public interface FeedUpdatedListener {
        void onFeedUpdated();
    }

    // set the Listener associated with this class
    public void setOnFeedUpdatedListener(FeedUpdatedListener listener) {
        this.listeners.add(listener);
    }

    public void removeOnFeedUpdatedListener(FeedUpdatedListener listener) {
        this.listeners.remove(listener);
    }

    // get, set methods
    public ConcurrentHashMap<String, Bitmap> getUserPictures() {
        return m_userPictures;
    }

    /**
     * Setters swap the reference; anyone holding the old collection keeps seeing the old one.
     */
    public void setUserPictures(ConcurrentHashMap<String, Bitmap> value) {
        m_userPictures = value;
    }

    public ArrayList<FBFeedEntry> getFeedEntries() {
        return m_feedEntries;
    }

    public void setFeedEntries(ArrayList<FBFeedEntry> value) {
        m_feedEntries = value;
    }

    public ConcurrentHashMap<String, Bitmap> getFeedPictures() {
        return m_feedPictures;
    }

    public void setFeedPictures(ConcurrentHashMap<String, Bitmap> value) {
        m_feedPictures = value;
    }

    /**
     * Requests nothing; it only tells listeners to reread the current collections.
     */
    public void fetchFeedData() {
        feedDataUpdated();
    }

    // post a status update to the feed
    // then updates the feed
    public void postStatusToFeed(String status) {

        // get the user's session
        Session session = Session.getActiveSession();

        if (session.isOpened()) {

            // config to post a status message
            Bundle bundle = new Bundle();
            // "message" carries the post text; the share item stays disabled for empty text in
            // PostStatusActivity.
            bundle.putString("message", status);
            // "me/feed" posts to the signed-in user's own feed.
            Request req = new Request(session, "me/feed", bundle, HttpMethod.POST, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {

                    // A null response does nothing, with no toast and no refresh.
                    if (response != null) {
                        if (response.getError() == null) {
                            // update the feed entries
                            fetchFeedData();

                        }
                        else {
                            // alert!
                            // we couldn't post the status
                            Toast.makeText(context, context.getString(R.string.error_posting_status), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });
            req.executeAsync();
        }

        return;
    }

    /**
     * The live list is iterated, so listeners must not add or remove themselves from inside
     * onFeedUpdated.
     */
    public void feedDataUpdated() {

        // alert any listeners that the collection has updated
        for (FeedUpdatedListener listener: listeners) {

            // Let the listener know that the feed has changed.
            listener.onFeedUpdated();

        }

    }

}
