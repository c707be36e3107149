/*
 * Builds display labels for like counts, comment counts and post ages from Android string
 * resources. Each count method picks a plural format string filled with the number when the value
 * exceeds 1, and a fixed singular string otherwise. getUserFriendlyTimeDiff parses a UTC
 * timestamp, measures its age against the current clock, and reports it in the largest unit with a
 * nonzero whole count.
 */
package com.mivelio.sociable.beta.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mivelio.sociable.beta.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utilities {

	public static String getUserFriendlyNumLikesLabel(Context context, int numLikes) {
		
		String numLikesLabel;
		
		// Any value of 1 or less, including 0 or a negative count, gets the singular label.
		if(numLikes > 1) {
			String numLikesFormat = context.getResources().getString(R.string.fb_feed_num_likes);
			numLikesLabel = String.format(numLikesFormat, numLikes);
		} else {
			numLikesLabel = context.getResources().getString(R.string.fb_feed_one_like);
		}
		
		return numLikesLabel;
	}
	
	public static String getUserFriendlyNumCommentsLabel(Context context, int numComments) {
		
		String numCommentsLabel;
		
		// Same rule as for likes: 0 comments also yields the one-comment string.
		if(numComments > 1) {
			String numCommentsFormat = context.getResources().getString(R.string.fb_feed_num_comments);
			numCommentsLabel = String.format(numCommentsFormat, numComments);
		} else {
			numCommentsLabel = context.getResources().getString(R.string.fb_feed_one_comment);
		}
		
		return numCommentsLabel;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getUserFriendlyTimeDiff(Context context, String timeString) {
		
		String formattedTimeDiff = "";
		
		try {
		
		    // DateFormat.parse(String) needs only the start of the text to match, so a trailing
		    // offset such as "+0000" is ignored and the time is always taken as UTC.
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		    Date postDate = formatter.parse(timeString);
		    long postTimeMS = postDate.getTime();
		    long timeNowMS = System.currentTimeMillis();
		    
		    // A timestamp in the future gives a negative difference; truncating division then
		    // yields zero or negative units, so it falls through to the just-now label.
		    long timeDiffMS = timeNowMS - postTimeMS;
		    // These products fit in int (one week is 604,800,000 ms). For example, 10 days is
		    // 864,000,000 ms, which gives weeks = 1 and the last-week label, never "10 days ago".
		    long timeDiffWeeks = timeDiffMS / (1000 * 60 * 60 * 24 * 7);
		    long timeDiffDays = timeDiffMS / (1000 * 60 * 60 * 24);
		    long timeDiffHours = timeDiffMS / (1000 * 60 * 60);
		    long timeDiffMinutes = timeDiffMS / (1000 * 60);
		    
		    // Units are tested largest first: 90 minutes gives 0 weeks, 0 days and 1 hour, so the
		    // one-hour label; 59 seconds gives 0 minutes and the just-now label.
		    if(timeDiffWeeks > 0) {		    	
		    	if (timeDiffWeeks > 1) {
		    		String formatString = context.getResources().getString(R.string.weeks_ago);
		    		formattedTimeDiff = String.format(formatString, timeDiffWeeks);
		    	} else {
		    		formattedTimeDiff = context.getResources().getString(R.string.last_week);
		    	}
		    	
		    } else if (timeDiffDays > 0) {
		    	if (timeDiffDays > 1) {
		    		String formatString = context.getResources().getString(R.string.days_ago);
		    		formattedTimeDiff = String.format(formatString, timeDiffDays);
		    	} else {
		    		formattedTimeDiff = context.getResources().getString(R.string.yesterday);
		    	}
		    } else if (timeDiffHours > 0) {
		    	if(timeDiffHours > 1) {
		    		String formatString = context.getResources().getString(R.string.hours_ago);
		    		formattedTimeDiff = String.format(formatString, timeDiffHours);
		    	} else {
		    		formattedTimeDiff = context.getResources().getString(R.string.one_hour_ago);
		    	}		    	
		    } else if (timeDiffMinutes > 0) {
		    	if(timeDiffMinutes > 1) {
		    		String formatString = context.getResources().getString(R.string.minutes_ago);
		    		formattedTimeDiff = String.format(formatString, timeDiffMinutes);
		    	} else {
		    		formattedTimeDiff = context.getResources().getString(R.string.one_minute_ago);
		    	}
		    } else {
		    	formattedTimeDiff = context.getResources().getString(R.string.just_now);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return formattedTimeDiff;
	    
	}
}
