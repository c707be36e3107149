package com.mivelio.sociable.beta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.mivelio.sociable.beta.controllers.FacebookAccountController;
import com.mivelio.sociable.beta.controllers.FacebookFeedController;
import com.mivelio.sociable.beta.controllers.FacebookFeedEntryController;
import com.mivelio.sociable.beta.models.FBFeedEntry;
import com.mivelio.sociable.beta.models.FBFeedEntryComment;
import com.mivelio.sociable.beta.models.FBFeedEntryCommentsPage;
import com.mivelio.sociable.beta.parsers.FacebookFeedParser;
import com.mivelio.sociable.beta.util.Utilities;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows one feed entry and its comments. The entry is looked up by the "position" intent extra, an
 * index into the feed controller's entry list. The controller calls back with fresh data through
 * onFeedEntryUpdated.
 */
public class FBFeedEntryDetailsActivity extends Activity 
	implements View.OnClickListener, FacebookFeedEntryController.FeedEntryUpdatedListener
{
	// ... Member Data
	private FBFeedEntryCommentAdapter m_adapter = null;
	private ListView m_listView = null;
	private FBFeedEntry m_feedEntry = null;
	private int m_position = -1;
	private boolean m_isFirstUpdateComplete = false;
	
	// ... entry views
    private View m_header = null;
	private ImageView m_imgUserPic = null;
	private TextView m_txtUserName = null;
	private TextView m_txtTo = null;
	private TextView m_txtToUser = null;
	private TextView m_txtMessage = null;
	private ImageView m_imgFeedPic = null;
	private TextView m_txtTEMPLink = null;
	private TextView m_txtName = null;
	private TextView m_txtDescription = null;
	private TextView m_txtCaption = null;
	private TextView m_txtTime = null;
	private TextView m_txtEntryID = null;
	private TextView m_txtUserID = null;
	private TextView m_txtNumLikes = null;
	private TextView m_txtNumComments = null;
	private String m_nextCommentsPageCursor = null;
	private JSONObject m_feedEntryCommentsNextPage = null;
	private View m_listViewFooter = null;
	
	// ... comment views
	private EditText m_commentText = null;
	private ImageButton m_addComment = null;
	
	// ... like entry button
	private ToggleButton m_likeButton = null;
	
	/*
	 * (non-Javadoc)
	 * Inherited from Activity - called when the activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fbfeed_entry_details);
		
		setupActionBar();
		
		// set up button for adding a comment to this feed entry
		m_addComment = (ImageButton)findViewById(R.id.fbfeed_entry_details_add_comment_send);
		// Send stays disabled until the comment field holds text. The watcher below toggles it on
		// every edit.
		m_addComment.setEnabled(false);
		m_addComment.setOnClickListener(this);
		
		m_commentText = (EditText) findViewById(R.id.fbfeed_entry_details_add_comment_text);
		m_commentText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s == null || s.length() == 0)
				{
					m_addComment.setEnabled(false);
				}
				else
				{
					m_addComment.setEnabled(true);
				}
			}
			
		});
		
		// get a reference to the views within our header
		m_header = getLayoutInflater().inflate(R.layout.fbfeed_entry_details_header, null);
		m_likeButton = (ToggleButton) m_header.findViewById(R.id.fb_feed_details_entry_like_button);
		m_imgUserPic = (ImageView) m_header.findViewById(R.id.fb_feed_details_entry_user_picture);
		m_txtUserName = (TextView) m_header.findViewById(R.id.fb_feed_details_entry_user_name);
		m_txtTo = (TextView) m_header.findViewById(R.id.fb_feed_details_entry_user_to_text);
		m_txtToUser = (TextView) m_header.findViewById(R.id.fb_feed_details_entry_to_user);
		m_txtMessage = (TextView) m_header.findViewById(R.id.fb_feed_details_entry_message);
		m_imgFeedPic = (ImageView) m_header.findViewById(R.id.fb_feed_entry_details_picture);
		m_txtTEMPLink = (TextView) m_header.findViewById(R.id.fb_feed_entry_details_picture_TEMP_link);
		m_txtName = (TextView) m_header.findViewById(R.id.fb_feed_entry_details_picture_name);
		m_txtDescription = (TextView) m_header.findViewById(R.id.fb_feed_entry_details_picture_description);
		m_txtCaption = (TextView) m_header.findViewById(R.id.fb_feed_entry_details_picture_caption);
		m_txtTime = (TextView) m_header.findViewById(R.id.fb_feed_details_created_time);
		m_txtEntryID = (TextView) m_header.findViewById(R.id.fb_feed_details_entry_id);
		m_txtUserID = (TextView) m_header.findViewById(R.id.fb_feed_details_user_id);
		m_txtNumLikes = (TextView) m_header.findViewById(R.id.fb_feed_details_entry_num_likes);
		m_txtNumComments = (TextView) m_header.findViewById(R.id.fb_feed_details_entry_num_comments);
		
		// create adapter which will feed comment data into list view
		m_position = getIntent().getIntExtra("position",-1);
		
		// A missing extra gives -1, and then the adapter, list view, header and like button are
		// not set up at all.
		if(m_position > -1)
		{
			m_feedEntry = FacebookFeedController.getInstance(this).getFeedEntries().get(m_position);
			m_adapter = new FBFeedEntryCommentAdapter(
				this,
				R.layout.facebook_feed_entry_comment,
				m_feedEntry.getComments()
			);
			
			// get a reference of the list view
			m_listView = (ListView)findViewById(R.id.fbfeed_entry_comment_list);
			// The header must be in the list before setAdapter so it scrolls as the first row
			// above the comments.
			m_listView.addHeaderView(m_header);
			
			// add the footer for scroll loading
			m_listViewFooter = getLayoutInflater().inflate(R.layout.fragment_facebook_feed_footer, null);
			// The footer's visibility doubles as the paging state: the scroll listener treats GONE
			// as "no page request in flight".
			m_listViewFooter.setVisibility(View.GONE);
			m_listView.addFooterView(m_listViewFooter);
			
			m_listView.setAdapter(m_adapter);
			// The footer is added before setAdapter and removed straight away. This has the list
			// wrap its adapter for header and footer views, so the scroll listener can add the
			// footer back later.
			m_listView.removeFooterView(m_listViewFooter);
			m_listView.setOnScrollListener(new EndlessScrollListener());
			
			m_likeButton.setOnClickListener(new View.OnClickListener() {
				/*
				 * (non-Javadoc)
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 * Called if user presses the like button of the feed entry.
				 */
				@Override
				public void onClick(View v) {
					// CompoundButton has already flipped its state before this listener runs, so
					// isChecked is the new state chosen by the user.
					ToggleButton button = (ToggleButton) v;
					// based on the toggle state of the button
					if(button.isChecked())
					{
						// like the current feed user entry
						FacebookFeedEntryController.getInstance(FBFeedEntryDetailsActivity.this).postLikeToFeedEntry(m_position, false);
					}
					else
					{
						// unlike the current feed entry
						FacebookFeedEntryController.getInstance(FBFeedEntryDetailsActivity.this).postLikeToFeedEntry(m_position, true);
					}
				}
			});
						
			// populate our views
			updateUI();
		}
		
		// start prefetch of this entry details.
		FacebookFeedEntryController.getInstance(this).setOnFeedEntryUpdatedListener(this);
		// The listener is registered before the fetch is started so an update arriving from the
		// fetch is not missed.
		FacebookFeedEntryController.getInstance(this).fetchFeedEntryData(m_position);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 * Inherited from Activity - called when the activity is being destroyed.
	 */
	@Override
	protected void onDestroy() 
	{
		// remove self from the feed entry updated listener list
		FacebookFeedEntryController.getInstance(this).removeOnFeedEntryUpdatedListener(this);
		// Unregister first so the controller, fetched through getInstance, stops calling back into
		// a destroyed activity.
		super.onDestroy();
	}

	/**
	 * Populates our views with data for the given feed entry.
	 */
	private void updateUI()
	{
		// finding a reference feed entry
		m_feedEntry = FacebookFeedController.getInstance(this).getFeedEntries().get(m_position);
		// The entry is re-read from the controller on every update, and the comments cursor is
		// reset to the entry's own cursor. Any cursor advanced by scroll paging is overwritten
		// here.
		m_nextCommentsPageCursor = m_feedEntry.getNextCommentsPageCursor();
		
		// get the users image from our store
		Bitmap userPic = FacebookFeedController.getInstance(this).getUserPictures().get(m_feedEntry.getUserID());
		m_imgUserPic.setImageBitmap(userPic);
		
		// set the user name
		m_txtUserName.setText(m_feedEntry.getUserName());
		
		// only display to field if this is a wall post being displayed on another users wall
		if(m_feedEntry.getStatusType() != null && m_feedEntry.getStatusType().equals("wall_post") && m_feedEntry.getToUsers().size() == 1 && m_txtToUser != null)
		{
			// set  the only users wall name
			for(Map.Entry<String, String> toUser : m_feedEntry.getToUsers().entrySet())
			{
				m_txtToUser.setText(toUser.getValue());
			}
			
			// set the visibility of the to and to names
			m_txtTo.setVisibility(View.VISIBLE);
			m_txtToUser.setVisibility(View.VISIBLE);
		}
		else
		{
			m_txtTo.setVisibility(View.GONE);
			m_txtToUser.setVisibility(View.GONE);
		}
		
		// set the message
		m_txtMessage.setText(m_feedEntry.getMessage());
						
		// only load the image from the store if it contains the key we are looking for
		if(m_imgFeedPic != null && m_feedEntry.getPicture() != null)
		{
			// Feed pictures are keyed by entry ID. Until that picture is in the store, the
			// placeholder is shown; it is replaced only on a later updateUI.
			if(FacebookFeedController.getInstance(this).getFeedPictures().containsKey(m_feedEntry.getEntryID()))
			{
				Bitmap bitmap = FacebookFeedController.getInstance(this).getFeedPictures().get(m_feedEntry.getEntryID());
				m_imgFeedPic.setImageBitmap(bitmap);
			}
			else
			{
				m_imgFeedPic.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
			}
			
			m_imgFeedPic.setVisibility(View.VISIBLE);
		}
		else
		{
			// no image to show on the feed
			m_imgFeedPic.setVisibility(View.GONE);
		}
		
		// show the temporary link if this entry is a video or link
		if(m_feedEntry.getType().equals("link") || m_feedEntry.getType().equals("video"))
		{
			if(m_feedEntry.getMessage() != null && m_feedEntry.getLink() != null && m_feedEntry.getMessage().contains(m_feedEntry.getLink()))
			{
				// choose not to duplicate the publishers link as this has already been added
				// to the message on this feed entry
				m_txtTEMPLink.setVisibility(View.GONE);
			}
			else if(m_txtTEMPLink != null && m_feedEntry.getLink() != null)
			{
				m_txtTEMPLink.setText(m_feedEntry.getLink());
				m_txtTEMPLink.setVisibility(View.VISIBLE);	
			}
			else
			{
				m_txtTEMPLink.setVisibility(View.GONE);
			}
		}
		else
		{
			m_txtTEMPLink.setVisibility(View.GONE);
		}
		
		if(m_txtName != null && m_feedEntry.getName() != null)
		{
			m_txtName.setText(m_feedEntry.getName());
			m_txtName.setVisibility(View.VISIBLE);
		}
		else
		{
			m_txtName.setVisibility(View.GONE);
		}
		
		if(m_txtDescription != null && m_feedEntry.getDescription() != null)
		{
			m_txtDescription.setText(m_feedEntry.getDescription());
			m_txtDescription.setVisibility(View.VISIBLE);
		}
		else
		{
			m_txtDescription.setVisibility(View.GONE);
		}
		
		if(m_txtCaption != null && m_feedEntry.getCaption() != null)
		{
			m_txtCaption.setText(m_feedEntry.getCaption());
			m_txtCaption.setVisibility(View.VISIBLE);
		}
		else
		{
			m_txtCaption.setVisibility(View.GONE);
		}
		
		m_txtTime.setText(Utilities.getUserFriendlyTimeDiff(this, m_feedEntry.getCreatedTime()));
		m_txtEntryID.setText(m_feedEntry.getEntryID());
		m_txtUserID.setText(m_feedEntry.getUserID());
		
		// get our profile ID
		String userID = FacebookAccountController.getInstance(this).getProfileID();
		
		// initialise like state of like button
		if(m_feedEntry.getLikes() != null && m_feedEntry.getLikes().containsKey(userID))
		{
			m_likeButton.setChecked(true);
		}
		else
		{
			m_likeButton.setChecked(false);
		}
		
		// only loading if there are likes
		int likeCount = Integer.parseInt(m_feedEntry.getLikeCount());
		if(likeCount > 0)
		{
			m_txtNumLikes.setText(Utilities.getUserFriendlyNumLikesLabel(this, likeCount));
			m_txtNumLikes.setVisibility(View.VISIBLE);
		}
		else
		{
			m_txtNumLikes.setVisibility(View.GONE);
		}
		
		// only loading if there are comments
		int commentCount = Integer.parseInt(m_feedEntry.getCommentCount());
		if(commentCount > 0)
		{
			m_txtNumComments.setText(Utilities.getUserFriendlyNumCommentsLabel(this, commentCount));
			m_txtNumComments.setVisibility(View.VISIBLE);
		}
		else
		{
			m_txtNumComments.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Populates the comments list view from our m_feedEntry member data.
	 */
	private void updateCommentsListView()
	{
		// The whole list is rebuilt from the entry's current comments rather than appended to.
		// This replaces what earlier paging added.
		m_adapter.clear();
		
		for(int i = 0; i < m_feedEntry.getComments().size(); i++)
		{
			m_adapter.notifyDataSetChanged();
			FBFeedEntryComment feedComment = m_feedEntry.getComments().get(i);
			m_adapter.add(feedComment);
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds the page of comments from m_feedEntryCommentsNextPage to the list view.
	 */
	private void addCommentsPageToListView()
	{
		// parse the next page into a different object
		FacebookFeedParser feedParser = new FacebookFeedParser();
		// Parses the raw Graph API page stored by the scroll callback. The new cursor decides
		// whether the scroll listener may request another page; null stops paging.
		FBFeedEntryCommentsPage newCommentsPage = feedParser.parseCommentsPage(m_feedEntryCommentsNextPage);
		
		// store the new comments cursor
		m_nextCommentsPageCursor = newCommentsPage.getNextCommentsPageCursor();
		
		if(newCommentsPage.getComments() != null)
		{
			for(int i = 0; i < newCommentsPage.getComments().size(); i++)
			{
				m_adapter.notifyDataSetChanged();
				FBFeedEntryComment comment = newCommentsPage.getComments().get(i);
				
				// get the picture of the user who wrote this comment if we don't have it already
				if(!FacebookFeedController.getInstance(this).getUserPictures().containsKey(comment.getUserID()))
				{
					// The download completes asynchronously and refreshes the adapter, so the row
					// is first drawn with the default picture.
					getUserPicture(comment.getUserID());
				}
				
				m_adapter.add(comment);
				m_adapter.notifyDataSetChanged();
			}
		}
		else
		{
			// A page with no comment list ends paging visibly by detaching the loading footer.
			m_listView.removeFooterView(m_listViewFooter);
		}

	}
	
	/**
	 * Downloads the profile picture for a given user id and stores it in the user pictures store.
	 * @param userID The user ID to get the picture for.
	 */
	private void getUserPicture(String userID)
	{
		ImageRequest request = null;
		
		// create the image request for the users profile picture
		try {
			ImageRequest.Builder requestBuilder = 
					new ImageRequest.Builder(
							this, 
							ImageRequest.getProfilePictureUrl(
									userID, 
									getResources().getDimensionPixelSize(R.dimen.login_fragment_user_profile_picture_width), 
									getResources().getDimensionPixelSize(R.dimen.login_fragment_user_profile_picture_height)
							)
					)
			;
			
			request = requestBuilder.setCallerTag(this)
					.setCallback(
							new ImageRequest.Callback() {
								@Override
								public void onCompleted(ImageResponse response){
									if(response != null && response.getError() == null)
									{
										Bitmap bitmap = response.getBitmap();								
										// The bitmap is stored under the user ID and the adapter
										// is refreshed, so getView rebinds every visible row of
										// that user with the picture.
										FacebookFeedController.getInstance(FBFeedEntryDetailsActivity.this).getUserPictures().put(userID, bitmap);
										m_adapter.notifyDataSetChanged();
										
									}
								}
							}
					)
					.build()
			;
			
		} catch (URISyntaxException e) {}
		
		// request the image asynchronously
		ImageDownloader.downloadAsync(request);
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() 
	{
		// Shows the Up affordance, which onOptionsItemSelected handles by finishing.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
     * Provides functionality for the "Up/Back" button to work in the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;

            default:
            	handled = super.onOptionsItemSelected(item);
            	break;
        }
        
        return handled;
    }
    
    /*
     * (non-Javadoc)
     * Inherited from View.OnClickListener - used to listen for touch events over views.
     * Handles button press for the 'Send' button after user enters their comment.
     */
    @Override
    public void onClick(View v)
    {
        // get the comment text that user selected to send
        String commentText = m_commentText.getText().toString();
        
        // send the comment using the Facebook controller.
        FacebookFeedEntryController.getInstance(this).postCommentToFeedEntry(m_position, commentText);
                
        // reset views
        m_commentText.setText("");
        
        // hide the soft keyboard
        InputMethodManager inputManager = 
        	(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The comment field's window token identifies the window whose soft keyboard is hidden.
        inputManager.hideSoftInputFromWindow(m_commentText.getWindowToken(), 0);
    }

	@Override
	public void onFeedEntryUpdated() {
		// updated feed entry is available after facebook feed entry controller has retrieved it
		updateUI();
		// Both the header and the comment list are refreshed from the controller's latest copy of
		// the entry.
		updateCommentsListView();
		m_listView.setOnScrollListener(new EndlessScrollListener());
		
		// if this is the first time the data has been fetched
		if(!m_isFirstUpdateComplete)
		{
			// Scroll paging waits for this flag, so no extra comment page is requested before the
			// first full fetch has filled the list.
			m_isFirstUpdateComplete = true;
		}
	}
	
	/**
	 * A scroll listener which extends the virtual limits of the list view with a footer which 
	 * displays a progress bar if there is more data to be loaded.
	 * @private
	 * @class
	 */
	private class EndlessScrollListener implements AbsListView.OnScrollListener
	{
		/**
		 * A page is requested once the last visible row is within this many rows of the end. For
		 * example, with 20 rows of which 8 are visible and the first visible row at index 10: 20 -
		 * 8 = 12 <= 10 + 2, so a request is made. Row counts include the header and footer.
		 */
		private int visibleThreshold = 2;
		private int currentPage = 0;
		private int previousTotal = 0;
		/**
		 * Starts true so the first load only counts as finished once rows beyond previousTotal
		 * appear.
		 */
		private boolean isLoading = true;

		/*
		 * (non-Javadoc)
		 * Inherited from OnScrollListener - called when the scroll state is changing.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			// A page that failed, or found no open session, leaves isLoading set with the footer
			// hidden; the user's next scroll asks for it again.
			if(scrollState == SCROLL_STATE_TOUCH_SCROLL && m_listViewFooter.getVisibility() == View.GONE)
			{
				isLoading = false;
			}
		}
		
		/*
		 * (non-Javadoc)
		 * Inherited from OnScrollListener - called when the user scrolls over the list.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{			
			// wait till first update is complete before loading more comment pages
			if(m_isFirstUpdateComplete)
			{
			    // A check so we know the data is not still loading. Detects if the dataset has changed while the new
			    // page is loading and sets a new page is loaded by increasing the current page.
			    if (isLoading && m_listViewFooter.getVisibility() == View.GONE && totalItemCount > previousTotal) 
			    {
			        // A load counts as finished only when the footer is hidden again and the row
			        // count has grown. A page that adds no rows leaves isLoading set, so no
			        // further page is requested until the user scrolls again.
			        isLoading = false;
			        previousTotal = totalItemCount;
			        currentPage++;
			    }
	
			    // send the request to retrieve the next comments page if the user has scrolled down to the 
		        // bottom threshold of the list view.
		        if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) 
		        {
		        	// check to see if there are even any more pages to load
		        	if(m_nextCommentsPageCursor != null)
		        	{
		        		// Set before the request so the many onScroll calls during a fling do not
		        		// issue duplicate page requests.
		        		isLoading = true;
		        		
		        		// get the session info
						Session session = Session.getActiveSession();
						if(session != null && session.isOpened())
						{
							Bundle params = new Bundle();
							// The stored cursor is passed as "after" to ask for the page that
							// follows the comments already shown.
							params.putString("after", m_nextCommentsPageCursor);
							params.putString("filter", "stream");
							                							
							// define our anonymous request callback
							Request.Callback callback = new Request.Callback(){
								/*
								 * (non-Javadoc)
								 * Used to handle responses to requests made to Facebook Graph API.
								 */
								@Override
								public void onCompleted(Response response)
								{
									// check for response
									if(response != null)
									{
										// check for error
										if(response.getError() != null)
										{
											// error loading the next page, stop loading next page
											m_listViewFooter.setVisibility(View.GONE);
											Toast.makeText(
												FBFeedEntryDetailsActivity.this, 
												getString(R.string.error_fetching_comments_next_page), 
												Toast.LENGTH_SHORT
											).show();
										}
										else
										{
											// get the next comments page
											m_feedEntryCommentsNextPage = response.getGraphObject().getInnerJSONObject();
											// The page is added before the footer is hidden, so
											// onScroll sees the grown row count together with the
											// hidden footer.
											addCommentsPageToListView();
											m_listViewFooter.setVisibility(View.GONE);
										}
									}
									else
									{
										// don't display the loading footer
										m_listViewFooter.setVisibility(View.GONE);
									}
								}
							};
							
							/*
							 * Url used for the node specifies that we want to get the comments of this feed
							 * entry. The request is asynchronous and so the call back is called
							 * when the asynchronous call is complete.
							 */
							Request request = 
								new Request(
									session, 
									m_feedEntry.getEntryID() + "/comments", 
									params, 
									HttpMethod.GET, 
									callback
								)
							;
							
							// check if the footer isn't already attached to the list view
							if(m_listView.getFooterViewsCount() == 0)
							{
								// The footer may have been removed after setAdapter or when a page
								// had no comments. Re-add it only when absent so the list never
								// carries two footers.
								m_listView.addFooterView(m_listViewFooter);
							}
							
							m_listViewFooter.setVisibility(View.VISIBLE);
							// The callback updates views directly, so it relies on executeAsync
							// delivering the response on the UI thread.
							request.executeAsync();
						}
		        	}
		        }
			}
	    }
	}
	
	/**
	 * An adapter used to populate the comments list view with feed entry comments.
	 * @private
	 * @class
	 */
	private class FBFeedEntryCommentAdapter extends ArrayAdapter<FBFeedEntryComment>
	{
		/**
		 * This must stay the same list the ArrayAdapter stores. getView indexes it by position, so
		 * it has to reflect every add and clear made through the adapter.
		 */
		private ArrayList<FBFeedEntryComment> items;
		
        public FBFeedEntryCommentAdapter(Context context, int textViewResourceID, ArrayList<FBFeedEntryComment> items) 
        {
	                super(context, textViewResourceID, items);
	                this.items = items;
        }
	   @Override
	 public View getView(int position, View convertView, ViewGroup parent) 
	   {
	           View v = convertView;
	           if (v == null) 
	           {
		           LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		           // Inflating against the parent without attaching gives the row the list's
		           // layout params. The list view adds the row itself.
		           v = inflater.inflate(R.layout.facebook_feed_entry_comment, parent, false);
		   }
		   
		   FBFeedEntryComment comment = items.get(position);
		   if (comment != null) 
		   {
		   	// get references to the list view item UI elements
		   	ImageView imgUserPic = (ImageView) v.findViewById(R.id.fb_feed_entry_comment_user_picture);
		   	TextView txtUserName = (TextView) v.findViewById(R.id.fb_feed_entry_comment_user_name);
		   	TextView txtMessage = (TextView) v.findViewById(R.id.fb_feed_entry_comment_message);
		   	TextView txtTime = (TextView) v.findViewById(R.id.fb_feed_entry_comment_created_time);
		   	TextView txtLikes = (TextView) v.findViewById(R.id.fb_feed_entry_comment_num_likes);
		   	TextView txtCommentID = (TextView) v.findViewById(R.id.fb_feed_entry_comment_id);
		   	TextView txtUserID = (TextView) v.findViewById(R.id.fb_feed_entry_comment_user_id);
		   	
		   	// get the users image from our store
			if(imgUserPic != null)
			{
				// get the users image if we already have it
				if(FacebookFeedController.getInstance(FBFeedEntryDetailsActivity.this).getUserPictures().get(comment.getUserID()) != null)
				{
					imgUserPic.setImageBitmap(FacebookFeedController.getInstance(FBFeedEntryDetailsActivity.this).getUserPictures().get(comment.getUserID()));
				}
				// go fetch the users image form the graph API if we don't already have it.
				else
				{
					// async download the image
					getUserPicture(comment.getUserID());
					
					// show the default picture until the download completes
					Drawable drawable = getContext().getResources().getDrawable(R.drawable.com_facebook_profile_default_icon);
					imgUserPic.setImageDrawable(drawable);
				}
			}
		   			   	
		   	if(txtUserName != null)
		   	{
		   		txtUserName.setText(comment.getUserName());
		   	}
		   	
		   	if(txtMessage != null)
		   	{
		   		txtMessage.setText(comment.getMessage());
		   	}
		   	
		   	if(txtTime != null)
		   	{
				String userFriendlyDate = Utilities.getUserFriendlyTimeDiff(getContext(), comment.getCreatedTime());
				txtTime.setText(userFriendlyDate);
		   	}
		   	
		   	if(txtCommentID != null)
		       {
		   		txtCommentID.setText(comment.getCommentID());
		       }
		   	
		   	if(txtUserID != null)
		   	{
		   		txtUserID.setText(comment.getUserID());
		   	}
		   	
		   	if(txtLikes != null)
		   	{
			   	// only loading if there are likes
		   		int likeCount = Integer.parseInt(comment.getLikeCount());
		   		if(likeCount > 0)
		   		{
		   			txtLikes.setText(Utilities.getUserFriendlyNumLikesLabel(getContext(), likeCount));
		   			txtLikes.setVisibility(View.VISIBLE);
		   		}
		   		else
		   		{
		   			txtLikes.setVisibility(View.GONE);
		   		}
		   	}
		   }
		   
		   // return the UI element to the list view
		   return v;
	   }
	}
}
