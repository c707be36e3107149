package com.mivelio.sociable.beta;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GraphStubTestCase {

    @Test
    public void firstRunOpensWelcome() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Intent next = nextStartedActivity(launcher);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
