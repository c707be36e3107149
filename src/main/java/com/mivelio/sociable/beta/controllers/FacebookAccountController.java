package com.mivelio.sociable.beta.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.model.GraphUser;
import com.mivelio.sociable.beta.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Process-wide singleton that caches the signed-in user's name and picture and notifies registered
 * listeners.
 */
public class FacebookAccountController {

    // singleton
    private static FacebookAccountController instance = null;

    // listeners - our pseudo listener collection
    private ArrayList<FacebookAccountUpdatedListener> listeners = new ArrayList<FacebookAccountUpdatedListener>();

    // context
    private Activity context = null;

    // status callback
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    // our cached data
    private GraphUser user = null;

    private Bitmap profileImage = null;
    private String profileImageID = null;
    private URI profileImageUrl = null;
    private String profileName = null;

    // constructor - opens a Facebook session if none is active
    private FacebookAccountController(Activity context) {
        // The first caller's Activity is kept for toasts and resources for the singleton's whole
        // lifetime; later getInstance arguments are ignored.
        this.context = context;

        // access tokens stay out of the SDK's log
        Settings.removeLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

        Session session = Session.getActiveSession();

        // An already active session is reused as is; a new one is created only when none exists.
        if (session == null) {
            session = new Session(context);

            Session.setActiveSession(session);

            // It opens only when a cached token was loaded; otherwise the session stays unopened
            // and fetchUserInfo reports failure.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(context).setCallback(statusCallback));
            }
        }
    }

    public Bitmap getProfileImage() {
        return this.profileImage;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public String getProfileID() {
        String ID = null;
        if (this.user != null) {
            ID = this.user.getId();
        }
        return ID;
    }

    /**
     * Created lazily with no locking; the callers shown run on the UI thread.
     */
    public static FacebookAccountController getInstance(Activity context) {

        if (instance == null) {
            instance = new FacebookAccountController(context);
        }

        return instance;
    }

    // interface
    public interface FacebookAccountUpdatedListener {
        void onProfileDataUpdated(Bitmap profileImage, String profileName);
        void onProfileDataUpdateFailed();
    }

    // set the Listener associated with this class
    public void setOnProfileDataUpdatedListener(FacebookAccountUpdatedListener listener) {
        // Duplicates are not checked, so registering twice gives two callbacks per update.
        this.listeners.add(listener);
    }

    public void removeOnProfileDataUpdatedListener(FacebookAccountUpdatedListener listener) {
        // Removes a single occurrence of the listener.
        this.listeners.remove(listener);
    }

    // fetch info from Facebook for User
    public void fetchUserInfo() {

        // ensure valid Facebook session
        Session session = Session.getActiveSession();

        if (session.isOpened()) {
            // make user info request to Facebook
            Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser me, Response response) {
                    // A null user triggers only a toast, and listeners receive neither callback.
                    if (me != null) {

                        // set up our cached user data
                        user = me;

                        // update all the data for UI
                        updateProfileData();

                    } else {
                        // alert!
                        // we couldn't get the Facebook data
                        Toast.makeText(context, context.getString(R.string.error_fetching_user_info), Toast.LENGTH_SHORT).show();
                    }

                }
            }).executeAsync();

        }
        else {
            // Reported synchronously, before this method returns, so listeners must already be
            // registered.
            profileDataUpdateFailed();
        }
    }

    // session status changed
    private void sessionStatusChanged() {
        return;
    }

    // update profile data (needs image and user)
    // - inits and executes image request if needed
    // - alerts listeners when data has been updated
    private void updateProfileData() {

        // ensure valid Facebook session
        Session session = Session.getActiveSession();

        if (session.isOpened()) {

            // profile name, set before any listener below hears of the update
            profileName = user.getName();

            ImageRequest imageRequest = getImageRequest();
            if (imageRequest != null) {
                // get URL
                URI requestUrl = imageRequest.getImageUri();

                // only request the image if the URL differs from the cached one
                if (!requestUrl.equals(profileImageUrl)) {

                    // check if it's the same User
                    if (user.getId().equals(profileImageID)) {

                        profileDataUpdated();
                    } else {
                        // The result arrives in the ImageRequest callback, which caches the bitmap
                        // and notifies again.
                        ImageDownloader.downloadAsync(imageRequest);
                    }
                }
            }

            // Runs whether or not the image branch ran, so listeners also hear here with the
            // current image.
            profileDataUpdated();

        }
    }

    // returns the ImageRequest to collect a User's profile picture
    private ImageRequest getImageRequest() {

        ImageRequest imageRequest = null;
        try {
            // The picture is requested at the pixel size of the profile picture dimension
            // resources.
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(context,
                    ImageRequest.getProfilePictureUrl(user.getId(),
                            context.getResources().getDimensionPixelSize(R.dimen.login_fragment_user_profile_picture_width),
                            context.getResources().getDimensionPixelSize(R.dimen.login_fragment_user_profile_picture_height)));
                    imageRequest = requestBuilder.setCallerTag(this).setCallback(
                            new ImageRequest.Callback() {
                                @Override
                                public void onCompleted(ImageResponse response) {

                                    // cache the bitmap and notify listeners
                                    if (response != null) {

                                        profileImage = response.getBitmap();
                                        // The cached ID and URL change only when a bitmap arrived,
                                        // so after a failed download the next update requests it
                                        // again.
                                        if (profileImage != null) {

                                            // cache the image url
                                            profileImageID = user.getId();
                                            profileImageUrl = response.getRequest().getImageUri();

                                            // notify our listeners
                                            profileDataUpdated();

                                        }


                                    }

                                }
                            }
                    ).build();
        } catch (URISyntaxException e) {

        }

        // Null when the picture URL could not be built; then only the name is updated.
        return imageRequest;
    }

    private void profileDataUpdated() {

        // alert any listeners that the profile data has updated
        // (iterate a copy, listeners may remove themselves)
        for (FacebookAccountUpdatedListener listener: new ArrayList<FacebookAccountUpdatedListener>(listeners)) {

            // Let the listener know that the profile has changed.
            listener.onProfileDataUpdated(this.profileImage, this.profileName);

        }
    }

    private void profileDataUpdateFailed() {

        // alert any listeners that the profile update failed
        // (iterate a copy, listeners may remove themselves)
        for (FacebookAccountUpdatedListener listener: new ArrayList<FacebookAccountUpdatedListener>(listeners)) {

            // Let the listener know that the update failed.
            listener.onProfileDataUpdateFailed();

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
