/*
 * Robolectric tests for FBFeedEntryDetailsActivity against the Graph stub. openEntry signs in,
 * loads the feed far enough, taps a row, and builds the details activity from the intent that tap
 * started. The text and comments helpers read back what that screen shows. The tests cover showing
 * an entry and its refetched comments, placing a fetched entry correctly when the feed list moves,
 * liking, commenting, comment paging with retry after a failure, and the error toasts.
 */
package com.mivelio.sociable.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.mivelio.sociable.beta.controllers.FacebookAccountController;
import com.mivelio.sociable.beta.controllers.FacebookFeedController;
import com.mivelio.sociable.beta.controllers.FacebookFeedEntryController;
import com.mivelio.sociable.beta.models.FBFeedEntry;
import com.mivelio.sociable.beta.models.FBFeedEntryComment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EntryDetailsTest extends GraphStubTestCase {

    /**
     * Both fields are set by openEntry and reassigned when a test rebuilds the activity, so the
     * helpers always read the current screen.
     */
    private FBFeedEntryDetailsActivity m_details;
    private ListView m_comments;

    /** Signs in, shows the feed with rows enough, and taps the row at position. */
    private void openEntry(final int position) throws Exception {
        signIn(ALICE);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Started explicitly, and the wait below also requires a profile ID, so the details screen
        // opens with the user known.
        FacebookAccountController.getInstance(main).fetchUserInfo();
        final ListView feed = (ListView) main.findViewById(R.id.fb_feed_list);
        waitUntil("the feed and profile", () -> {
            // Selecting the last row on every poll keeps scrolling to the end, which requests
            // further feed pages until more than position entries are loaded; openEntry(5), for
            // example, needs six.
            feed.setSelection(feed.getCount() - 1);
            return FacebookFeedController.getInstance(main).getFeedEntries().size() > position && FacebookAccountController.getInstance(main).getProfileID() != null;
        });
        // The position doubles as the row ID. The click must start the details activity, and its
        // intent is taken from the main activity.
        feed.performItemClick(null, position, position);
        Intent intent = nextStartedActivity(main);
        assertEquals(FBFeedEntryDetailsActivity.class.getName(), intent.getComponent().getClassName());

        m_details = Robolectric.buildActivity(FBFeedEntryDetailsActivity.class, intent).setup().get();
        m_comments = (ListView) m_details.findViewById(R.id.fbfeed_entry_comment_list);
    }

    private String text(int id) {
        return text(m_details.getWindow().getDecorView(), id);
    }

    /**
     * Adapter items of other types are skipped, so only comment messages are collected, in adapter
     * order.
     */
    private List<String> comments() {
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < m_comments.getAdapter().getCount(); i++) {
            Object item = m_comments.getAdapter().getItem(i);
            if (item instanceof FBFeedEntryComment) {
                messages.add(((FBFeedEntryComment) item).getMessage());
            }
        }
        return messages;
    }

    @Test
    public void showsTheEntryAndItsRefetchedComments() throws Exception {
        openEntry(0);
        assertEquals("Bob Baker", text(R.id.fb_feed_details_entry_user_name));
        assertEquals("Sunset at the harbour", text(R.id.fb_feed_details_entry_message));
        assertEquals("Harbour photos", text(R.id.fb_feed_entry_details_picture_name));
        assertEquals("Evening light over the boats", text(R.id.fb_feed_entry_details_picture_description));
        assertEquals("harbour.example.org", text(R.id.fb_feed_entry_details_picture_caption));
        assertEquals("5 minutes ago", text(R.id.fb_feed_details_created_time));
        assertEquals("2 likes", text(R.id.fb_feed_details_entry_num_likes));
        assertEquals(View.VISIBLE, m_details.findViewById(R.id.fb_feed_entry_details_picture).getVisibility());
        // No recipient is shown for this entry.
        assertEquals(null, text(R.id.fb_feed_details_entry_to_user));
        assertEquals("[Lovely colours]", comments().toString());

        // a comment made elsewhere meanwhile shows once the entry has been fetched again
        assertEquals(200, callGraph("POST", "100002_1/comments?access_token=" + BOB + "&message=Thanks"));
        // Rebuilding from the same intent reopens the entry, which fetches it again instead of
        // reusing the earlier comments.
        m_details = Robolectric.buildActivity(FBFeedEntryDetailsActivity.class, m_details.getIntent()).setup().get();
        m_comments = (ListView) m_details.findViewById(R.id.fbfeed_entry_comment_list);
        waitUntil("the refetched entry", () -> comments().contains("Thanks"));
        assertEquals("2 comments", text(R.id.fb_feed_details_entry_num_comments));
    }

    @Test
    public void anEntryFetchedWhileTheFeedIsReorderedIsNotWrittenOverAnother() throws Exception {
        openEntry(0);
        // m_isFirstUpdateComplete is read by reflection to wait out the first fetch, so the fetch
        // started below is the only one in flight.
        waitUntil("the entry", () -> ReflectionHelpers.<Boolean>getField(m_details, "m_isFirstUpdateComplete"));
        final boolean[] updated = new boolean[1];
        FacebookFeedEntryController.getInstance(m_details).setOnFeedEntryUpdatedListener(() -> updated[0] = true);
        List<FBFeedEntry> entries = FacebookFeedController.getInstance(m_details).getFeedEntries();

        // The fetch is started for position 0, then the first two entries are swapped. The result
        // must go to the entry with the fetched ID, 100002_1, now at index 1, and not to whatever
        // sits at index 0.
        FacebookFeedEntryController.getInstance(m_details).fetchFeedEntryData(0);
        Collections.swap(entries, 0, 1);
        waitUntil("the fetched entry", () -> updated[0]);
        assertEquals("100003_1", entries.get(0).getEntryID());
        assertEquals("100002_1", entries.get(1).getEntryID());
    }

    @Test
    public void videoWithoutALinkShowsItsMessage() throws Exception {
        // Entry 5 is a video with no link. Its message still shows and the link view stays empty.
        openEntry(5);
        assertEquals("Back from holiday", text(R.id.fb_feed_details_entry_message));
        assertEquals(null, text(R.id.fb_feed_entry_details_picture_TEMP_link));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        openEntry(0);
        final ToggleButton like = (ToggleButton) m_details.findViewById(R.id.fb_feed_details_entry_like_button);
        assertFalse(like.isChecked());

        like.performClick();
        // Each click must move the count by one, from 2 to 3 and back, with the toggle state
        // following it.
        waitUntil("the like", () -> "3 likes".equals(text(R.id.fb_feed_details_entry_num_likes)));
        assertTrue(like.isChecked());

        like.performClick();
        waitUntil("the unlike", () -> "2 likes".equals(text(R.id.fb_feed_details_entry_num_likes)));
        assertFalse(like.isChecked());
    }

    @Test
    public void commentIsSentAndListed() throws Exception {
        openEntry(3);
        // Loads all five comments of entry 3 first, so the new comment lands after them.
        scrollThroughEveryPage(m_comments, () -> comments().size(), 5);
        View send = m_details.findViewById(R.id.fbfeed_entry_details_add_comment_send);
        EditText comment = (EditText) m_details.findViewById(R.id.fbfeed_entry_details_add_comment_text);
        // Send is disabled while the text box is empty.
        assertFalse(send.isEnabled());
        comment.setText("Great shot");
        assertTrue(send.isEnabled());

        send.performClick();
        // A successful send clears the box, which disables send again.
        assertEquals("", comment.getText().toString());
        assertFalse(send.isEnabled());
        // the list is rebuilt from the first comments page, and paging starts again from there
        scrollThroughEveryPage(m_comments, () -> comments().size(), 6);
        // Index 5 is the sixth comment: the new one follows the five loaded earlier.
        assertEquals("Great shot", comments().get(5));
        assertEquals("6 comments", text(R.id.fb_feed_details_entry_num_comments));
    }

    @Test
    public void scrollingLoadsTheNextCommentsPage() throws Exception {
        openEntry(3);
        scrollThroughEveryPage(m_comments, () -> comments().size(), 5);
        assertEquals("[Count me in, I'll bring the snacks, Can't make it, sorry, Meet at the gate at two, See you all there]",
                comments().toString());
    }

    @Test
    public void aFailedCommentsPageIsRequestedAgainOnTheNextScroll() throws Exception {
        openEntry(3);
        waitUntil("the entry", () -> ReflectionHelpers.<Boolean>getField(m_details, "m_isFirstUpdateComplete"));
        // Stopping the stub once the first fetch is done makes only the next comments page fail.
        stopStub();
        m_comments.setSelection(m_comments.getCount() - 1);
        waitUntil("the page error", () -> m_details.getString(R.string.error_fetching_comments_next_page).equals(ShadowToast.getTextOfLatestToast()));

        launchStub();
        // A drag starts a fresh scroll, so the failed page is requested again now that the stub is
        // back.
        drag(m_comments);
        scrollThroughEveryPage(m_comments, () -> comments().size(), 5);
    }

    @Test
    public void failedCommentAndLikeShowTheirToasts() throws Exception {
        openEntry(1);
        final ToggleButton like = (ToggleButton) m_details.findViewById(R.id.fb_feed_details_entry_like_button);
        // ALICE already likes entry 1, so the button turns checked once the entry has loaded.
        waitUntil("the entry", () -> like.isChecked());

        ((EditText) m_details.findViewById(R.id.fbfeed_entry_details_add_comment_text)).setText("  ");
        m_details.findViewById(R.id.fbfeed_entry_details_add_comment_send).performClick();
        waitUntil("the comment error", () -> m_details.getString(R.string.error_posting_comment).equals(ShadowToast.getTextOfLatestToast()));

        // the like was taken back elsewhere, so taking it back here fails, and the entry is fetched again
        assertEquals(200, callGraph("DELETE", "100003_1/likes?access_token=" + ALICE));
        like.performClick();
        waitUntil("the like error", () -> m_details.getString(R.string.error_posting_like).equals(ShadowToast.getTextOfLatestToast()));
        // The refetched entry has no likes left, so no count text shows and the button ends up
        // unchecked.
        waitUntil("the refetched entry", () -> text(R.id.fb_feed_details_entry_num_likes) == null);
        assertFalse(like.isChecked());
    }
}
