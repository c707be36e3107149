package com.mivelio.sociable.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.LoginActivity;
import com.mivelio.sociable.beta.controllers.FacebookFeedController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends GraphStubTestCase {

    @Test
    public void firstRunOpensWelcome() throws Exception {
        // setup runs create, start and resume. On a first run the launcher starts the welcome
        // screen during setup itself, so the intent is read without waiting.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Intent next = nextStartedActivity(launcher);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutSessionTheLauncherOpensWelcome() throws Exception {
        markWelcomeSeen();
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // With the welcome screen seen and no session, the launcher starts its screen only after
        // the looper runs. The lambda stores the intent in an array because it cannot assign a
        // local variable.
        waitUntil("the launcher to open a screen", () -> (next[0] = nextStartedActivity(launcher)) != null);

        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void signingInOnWelcomeOpensMain() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();

        // The login button opens the SDK's LoginActivity.
        welcome.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(welcome).getComponent().getClassName());

        // the login page, on top of the welcome screen, signs in and returns
        controller.pause();
        signIn(ALICE);
        // The session opens while welcome is paused, so welcome finds it open when it resumes,
        // just as after a real login.
        controller.resume();

        assertTrue(context().getSharedPreferences("SociableFile", 0).getBoolean("hasViewedWelcomeScreen", false));
        // This is the second intent taken from welcome's queue; the first was LoginActivity above.
        assertEquals(MainActivity.class.getName(), nextStartedActivity(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void signedInStartShowsTheFeed() throws Exception {
        // The session is open before the launcher starts, so it opens main instead of welcome.
        signIn(ALICE);
        markWelcomeSeen();
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil("the launcher to open a screen", () -> (next[0] = nextStartedActivity(launcher)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // Main gets the launcher's own intent, with any extras it carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.fb_feed_list);
        final FacebookFeedController feed = FacebookFeedController.getInstance(main);
        // The check at the end needs both picture maps filled for the keys that the first rows
        // use, not just the rows themselves.
        waitUntil("the feed and its pictures", () -> list.getCount() > 0
                && feed.getFeedPictures().containsKey("100002_1") && feed.getUserPictures().containsKey("100003"));

        // A null convertView makes the adapter build a new row from its current data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Baker", text(row, R.id.fb_feed_entry_user_name));
        assertEquals("Sunset at the harbour", text(row, R.id.fb_feed_entry_message));
        ImageView picture = (ImageView) row.findViewById(R.id.fb_feed_entry_picture);
        // This compares identity: the row shows the very bitmap held in the controller's map.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() == feed.getFeedPictures().get("100002_1"));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Carol Cooper", text(row, R.id.fb_feed_entry_user_name));
        assertEquals("Alice Archer", text(row, R.id.fb_feed_entry_to_user));
        assertEquals("Happy birthday, Alice!", text(row, R.id.fb_feed_entry_message));
    }
}
