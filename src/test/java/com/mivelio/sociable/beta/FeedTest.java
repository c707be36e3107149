/*
 * Robolectric tests for the feed list in MainActivity against the Graph stub. openFeed signs in
 * with a token and keeps the activity and its list; row renders one row through the adapter. The
 * tests check what rows show, paging until an empty page, retrying a failed page, refreshing,
 * posting a status, and the error toasts.
 */
package com.mivelio.sociable.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivelio.sociable.beta.controllers.FacebookFeedController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FeedTest extends GraphStubTestCase {

    private MainActivity m_main;
    private ListView m_list;

    private void openFeed(String token) throws Exception {
        signIn(token);
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
        m_list = (ListView) m_main.findViewById(R.id.fb_feed_list);
    }

    private View row(int position) {
        // Asks the adapter for a fresh view each time instead of reading the ListView's children,
        // so rows that are off screen can be checked too.
        return m_list.getAdapter().getView(position, null, m_list);
    }

    @Test
    public void rowsShowTheEntries() throws Exception {
        openFeed(ALICE);
        final FacebookFeedController feed = FacebookFeedController.getInstance(m_main);
        // Counts rows without the footer, and also waits for entry 100002_1's picture, which
        // arrives separately from the entries.
        waitUntil("three entries and a picture", () -> m_list.getCount() - m_list.getFooterViewsCount() >= 3 && feed.getFeedPictures().containsKey("100002_1"));

        View photo = row(0);
        assertEquals("Bob Baker", text(photo, R.id.fb_feed_entry_user_name));
        assertEquals("Sunset at the harbour", text(photo, R.id.fb_feed_entry_message));
        assertEquals("Harbour photos", text(photo, R.id.fb_feed_entry_picture_name));
        assertEquals("harbour.example.org", text(photo, R.id.fb_feed_entry_picture_caption));
        assertEquals("5 minutes ago", text(photo, R.id.fb_feed_created_time));
        assertEquals("2 likes", text(photo, R.id.fb_feed_entry_num_likes));
        assertEquals("1 comment", text(photo, R.id.fb_feed_entry_num_comments));
        assertEquals(null, text(photo, R.id.fb_feed_entry_to_user));
        ImageView picture = (ImageView) photo.findViewById(R.id.fb_feed_entry_picture);
        // An identity check: the row must show the very bitmap held in the controller's picture
        // map.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() == feed.getFeedPictures().get("100002_1"));

        View wallPost = row(1);
        assertEquals("Alice Archer", text(wallPost, R.id.fb_feed_entry_to_user));
        assertEquals("1 like", text(wallPost, R.id.fb_feed_entry_num_likes));
        assertEquals(null, text(wallPost, R.id.fb_feed_entry_num_comments));
        assertEquals(View.GONE, wallPost.findViewById(R.id.fb_feed_entry_picture).getVisibility());

        // the Instagram post is left out; the long status is cut to 249 characters and the ellipsis
        String message = text(row(2), R.id.fb_feed_entry_message);
        // The 249 kept characters plus the one-character ellipsis make 250.
        assertEquals(250, message.length());
        assertTrue(message.startsWith("This is a long status update") && message.endsWith("…"));
    }

    @Test
    public void scrollingLoadsTheNextPagesUntilAnEmptyOne() throws Exception {
        openFeed(ALICE);
        // Scrolls until the adapter holds the feed's six rows; the empty page after them ends the
        // paging.
        scrollThroughEveryPage(m_list, () -> m_list.getAdapter().getCount(), 6);

        assertEquals("Back from holiday", text(row(5), R.id.fb_feed_entry_message));
    }

    @Test
    public void aFailedPageIsRequestedAgainOnTheNextScroll() throws Exception {
        openFeed(ALICE);
        // Waiting for the footer means the first page is in and another page is still expected.
        waitUntil("a page after the first", () -> m_list.getFooterViewsCount() == 1);
        stopStub();
        // With the stub stopped, scrolling to the end makes the next page request fail.
        m_list.setSelection(m_list.getCount() - 1);
        waitUntil("the page error", () -> m_main.getString(R.string.error_fetching_user_feed_next_page).equals(ShadowToast.getTextOfLatestToast()));

        launchStub();
        // A new drag starts another scroll, which must request the failed page again rather than
        // end paging.
        drag(m_list);
        scrollThroughEveryPage(m_list, () -> m_list.getAdapter().getCount(), 6);
    }

    @Test
    public void refreshShowsAPostAddedMeanwhile() throws Exception {
        openFeed(ALICE);
        scrollThroughEveryPage(m_list, () -> m_list.getAdapter().getCount(), 6);
        // Posted straight to the stub as BOB, so the app sees this post only after a refresh.
        assertEquals(200, callGraph("POST", "me/feed?access_token=" + BOB + "&message=Fresh+news"));

        assertTrue(shadowOf(m_main).clickMenuItem(R.id.action_refresh));
        // The fragment's refresh menu item is read by reflection. It carries a progress action
        // view while loading and none afterwards.
        MenuItem refresh = ReflectionHelpers.getField(m_main.getSupportFragmentManager().findFragmentById(R.id.container), "m_refreshMenuItem");
        assertTrue("the progress view while it loads", refresh.getActionView() != null);
        waitUntil("the refreshed feed", () -> "Fresh news".equals(text(row(0), R.id.fb_feed_entry_message)));
        assertEquals(null, refresh.getActionView());
        // paging starts again from the refreshed first page
        scrollThroughEveryPage(m_list, () -> m_list.getAdapter().getCount(), 7);
    }

    @Test
    public void postingAStatusSharesItAndRefetchesTheFeed() throws Exception {
        openFeed(ALICE);
        scrollThroughEveryPage(m_list, () -> m_list.getAdapter().getCount(), 6);
        ActivityController<PostStatusActivity> controller = Robolectric.buildActivity(PostStatusActivity.class).setup();
        PostStatusActivity postStatus = controller.get();
        // Read directly from the activity. It must be enabled only while the status text is not
        // empty.
        MenuItem share = postStatus.m_shareMenuItem;
        EditText status = (EditText) postStatus.findViewById(R.id.post_status_text);
        assertFalse(share.isEnabled());
        status.setText("Hello from the test");
        assertTrue(share.isEnabled());
        status.setText("");
        assertFalse(share.isEnabled());
        status.setText("Hello from the test");

        // a rotation restores the text before the menu is made; sharing stays enabled
        postStatus = controller.recreate().get();
        assertTrue(postStatus.m_shareMenuItem.isEnabled());

        assertTrue(shadowOf(postStatus).clickMenuItem(R.id.action_share));
        // Sharing finishes the activity at once. The post and the feed refetch are then checked
        // through the main activity's list.
        assertTrue(postStatus.isFinishing());
        waitUntil("the new post in the feed", () -> "Hello from the test".equals(text(row(0), R.id.fb_feed_entry_message)));
        assertEquals("Alice Archer", text(row(0), R.id.fb_feed_entry_user_name));
        // Seven rows now: the six from before plus the new post.
        scrollThroughEveryPage(m_list, () -> m_list.getAdapter().getCount(), 7);
    }

    @Test
    public void failedRequestsShowTheirToasts() throws Exception {
        // The stub rejects this token, so the first feed fetch fails.
        openFeed("revoked-token");
        waitUntil("the feed error", () -> m_main.getString(R.string.error_fetching_user_feed).equals(ShadowToast.getTextOfLatestToast()));

        signIn(ALICE);
        PostStatusActivity postStatus = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        ((EditText) postStatus.findViewById(R.id.post_status_text)).setText("   ");
        shadowOf(postStatus).clickMenuItem(R.id.action_share);
        waitUntil("the post error", () -> m_main.getString(R.string.error_posting_status).equals(ShadowToast.getTextOfLatestToast()));
    }
}
