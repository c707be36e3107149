/*
 * Tests the app's labels for like counts, comment counts and time since posting, in the app's
 * default English resources. The time tests build timestamps in the feed's format relative to the
 * current clock.
 */
package com.mivelio.sociable.beta.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context m_context = RuntimeEnvironment.getApplication();

    private String ago(long minutes) {
        // The offset is a literal +0000, which is only correct because the zone is set to UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Utilities.getUserFriendlyTimeDiff(m_context,
                format.format(new Date(System.currentTimeMillis() - minutes * 60 * 1000 - 5000)));
    }

    @Test
    public void countLabelsAreSingularUpToOne() {
        assertEquals("1 like", Utilities.getUserFriendlyNumLikesLabel(m_context, 1));
        assertEquals("3 likes", Utilities.getUserFriendlyNumLikesLabel(m_context, 3));
        assertEquals("1 comment", Utilities.getUserFriendlyNumCommentsLabel(m_context, 1));
        assertEquals("12 comments", Utilities.getUserFriendlyNumCommentsLabel(m_context, 12));
    }

    @Test
    public void timeLabelsTakeTheLargestWholeUnit() {
        assertEquals("Just now", ago(0));
        assertEquals("1 minute ago", ago(1));
        assertEquals("59 minutes ago", ago(59));
        assertEquals("1 hour ago", ago(60));
        // 23 hours 59 minutes still rounds down to hours, and the 24-hour mark gives Yesterday.
        assertEquals("23 hours ago", ago(23 * 60 + 59));
        assertEquals("Yesterday", ago(24 * 60));
        assertEquals("6 days ago", ago(6 * 24 * 60));
        // Nine days gives Last week, and 21 days counts in whole weeks.
        assertEquals("Last week", ago(9 * 24 * 60));
        assertEquals("3 weeks ago", ago(21 * 24 * 60));
        // A timestamp that cannot be parsed gives an empty label, not an error.
        assertEquals("", Utilities.getUserFriendlyTimeDiff(m_context, "yesterday"));
    }
}
