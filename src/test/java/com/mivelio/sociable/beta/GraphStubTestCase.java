package com.mivelio.sociable.beta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.mivelio.sociable.beta.controllers.FacebookAccountController;
import com.mivelio.sociable.beta.controllers.FacebookFeedController;
import com.mivelio.sociable.beta.controllers.FacebookFeedEntryController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the Graph API stand-in of stubs/ afresh for each test, from stubs/seed.json, and clears
 * what the SDK and the app's controllers keep in statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class GraphStubTestCase {
    /**
     * Access tokens that tests pass to signIn, one for each account a test acts as.
     */
    static final String ALICE = "alice-token";
    static final String BOB = "bob-token";

    private Process m_stub;

    @Before
    public void startStub() throws Exception {
        // Drops any session an earlier test opened, so a test is signed out until it calls signIn.
        Session.setActiveSession(null);
        // the SDK keeps the first test's application, and so its token cache, in a static, and the
        // broadcasts about the active session reach earlier tests' screens through another
        ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Each controller keeps a singleton in a static field named instance; nulling it keeps one
        // test's feed, pictures and account data out of the next.
        for (Class<?> controller : new Class<?>[] {FacebookAccountController.class, FacebookFeedController.class, FacebookFeedEntryController.class}) {
            ReflectionHelpers.setStaticField(controller, "instance", null);
        }
        launchStub();
    }

    /** Starts the stand-in's process from the seed; a test that stopped it starts it again here. */
    void launchStub() throws Exception {
        // The directory comes from the stub.dir system property, and the certificate and key paths
        // come from stub.cert and stub.key.
        String stubs = System.getProperty("stub.dir");
        m_stub = new ProcessBuilder("python3", stubs + "/graph_stub.py", "--seed", stubs + "/seed.json",
                "--cert", System.getProperty("stub.cert"), "--key", System.getProperty("stub.key"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(m_stub.getInputStream())).readLine();
        assertTrue("the Graph API stand-in did not start", "graph stub ready".equals(ready));
    }

    @After
    public void stopStub() throws Exception {
        try {
            // lets the requests still under way end in this test, not in the next one
            for (int i = 0; i < 20; i++) {
                // Twenty steps give at least 200 ms of real time and advance the looper's clock by
                // 400 ms.
                step();
            }
        } finally {
            // a stand-in left running holds the test JVM's stderr, and Maven waits for it
            m_stub.destroy();
            // Waiting for the exit makes sure the old process is gone before the next test
            // launches another.
            m_stub.waitFor();
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sign-in stand-in: opens the active session with an access token, as a login would. */
    static Session signIn(String token) {
        // No callback is passed, so tests see the result through the active session and the
        // screens that react to it.
        return Session.openActiveSessionWithAccessToken(context(),
                AccessToken.createFromExistingAccessToken(token, null, null, null, null), null);
    }

    static void markWelcomeSeen() {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the flag is already stored when
        // the activity under test reads it.
        context().getSharedPreferences("SociableFile", 0).edit().putBoolean("hasViewedWelcomeScreen", true).commit();
    }

    /** Runs the main looper, while the SDK's requests and downloads run on their threads, until done. */
    static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // The 15 second deadline is wall-clock time, because the SDK's threads run in real time.
        // done is checked before each step, so a condition that already holds returns without
        // stepping at all.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    /** Scrolls the list to its end until count gives expected and the loading footer is gone. */
    static void scrollThroughEveryPage(final ListView list, final Callable<Integer> count, final int expected) throws Exception {
        // Each round moves the selection to the last row before checking. For example, with
        // expected 25 the wait ends only when count gives 25 and the list has no footer views.
        waitUntil(expected + " rows", () -> {
            list.setSelection(list.getCount() - 1);
            return count.call() == expected && list.getFooterViewsCount() == 0;
        });
    }

    /** The user's finger drags the list up by a little, as a new scroll starts. */
    static void drag(View list) {
        // All three events share one downTime. The finger goes down at the view's centre, moves
        // 100 px up after 20 ms and lifts after 40 ms.
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    /**
     * The real sleep gives background threads time to answer, and idleFor then moves the paused
     * looper's clock 20 ms forward and runs whatever has become due.
     */
    private static void step() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static Intent nextStartedActivity(Activity from) {
        // Each call takes the next recorded intent off the queue, so repeated calls walk through
        // the started activities in order and give null when none are left.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Calls the stand-in directly, as another client of the same account would. */
    static int callGraph(String method, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://graph.facebook.com/" + pathAndQuery).openConnection();
        // Only the status code is returned; no body is sent and the response body is never read.
        connection.setRequestMethod(method);
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    /** The text of the TextView with that id under a view, or null while it is not shown. */
    static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // Gives null for both INVISIBLE and GONE.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
