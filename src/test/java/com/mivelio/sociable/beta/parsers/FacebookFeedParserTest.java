/*
 * Tests of the feed parser on literal JSON. The tests cover which feed posts are kept and how each
 * block of an entry is read: sender, recipients, like and comment summaries, comment paging and
 * application. They also cover what is left when a required key is missing, and how comment pages
 * carry their cursor.
 */
package com.mivelio.sociable.beta.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivelio.sociable.beta.models.FBFeedEntry;
import com.mivelio.sociable.beta.models.FBFeedEntryCommentsPage;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookFeedParserTest {

    /**
     * Fields shared by every post here, including the from block whose absence the third test
     * relies on.
     */
    private static final String FROM = "'created_time':'2014-01-01T10:00:00+0000','type':'status','from':{'id':'7','name':'Eve'}";

    private static JSONObject json(String text) throws Exception {
        // Every apostrophe becomes a double quote, so test JSON cannot contain an apostrophe of
        // its own.
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void feedLeavesOutInstagramAndEmptyPosts() throws Exception {
        // The four posts are text only, picture only, neither, and a post with the one application
        // name the parser leaves out. Only the first two come back.
        ArrayList<FBFeedEntry> entries = new FacebookFeedParser().parse(json("{'data':["
                + "{'id':'1','message':'text'," + FROM + "},"
                + "{'id':'2','picture':'http://p/2_s.jpg'," + FROM + "},"
                + "{'id':'3'," + FROM + "},"
                + "{'id':'4','message':'from the app'," + FROM + ",'application':{'name':'Instagram'}}]}"));

        assertEquals(2, entries.size());
        assertEquals("1", entries.get(0).getEntryID());
        assertEquals("2", entries.get(1).getEntryID());
        // With no likes or comments blocks, both counts are the string "0".
        assertEquals("0", entries.get(0).getLikeCount());
        assertEquals("0", entries.get(0).getCommentCount());
    }

    @Test
    public void entryReadsItsBlocks() throws Exception {
        FBFeedEntry entry = new FacebookFeedParser().parseFeedEntry(json("{'id':'1','message':'hi'," + FROM + ","
                + "'to':{'data':[{'id':'8','name':'Finn'}]},"
                + "'likes':{'data':[{'id':'9','name':'Gus'}],'summary':{'total_count':4}},"
                + "'comments':{'data':[{'id':'c1','message':'yo','created_time':'2014-01-01T11:00:00+0000','like_count':2,"
                + "'from':{'id':'8','name':'Finn'}}],'paging':{'cursors':{'after':'AFTER'}},'summary':{'total_count':5}},"
                + "'application':{'name':'Web'}}"));

        assertEquals("Eve", entry.getUserName());
        assertEquals("Finn", entry.getToUsers().get("8"));
        // Counts come from summary.total_count, 4 likes and 5 comments, not from the length of
        // data, which is 1 in each block.
        assertEquals("4", entry.getLikeCount());
        assertEquals("Gus", entry.getLikes().get("9"));
        assertEquals("5", entry.getCommentCount());
        // The cursor is read from paging.cursors.after.
        assertEquals("AFTER", entry.getNextCommentsPageCursor());
        assertEquals("yo", entry.getComments().get(0).getMessage());
        assertEquals("2", entry.getComments().get(0).getLikeCount());
        assertEquals("Web", entry.getApplication());
    }

    @Test
    public void entryMissingARequiredKeyKeepsWhatWasParsedBeforeIt() throws Exception {
        // This entry has no from block. id, message and link are read before the parser reaches it
        // and survive, while the user, likes and comments read after it stay null.
        FBFeedEntry entry = new FacebookFeedParser().parseFeedEntry(json(
                "{'id':'1','message':'hi','created_time':'2014-01-01T10:00:00+0000','type':'status','link':'http://l'}"));

        assertEquals("1", entry.getEntryID());
        assertEquals("hi", entry.getMessage());
        assertEquals("http://l", entry.getLink());
        assertNull(entry.getUserID());
        assertNull(entry.getLikes());
        assertNull(entry.getComments());
    }

    @Test
    public void commentsPageReadsItsCursor() throws Exception {
        FacebookFeedParser parser = new FacebookFeedParser();
        FBFeedEntryCommentsPage page = parser.parseCommentsPage(json("{'data':[{'id':'c2','message':'m',"
                + "'created_time':'2014-01-01T11:00:00+0000','like_count':0,'from':{'id':'8','name':'Finn'}}],"
                + "'paging':{'cursors':{'after':'NEXT'}}}"));
        assertEquals("NEXT", page.getNextCommentsPageCursor());
        assertEquals("Finn", page.getComments().get(0).getUserName());

        // an empty page carries no paging: no cursor, and no comments, which ends paging
        page = parser.parseCommentsPage(json("{'data':[]}"));
        assertNull(page.getNextCommentsPageCursor());
        // Both accessors give null, not an empty list.
        assertNull(page.getComments());
    }
}
