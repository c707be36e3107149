/*
 * Hosts the feed in R.id.container and routes the action bar items. Post status opens
 * PostStatusActivity, about shows AboutDialogFragment as a dialog, and accounts opens
 * AccountsActivity. Any other item returns false, leaving it to the framework.
 */
package com.mivelio.sociable.beta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class MainActivity extends FragmentActivity
        implements FacebookFeedFragment.OnFragmentInteractionListener {
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Window features must be requested before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.activity_main);

            // show the feed
            final FragmentManager fm = getSupportFragmentManager();
            Fragment newFragment = new FacebookFeedFragment();
            // Runs on every onCreate, including recreation after rotation, so a fresh
            // FacebookFeedFragment replaces whatever fragment the container held.
            fm.beginTransaction().replace(R.id.container, newFragment).commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_post_status:

                Intent postStatusIntent = new Intent(this, PostStatusActivity.class);
                startActivity(postStatusIntent);

                break;
            case R.id.action_about:
                // Create the fragment and show it as a dialog.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                AboutDialogFragment newFragment = AboutDialogFragment.newInstance();
                // show adds the fragment to ft and commits that transaction itself, under the tag
                // "dialog".
                newFragment.show(ft, "dialog");

                break;
            case R.id.action_accounts:

                Intent accountsIntent = new Intent(this, AccountsActivity.class);
                startActivity(accountsIntent);

                break;
            default:
                // false tells the framework the item was not consumed here.
                handled = false;
        }

        return handled;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Feed fragment interactions need no handling here, so the callback returns immediately.
        return;
    }
}
