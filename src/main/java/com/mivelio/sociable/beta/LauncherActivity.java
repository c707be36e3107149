/*
 * Decides where app startup goes, based on a flag stored in the "SociableFile" preferences. If the
 * welcome screen has been seen, it registers itself with FacebookAccountController and asks it for
 * the user's profile. It then opens MainActivity when profile data arrives, or WelcomeActivity
 * when the update fails. If the welcome screen has not been seen, it opens WelcomeActivity at
 * once. Every screen change passes 0, 0 to overridePendingTransition, so no transition animation
 * plays.
 */
package com.mivelio.sociable.beta;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.Session;
import com.mivelio.sociable.beta.controllers.FacebookAccountController;

public class LauncherActivity extends Activity implements FacebookAccountController.FacebookAccountUpdatedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasViewedWelcomeScreen()) {
            // doInBackground does no work of its own: it only posts the listener registration and
            // the fetch back onto the UI thread.
            new PrefetchAccountInfo().execute();
        }
        else {
            // go to welcome screen
            Intent welcomeIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
            startActivity(welcomeIntent);
            overridePendingTransition(0, 0);
        }
    }

    // profile data listener
    @Override
    public void onProfileDataUpdated(Bitmap profileImage, String profileName) {
        // Unregistering first matters because one fetch can notify more than once:
        // updateProfileData may call profileDataUpdated twice, and the image download calls it
        // again. Left registered, this activity would start MainActivity each time. The controller
        // iterates over a copy of its listener list, so removing from inside this callback is
        // allowed.
        FacebookAccountController.getInstance(this).removeOnProfileDataUpdatedListener(this);

        // continue to main activity
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onProfileDataUpdateFailed() {
        // Reached synchronously from fetchUserInfo when the active session is not opened, still
        // inside the Runnable that requested the fetch.
        FacebookAccountController.getInstance(this).removeOnProfileDataUpdatedListener(this);

        // could not log in with Facebook...
        // go to welcome screen
        Intent welcomeIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
        startActivity(welcomeIntent);
        overridePendingTransition(0, 0);
    }

    // prefetch account info
    private class PrefetchAccountInfo extends AsyncTask<Void, Void, Void> {

        public PrefetchAccountInfo() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // register for profile updates and fetch the Facebook profile on the UI thread
            LauncherActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener must be added before fetchUserInfo, because the failure path
                    // notifies listeners immediately within that call.
                    FacebookAccountController.getInstance(LauncherActivity.this).setOnProfileDataUpdatedListener(LauncherActivity.this);
                    FacebookAccountController.getInstance(LauncherActivity.this).fetchUserInfo();
                }
            });


            return null;
        }
    }

    private boolean hasViewedWelcomeScreen() {
        // read stored preferences
        SharedPreferences settings = getSharedPreferences("SociableFile", MODE_PRIVATE);
        // A missing key reads as false, so a first launch goes to the welcome screen.
        return settings.getBoolean("hasViewedWelcomeScreen", false);
    }

    // returns true if User is logged in
    private boolean isFacebookUserLoggedIn() {
        // Returns true only when an active session exists and reports itself opened.
        boolean isLoggedIn = false;
        // ensure valid Facebook session
        Session session = Session.getActiveSession();

        if (session != null) {
            if (session.isOpened()) {
                isLoggedIn = true;
            }
        }
        return isLoggedIn;
    }
}
