/*
 * Shows the signed-in user's Facebook home feed as a scrolling list and fetches more pages as the
 * user nears the end. onCreateView builds an adapter over the feed controller's shared entry list,
 * then reuses, restores or opens the Facebook session. fetchFeedData requests the first page, and
 * updateListView parses it into that list. EndlessScrollListener sends the stored next-page
 * request, and addPageToListView appends its entries. Profile and post pictures are downloaded in
 * the background into controller caches keyed by user ID and entry ID, which the adapter reads
 * each time it draws a row. The controller listeners are registered in onCreateView and removed in
 * onDestroyView.
 */
package com.mivelio.sociable.beta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.mivelio.sociable.beta.controllers.FacebookFeedController;
import com.mivelio.sociable.beta.controllers.FacebookFeedEntryController;
import com.mivelio.sociable.beta.models.FBFeedEntry;
import com.mivelio.sociable.beta.parsers.FacebookFeedParser;
import com.mivelio.sociable.beta.util.Utilities;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FacebookFeedFragment extends Fragment implements FacebookFeedController.FeedUpdatedListener,
                                                              FacebookFeedEntryController.FeedEntryUpdatedListener {

    //json node keys

    public static final String TAG_DATA = "data";
    public static final String TAG_ID = "id";

    public static final String TAG_CREATED_TIME = "created_time";

    public static final String TAG_FROM = "from";
    public static final String TAG_USER_NAME = "name";
    public static final String TAG_USER_ID = "user_id";
    public static final String TAG_USER_PIC = "user_pic";

    public static final String TAG_MESSAGE = "message";

    public static final String TAG_OBJECT_ID = "object_id";

    public static final String TAG_LIKES = "likes";
    public static final String TAG_COMMENTS = "comments";

    public static final String TAG_ENTRY_ID = "entry_id";

    public static final String POST_TYPE_PHOTO = "photo";
    public static final String POST_TYPE_VIDEO = "video";
    public static final String POST_TYPE_LINK = "link";
    public static final String POST_TYPE_STATUS = "status";

    /**
     * Holds the latest first-page response. updateListView parses this object, so it must be
     * assigned before that call.
     */
    private JSONObject m_feedData = null;
    /**
     * Holds the latest next-page response, which only addPageToListView reads, right after the
     * scroll listener's callback stores it.
     */
    private JSONObject m_feedDataNextPage = null;
    /**
     * Holds the request for the page after the last one received and is replaced by each
     * successful response. While it is null, the scroll listener asks for nothing more.
     */
    private Request m_nextPageRequest = null;
    private FBFeedEntryAdapter m_adapter = null;
    private ListView m_listView = null;
    private ProgressBar m_progressBar = null;
    /**
     * This is the loading row shown under the entries while a next page is on its way. Its
     * visibility is also the signal the scroll listener uses to tell that a page request has
     * finished.
     */
    private View m_listViewFooter = null;
    /**
     * Assigned in onCreateOptionsMenu and null until then, so setRefreshing checks it before
     * swapping the action view.
     */
    private MenuItem m_refreshMenuItem = null;
    private EndlessScrollListener m_endlessScrollListener = null;

    private OnFragmentInteractionListener mListener;

    /**
     * One instance serves both restoring and opening the session, so each state change the SDK
     * reports ends in fetchFeedData.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @param param1 Parameter 1 (unused).
     * @param param2 Parameter 2 (unused).
     * @return A new instance of fragment FacebookFeedFragment.
     */
    public static FacebookFeedFragment newInstance(String param1, String param2) {
        // Both arguments are ignored and no arguments bundle is attached.
        FacebookFeedFragment fragment = new FacebookFeedFragment();
        return fragment;
    }

    public FacebookFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment receives neither onCreateOptionsMenu nor
        // onOptionsItemSelected, so the refresh item would never be found or handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_facebook_feed, container, false);

        // ArrayAdapter works directly on the list it is given, so adapter and controller share one
        // entry list. Clearing or adding here changes what the controller holds, and entries
        // already loaded reappear when the view is recreated.
        m_adapter = new FBFeedEntryAdapter(getActivity(), R.layout.facebook_feed_entry, FacebookFeedController.getInstance(getActivity()).getFeedEntries());

        m_listView = (ListView)view.findViewById(R.id.fb_feed_list);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FBFeedEntryDetailsActivity.class);
                // The clicked row's index is passed along so the details screen can find the same
                // entry.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        m_progressBar = (ProgressBar)view.findViewById(R.id.fb_feed_loading_progress);

        // Inflated without a parent because the list, not a layout, takes ownership of the footer.
        m_listViewFooter = getActivity().getLayoutInflater().inflate(R.layout.fragment_facebook_feed_footer, null);
        m_listViewFooter.setVisibility(View.GONE);
        // On older Android releases a footer may only be added before setAdapter. Adding it first
        // makes the list wrap the adapter, so later addFooterView calls in the scroll listener
        // work.
        m_listView.addFooterView(m_listViewFooter);
        m_listView.setAdapter(m_adapter);
        // The footer is taken out straight away so no loading row appears until the first
        // next-page request puts it back.
        m_listView.removeFooterView(m_listViewFooter);

        m_endlessScrollListener = new EndlessScrollListener();
        // A single listener instance keeps the paging counters, which updateListView resets on
        // each full reload.
        m_listView.setOnScrollListener(m_endlessScrollListener);

        Session session = Session.getActiveSession();

        // With no active session, the fragment first tries to restore one from saved state,
        // otherwise creates a new one, and makes it the active session so fetchFeedData can find
        // it.
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(getActivity());
            }
            Session.setActiveSession(session);
            // Only a session that loaded a cached token is opened here, and its status callback
            // then fetches the feed. A new session without a token stays closed, and no feed is
            // requested.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
        else  {
            // User session already exists
            // Only fetch the feed if it hasn't been loaded yet

            if (FacebookFeedController.getInstance(getActivity()).getFeedEntries().isEmpty())
                fetchFeedData();
        }

        // Register for updated feed data notifications
        FacebookFeedController.getInstance(getActivity()).setOnFeedUpdatedListener(this);
        // Registered after the first fetch is started. Any controller notification that arrives
        // before the view is destroyed redraws the list.
        FacebookFeedEntryController.getInstance(getActivity()).setOnFeedEntryUpdatedListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregister from updated feed data notifications
        FacebookFeedController.getInstance(getActivity()).removeOnFeedUpdatedListener(this);
        // Both listeners are removed here, so the controllers stop calling into a fragment whose
        // list and adapter belong to a destroyed view.
        FacebookFeedEntryController.getInstance(getActivity()).removeOnFeedEntryUpdatedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Looks up the refresh item in the menu the host has already built. If that menu has no
        // such item, the field stays null.
        m_refreshMenuItem = menu.findItem(R.id.action_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didHandleEvent = false;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // updateListView resets the page counters when it clears the list, so the next
                // growth is measured from zero.
                fetchFeedData();
                didHandleEvent = true;
                break;
            default:
                // Other items fall through to the default handling, which reports them as
                // unhandled.
                didHandleEvent = super.onOptionsItemSelected(item);
                break;
        }

        return didHandleEvent;
    }

    /**
     * Forwards the URI to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface. Otherwise the cast fails, and a
            // clearer ClassCastException naming the activity is thrown.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to the activity once detached.
        mListener = null;
    }

    public class SessionStatusCallback implements Session.StatusCallback {
        /**
         * This runs for every state change, failures included. fetchFeedData sends nothing unless
         * the session is open.
         */
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Session state changed, so fetch the feed data
            fetchFeedData();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void fetchFeedData() {
        // Nothing happens unless the active session is open, so calls made while logging in are
        // ignored.
        Session session = Session.getActiveSession();

        if (session.isOpened()) {
            Bundle params = new Bundle();
            // The field list comes from a string resource and decides which post fields the
            // response carries for the parser.
            params.putString("fields", getString(R.string.facebook_query_fields));

            // Asks for the signed-in user's home feed, and the callback below runs when the
            // request completes.
            Request request = new Request(session, "/me/home", params, HttpMethod.GET, new Request.Callback() {
                public void onCompleted(Response response) {

                    if (response != null) {
                        if (response.getError() == null) {
                            m_feedData = response.getGraphObject().getInnerJSONObject();
                            // Keeps the request for the following page, which the scroll listener
                            // sends once the user nears the end.
                            m_nextPageRequest = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
                            updateListView();
                            // Moves the list back to the first entry so that a refresh starts at
                            // the top.
                            m_listView.setSelectionAfterHeaderView();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_fetching_user_feed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs after success, after an error and after a null response, so the spinner
                    // never outlasts a completed request.
                    setRefreshing(false);
                }
            });

            // Started before the request is sent so the spinner covers the whole round trip.
            setRefreshing(true);
            request.executeAsync();
        }
    }

    private void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            // The loading progress bar is only shown while the feed is empty

            if (FacebookFeedController.getInstance(getActivity()).getFeedEntries().isEmpty()) {
                m_progressBar.setVisibility(View.VISIBLE);
            }
            if (m_refreshMenuItem != null) {
                // Replaces the refresh icon with a progress layout; setting null below brings the
                // icon back.
                m_refreshMenuItem.setActionView(R.layout.actionbar_refresh_progress);
            }
        } else {
            m_progressBar.setVisibility(View.GONE);
            if (m_refreshMenuItem != null) {
                m_refreshMenuItem.setActionView(null);
            }
        }
    }

    private void updateListView() {
        FacebookFeedParser feedParser = new FacebookFeedParser();
        // Each call parses the whole first page again from m_feedData.
        ArrayList<FBFeedEntry> feedEntries = feedParser.parse(m_feedData);

        // Because the list is shared, clearing the adapter also empties the controller's entry
        // list before the new page is added.
        m_adapter.clear();
        m_endlessScrollListener.resetPageTracking();
        for (int i = 0; i < feedEntries.size(); i++) {

            m_adapter.notifyDataSetChanged();

            FBFeedEntry feedEntry = feedEntries.get(i);

            // A profile picture is requested only for users missing from the cache, so bitmaps
            // already downloaded are reused across refreshes.
            if (!FacebookFeedController.getInstance(getActivity()).getUserPictures().containsKey(feedEntry.getUserID())) {
                getUserPicture(feedEntry.getUserID());
            }

            if (feedEntry.getPicture() != null) {
                // A post picture is fetched only when the entry has a picture URL and no cached
                // bitmap under its entry ID.
                if (!FacebookFeedController.getInstance(getActivity()).getFeedPictures().containsKey(feedEntry.getEntryID())) {
                    getFeedPicture(feedEntry.getEntryID(), feedEntry.getPicture());
                }
            }

            m_adapter.add(feedEntry);
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the next page without clearing the list, using the same picture checks as
     * updateListView.
     */
    private void addPageToListView() {
        FacebookFeedParser feedParser = new FacebookFeedParser();
        ArrayList<FBFeedEntry> newFeedEntries = feedParser.parse(m_feedDataNextPage);

        for (int i = 0; i < newFeedEntries.size(); i++) {
            m_adapter.notifyDataSetChanged();

            FBFeedEntry feedEntry = newFeedEntries.get(i);

            if (!FacebookFeedController.getInstance(getActivity()).getUserPictures().containsKey(feedEntry.getUserID())) {
                getUserPicture(feedEntry.getUserID());
            }

            if (feedEntry.getPicture() != null) {
                if (!FacebookFeedController.getInstance(getActivity()).getFeedPictures().containsKey(feedEntry.getEntryID())) {
                    getFeedPicture(feedEntry.getEntryID(), feedEntry.getPicture());
                }
            }

            m_adapter.add(feedEntry);
            m_adapter.notifyDataSetChanged();
        }

        // An empty page removes the loading row, so nothing is left spinning below the last entry.
        if (newFeedEntries.size() == 0) {
            m_listView.removeFooterView(m_listViewFooter);
        }
    }

    private void getUserPicture(final String userID) {

        ImageRequest request = null;

        try {
            // Builds the profile picture URL for this user at the width and height given by
            // dimension resources.
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(
                    getActivity(),
                    ImageRequest.getProfilePictureUrl(userID,
                            getResources().getDimensionPixelSize(R.dimen.login_fragment_user_profile_picture_width),
                            getResources().getDimensionPixelSize(R.dimen.login_fragment_user_profile_picture_height)));

            // The fragment is the caller tag, and the callback caches the bitmap and redraws the
            // list.
            request = requestBuilder.setCallerTag(this)
                    .setCallback(
                            new ImageRequest.Callback() {
                                @Override
                                public void onCompleted(ImageResponse response) {
                                    // The result is cached by user ID, so every entry from that
                                    // user picks it up on the next redraw. A failed download
                                    // has no bitmap, which the map can't hold.
                                    if (response != null && response.getError() == null) {
                                        Bitmap bitmap = response.getBitmap();
                                        FacebookFeedController.getInstance(getActivity()).getUserPictures().put(userID, bitmap);
                                        m_adapter.notifyDataSetChanged();
                                    }
                                }
                            })
                    .build();
        } catch (URISyntaxException e) {
        }

        // The download runs asynchronously, so the callback fills the cache some time after rows
        // first show the default icon.
        ImageDownloader.downloadAsync(request);
    }

    /**
     * Only the part of the URL ending in _s.jpg changes. For example, a name ending 12_s.jpg
     * becomes 12_n.jpg, and URLs without that ending are used as given.
     */
    private void getFeedPicture(String feedEntryID, String pictureUrl) {
        // Request the '_n.jpg' version of the picture instead of the '_s.jpg' one,
        // and fetch it in the background.

        PicDownloaderRunnable picDownloader = new PicDownloaderRunnable(feedEntryID, pictureUrl.replace("_s.jpg", "_n.jpg"));
        // Each picture gets its own thread. The result reaches the list through the cache and a
        // redraw posted to the UI thread.
        Thread downloaderThread = new Thread(picDownloader);
        downloaderThread.start();
    }

    /**
     * This listener only redraws the rows and fetches nothing.
     */
    @Override
    public void onFeedEntryUpdated() {
        // Refresh the listview to show updates to a feed entry

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Redraws with the current entries and then asks for the first page again, which rebuilds the
     * whole list.
     */
    @Override
    public void onFeedUpdated() {
        // Refresh the listview
        m_adapter.notifyDataSetChanged();

        // Refresh the feed
        fetchFeedData();
    }

    /**
     * Draws each entry from the shared list and takes the pictures from the controller caches, so
     * a redraw is enough to show a newly downloaded bitmap.
     */
    private class FBFeedEntryAdapter extends ArrayAdapter<FBFeedEntry> {
        /**
         * This is the same list passed to the superclass, which is also the controller's entry
         * list.
         */
        private ArrayList<FBFeedEntry> items;

        public FBFeedEntryAdapter(Context context, int textViewResourceID, ArrayList<FBFeedEntry> items) {
            super(context, textViewResourceID, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every optional view below is explicitly shown or hidden to
            // clear what a previous entry left behind.
            View view = convertView;
            if (view == null) {
                // Create the view from the feed entry layout
                LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.facebook_feed_entry, parent, false);
            }

            FBFeedEntry entry = items.get(position);

            if (entry != null) {

                ImageView imgUserPic = (ImageView) view.findViewById(R.id.fb_feed_entry_user_picture);
                TextView txtUserName = (TextView) view.findViewById(R.id.fb_feed_entry_user_name);
                TextView txtTo = (TextView) view.findViewById(R.id.fb_feed_entry_user_to_text);
                TextView txtToUser = (TextView) view.findViewById(R.id.fb_feed_entry_to_user);
                TextView txtMessage = (TextView) view.findViewById(R.id.fb_feed_entry_message);

                ImageView imgFeedPic = (ImageView) view.findViewById(R.id.fb_feed_entry_picture);
                TextView txtName = (TextView) view.findViewById(R.id.fb_feed_entry_picture_name);
                TextView txtCaption = (TextView) view.findViewById(R.id.fb_feed_entry_picture_caption);
                TextView txtTime = (TextView)view.findViewById(R.id.fb_feed_created_time);
                TextView txtLikes = (TextView)view.findViewById(R.id.fb_feed_entry_num_likes);
                TextView txtComments = (TextView)view.findViewById(R.id.fb_feed_entry_num_comments);
                TextView txtEntryID = (TextView)view.findViewById(R.id.fb_feed_entry_id);
                TextView txtUserID = (TextView)view.findViewById(R.id.fb_feed_user_id);

                // Show the user picture
                if (imgUserPic != null) {
                    // Cache lookups are keyed by user ID, so one download serves every row from
                    // that user.
                    if (FacebookFeedController.getInstance(getActivity()).getUserPictures().containsKey(entry.getUserID())) {
                        imgUserPic.setImageBitmap(FacebookFeedController.getInstance(getActivity()).getUserPictures().get(entry.getUserID()));
                    }
                    else {
                        // No profile picture found, show the default profile picture instead
                        imgUserPic.setImageDrawable(getContext().getResources().getDrawable(R.drawable.com_facebook_profile_default_icon));
                    }
                }

                // Show the user name
                if (txtUserName != null) {
                    txtUserName.setText(entry.getUserName());
                }

                // If the post was directed to exactly one other user, show who it was directed to
                if ((entry.getStatusType() != null) && (entry.getStatusType().equals("wall_post")) && (entry.getToUsers().size() == 1) && txtToUser != null) {

                    // The map holds exactly one entry here
                    for (Map.Entry<String, String> toUser : entry.getToUsers().entrySet()) {
                        txtToUser.setText(toUser.getValue());
                    }

                    // The label and the recipient name are shown together, and they are hidden
                    // together below.
                    txtTo.setVisibility(View.VISIBLE);
                    txtToUser.setVisibility(View.VISIBLE);
                }
                else {
                    // Hidden in every other case, including a recycled row that last showed a wall
                    // post.
                    txtTo.setVisibility(View.GONE);
                    txtToUser.setVisibility(View.GONE);
                }

                // Show the user's status message (if there is one)
                if (txtMessage != null && entry.getMessage() != null) {
                    // Limit message size to 250 characters
                    if (entry.getMessage().length() <= 250) {
                        txtMessage.setText(entry.getMessage());
                    }
                    else {
                        // For a 300-character message this keeps the first 249 characters and
                        // appends the ellipsis string.
                        String message = entry.getMessage().substring(0, 249);
                        message += getContext().getString(R.string.ellipsis);
                        txtMessage.setText(message);
                    }
                    txtMessage.setVisibility(View.VISIBLE);
                }
                else {
                    // Also hides the view for entries that have no message.
                    txtMessage.setVisibility(View.GONE);
                }

                // Show the entry's picture (if there is one)
                if(imgFeedPic != null && entry.getPicture() != null) {
                    // Until the background download stores a bitmap under the entry ID, the
                    // placeholder is shown, and the next redraw swaps it in.
                    if (FacebookFeedController.getInstance(getActivity()).getFeedPictures().containsKey(entry.getEntryID())) {
                        imgFeedPic.setImageBitmap(FacebookFeedController.getInstance(getActivity()).getFeedPictures().get(entry.getEntryID()));
                    }
                    else {
                        // Picture not downloaded yet, show a placeholder instead
                        imgFeedPic.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
                    }
                    imgFeedPic.setVisibility(View.VISIBLE);
                }
                else {
                    // Hidden when the entry carries no picture URL.
                    imgFeedPic.setVisibility(View.GONE);
                }

                if(txtName != null && entry.getName() != null) {
                    txtName.setText(entry.getName());
                    txtName.setVisibility(View.VISIBLE);
                }
                else {
                    txtName.setVisibility(View.GONE);
                }

                if(txtCaption != null && entry.getCaption() != null) {
                    if (entry.getCaption().length() <= 250) {
                        txtCaption.setText(entry.getCaption());
                    }
                    else {
                        // Captions are shortened the same way as messages, so a 251-character
                        // caption keeps 249 characters plus the ellipsis.
                        String caption = entry.getCaption().substring(0, 249);
                        caption += getContext().getString(R.string.ellipsis);
                        txtCaption.setText(caption);
                    }
                    txtCaption.setVisibility(View.VISIBLE);
                }
                else {
                    txtCaption.setVisibility(View.GONE);
                }

                if (txtTime != null) {
                    // The creation time is turned into a relative label each time the row is
                    // drawn.
                    String userFriendlyTimeDiff = Utilities.getUserFriendlyTimeDiff(getContext(), entry.getCreatedTime());
                    txtTime.setText(userFriendlyTimeDiff);
                }

                if (txtEntryID != null) {
                    txtEntryID.setText(entry.getEntryID());
                }

                if (txtUserID != null) {
                    txtUserID.setText(entry.getUserID());
                }

                // The like count arrives as text and is parsed here. A count of zero hides the
                // label.
                int likeCount = Integer.parseInt(entry.getLikeCount());
                if (likeCount > 0) {
                    txtLikes.setText(Utilities.getUserFriendlyNumLikesLabel(getContext(), likeCount));
                    txtLikes.setVisibility(View.VISIBLE);
                }
                else {
                    txtLikes.setVisibility(View.GONE);
                }

                // Comments follow the same rule, so the label shows only for a count above zero.
                int commentCount = Integer.parseInt(entry.getCommentCount());
                if (commentCount > 0) {
                    txtComments.setText(Utilities.getUserFriendlyNumCommentsLabel(getContext(), commentCount));
                    txtComments.setVisibility(View.VISIBLE);
                }
                else {
                    txtComments.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    /**
     * Requests the next page when the last visible row comes within visibleThreshold rows of the
     * end. isLoading keeps a second request from starting while one is outstanding.
     */
    private class EndlessScrollListener implements ListView.OnScrollListener {
        /**
         * This is the number of rows left below the visible area at which the next page is
         * requested.
         */
        private int visibleThreshold = 2;
        private int currentPage = 0;
        /**
         * Holds the item count recorded when the last load finished. A load counts as finished
         * only once the count grows past this value.
         */
        private int previousTotal = 0;
        /**
         * Starts as true, so nothing is requested before the first page arrives. With an empty
         * list the count stays at zero, which is not above previousTotal.
         */
        private boolean isLoading = true;

        public EndlessScrollListener() {

        }

        /**
         * Called on each full reload so the first page's count is measured from zero again.
         * isLoading is left untouched.
         */
        public void resetPageTracking() {
            currentPage = 0;
            previousTotal = 0;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isLoading) {
                // A page counts as finished only once the footer is hidden again and the item
                // count has grown past the last recorded total. Until both are true, or the user
                // scrolls again, no further page is requested.
                if (m_listViewFooter.getVisibility() == View.GONE && totalItemCount > previousTotal) {
                    // For example, a first page of 25 rows arrives with the footer hidden. Since
                    // 25 is greater than 0, loading ends, 25 is recorded, and the page counter
                    // rises to 1.
                    isLoading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }

            // With 25 rows, 8 of them visible and the first visible at index 15, 25 minus 8 is 17,
            // and 15 plus 2 is 17. Because 17 <= 17, the next page is requested.
            if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached, load the next page
                if (m_nextPageRequest != null) {
                    // Set before sending so that the scroll events that follow do not send the
                    // same request again.
                    isLoading = true;
                    m_nextPageRequest.setCallback(new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if (response != null) {
                                if (response.getError() != null) {
                                    m_listViewFooter.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getString(R.string.error_fetching_user_feed_next_page), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The response is kept first, then the request for the page
                                    // after it, and only then are the entries appended.
                                    m_feedDataNextPage = response.getGraphObject().getInnerJSONObject();
                                    m_nextPageRequest = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
                                    addPageToListView();
                                    // Hiding the footer after the entries are added lets the next
                                    // onScroll see a larger count with the footer gone and end the
                                    // loading state.
                                    m_listViewFooter.setVisibility(View.GONE);
                                }
                            }
                            else {
                                m_listViewFooter.setVisibility(View.GONE);
                            }
                        }
                    });
                    m_nextPageRequest.executeAsync();
                    // The footer is added back only if it is missing, which happens before the
                    // first next page and after an empty page removed it.
                    if (m_listView.getFooterViewsCount() == 0) {
                        m_listView.addFooterView(m_listViewFooter);
                    }
                    // Stays visible until the callback hides it, whatever the outcome.
                    m_listViewFooter.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // A page that failed leaves isLoading set, with the footer hidden; the user's next
            // scroll asks for it again.
            if (i == SCROLL_STATE_TOUCH_SCROLL && m_listViewFooter.getVisibility() == View.GONE) {
                // Only a touch scroll with the footer hidden clears the flag, so a request still
                // in flight, with its footer showing, is never sent twice.
                isLoading = false;
            }
        }
    }

    /**
     * Downloads one post picture on a background thread, stores it in the controller's picture
     * cache under the entry ID, and asks the UI thread to redraw.
     */
    public class PicDownloaderRunnable implements Runnable {

        private String feedEntryID;
        private String pictureUrl;

        public PicDownloaderRunnable(String feedEntryID, String pictureUrl) {
            this.feedEntryID = feedEntryID;
            this.pictureUrl = pictureUrl;
        }

        public void run() {
            try {
                URL url = new URL(pictureUrl);
                // The URL is parsed first, so a malformed picture URL fails here and ends in the
                // catch below.
                HttpGet httpRequest = new HttpGet(url.toURI());

                HttpClient httpClient = new DefaultHttpClient();

                HttpResponse response = httpClient.execute(httpRequest);

                HttpEntity entity = response.getEntity();
                // The whole body is buffered before decoding, so the stream read by BitmapFactory
                // does not depend on the open connection.
                BufferedHttpEntity buffEntity = new BufferedHttpEntity(entity);
                InputStream input = buffEntity.getContent();

                // BitmapFactory returns null for data it cannot decode.
                Bitmap pictureBitmap = BitmapFactory.decodeStream(input);
                // the client serves this one picture: close its connection
                httpClient.getConnectionManager().shutdown();

                // Stored under the entry ID, which is the key getView and the download checks use.
                FacebookFeedController.getInstance(getActivity()).getFeedPictures().put(feedEntryID, pictureBitmap);

                // Adapter changes must happen on the UI thread, so the redraw is posted there
                // rather than run on this thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        m_adapter.notifyDataSetChanged();
                    }

                });

                System.out.println("Success downloading feed picture. FeedEntryID: " + feedEntryID);

            } catch (Exception e) {

                // Every failure, from the URL to the decode and cache steps, lands here and is
                // only printed. The row keeps its placeholder.
                System.out.println("Failed to download feed picture. FeedEntryID: " + feedEntryID);

            }
        }
    }
}
