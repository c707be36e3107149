/*
 * Robolectric tests for the account screens, built on GraphStubTestCase's helpers. signIn gives a
 * session for a token, waitUntil polls a condition, and nextStartedActivity returns the intent an
 * activity started. The tests check four things: the account fragment shows the profile and reuses
 * it on another screen; AccountsActivity opens from the main menu and closes with up; logging out
 * restarts at WelcomeActivity; and the about dialog shows the name and version.
 */
package com.mivelio.sociable.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountsTest extends GraphStubTestCase {

    @Test
    public void accountFragmentShowsTheProfile() throws Exception {
        signIn(ALICE);
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        final TextView name = (TextView) accounts.findViewById(R.id.account_user_name);
        final ImageView picture = (ImageView) accounts.findViewById(R.id.account_user_picture);
        // Waits for both the name and a bitmap picture, since they arrive asynchronously after
        // sign-in.
        waitUntil("the profile", () -> "Alice Archer".equals(name.getText().toString())
                && picture.getDrawable() instanceof BitmapDrawable);

        // Asserted at once, without waiting. The controller is a shared instance, so the profile
        // fetched for the first screen is already there.
        PostStatusActivity postStatus = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        assertEquals("Alice Archer", ((TextView) postStatus.findViewById(R.id.account_user_name)).getText().toString());
        assertTrue(((ImageView) postStatus.findViewById(R.id.account_user_picture)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void accountsOpensFromMainAndUpClosesIt() throws Exception {
        signIn(ALICE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_accounts));
        Intent next = nextStartedActivity(main);
        assertEquals(AccountsActivity.class.getName(), next.getComponent().getClassName());

        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class, next).setup().get();
        // The home item acts as up only when DISPLAY_HOME_AS_UP is set in the action bar.
        assertTrue((accounts.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(accounts).clickMenuItem(android.R.id.home));
        assertTrue(accounts.isFinishing());
    }

    @Test
    public void loggingOutOpensWelcomeOnAClearedTask() throws Exception {
        Session session = signIn(ALICE);
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();

        // A signed-in login button asks for confirmation first; the dialog's positive button does
        // the logout.
        accounts.findViewById(R.id.login_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AccountsActivity finishing is taken as the sign that the logout has been handled.
        waitUntil("the logout", () -> accounts.isFinishing());

        assertTrue(session.isClosed());
        Intent next = nextStartedActivity(accounts);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Together these flags start WelcomeActivity in a new task with the old back stack
        // cleared, so Back cannot return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        signIn(ALICE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
        waitUntil("the about dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // These come from app_name and from about_version formatted with the package's versionName
        // "1.0".
        assertEquals("Sociable", about.getTitle().toString());
        assertEquals("Version 1.0", about.getMessage().toString());
    }
}
