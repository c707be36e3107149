/*
 * Reacts to the login fragment's callbacks. Only a login does anything: it persists a flag and
 * hands over to MainActivity. A logout on this screen leaves it as it is.
 */
package com.mivelio.sociable.beta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * First-run screen: shows the Facebook login fragment. Once the user has signed in it records that
 * the welcome screen has been seen, which LauncherActivity reads, and opens MainActivity.
 */
public class WelcomeActivity extends FragmentActivity
        implements FacebookLoginFragment.OnFacebookLoginLogoutListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void OnFacebookLogin() {
        SharedPreferences.Editor editor = getSharedPreferences("SociableFile", MODE_PRIVATE).edit();
        editor.putBoolean("hasViewedWelcomeScreen", true);
        // commit writes before returning, so the flag is already stored when MainActivity starts.
        editor.commit();

        startActivity(new Intent(this, MainActivity.class));
        // nothing to come back to: the user is signed in
        finish();
    }

    @Override
    public void OnFacebookLogout() {

    }
}
