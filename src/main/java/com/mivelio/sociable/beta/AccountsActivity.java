package com.mivelio.sociable.beta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Hosts the Facebook login and account fragments. A logout from the login fragment sends the user
 * back to the welcome screen.
 */
public class AccountsActivity extends FragmentActivity 
	implements 
		FacebookLoginFragment.OnFacebookLoginLogoutListener,
		FacebookAccountFragment.OnFragmentInteractionListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_accounts);
	}

	@Override
	public void OnFacebookLogin()
	{
		
	}

	@Override
	public void OnFacebookLogout()
	{	
		// switch to the welcome activity.
		Intent welcome = new Intent(this, WelcomeActivity.class);
		
		// clear the backstack so user can't navigate "back" to a logged in state
		welcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		startActivity(welcome);
		// Also finish this activity, so nothing remains of the logged-in account screen after the
		// welcome activity starts.
		finish();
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
                // Up simply closes this activity and returns to whatever launched it. It does not
                // start a parent activity.
                finish();
                break;
                
        	default:
            	handled = super.onOptionsItemSelected(item);
            	break;
        }
        
        return handled;
    }

	@Override
	public void onFragmentInteraction(Uri uri) {
		
	}
}
