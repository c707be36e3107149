/*
 * Lets the user write and share a status. A TextWatcher switches the share menu item and the write
 * icon between an enabled look (send icon, orange pencil) and a disabled look (disabled send icon,
 * grey pencil), depending on whether the text is empty. onCreateOptionsMenu captures the share
 * item and syncs it with any text already present, because the watcher can fire before the menu
 * exists. Sharing hands the text to FacebookFeedController.postStatusToFeed, which sends the
 * request asynchronously only when the active session is opened. The screen then closes without
 * waiting; a failed post shows a toast from the controller.
 */
package com.mivelio.sociable.beta;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivelio.sociable.beta.controllers.FacebookFeedController;

public class PostStatusActivity extends FragmentActivity
        implements FacebookAccountFragment.OnFragmentInteractionListener {

    /**
     * m_shareMenuItem stays null until onCreateOptionsMenu runs, which is why the watcher checks
     * it before use.
     */
    EditText m_statusText = null;
    MenuItem m_shareMenuItem = null;
    ImageView m_writeStatusImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_status);
        setupActionBar();

        m_writeStatusImage = (ImageView)findViewById(R.id.post_status_write_icon);

        m_statusText = (EditText)findViewById(R.id.post_status_text);
        m_statusText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {

                // Typing "a" takes this branch and enables sharing; deleting back to an empty
                // field takes the else branch and disables it.
                if (s != null && s.length() != 0) {
                    // m_shareMenuItem is assigned in onCreateOptionsMenu. A text restored after a
                    // rotation comes before it, and the menu then takes its state from the text.
                    if (m_shareMenuItem != null) {
                        m_shareMenuItem.setEnabled(true);
                        m_shareMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_send_now_white));
                    }
                    m_writeStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit_orange));
                } else {
                    if (m_shareMenuItem != null) {
                        m_shareMenuItem.setEnabled(false);
                        m_shareMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_send_now_white_disabled));
                    }
                    m_writeStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit_grey));
                }

            }
        });


    }

    /**
     * The Up button arrives in onOptionsItemSelected as android.R.id.home.
     */
    private void setupActionBar() {

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_status, menu);
        m_shareMenuItem = menu.findItem(R.id.action_share);
        // the menu starts disabled; a text restored before it was made enables it here
        if (m_statusText.length() != 0) {
            m_shareMenuItem.setEnabled(true);
            m_shareMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_send_now_white));
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                // The text is sent exactly as typed. A text of only spaces has a nonzero length,
                // so it enables share and is posted unchanged.
                String statusText = m_statusText.getText().toString();

                // post status to account
                FacebookFeedController.getInstance(PostStatusActivity.this).postStatusToFeed(statusText);

                // Finishes right after queuing the request, so the outcome is reported later by a
                // toast, not on this screen.
                this.finish();

                break;
            default:
                // Unhandled items go to the superclass, which decides the return value.
                handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        return;
    }


}
