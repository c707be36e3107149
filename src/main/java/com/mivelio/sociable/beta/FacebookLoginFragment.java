/*
 * Hosts the Facebook SDK login button and turns session changes into calls on the hosting
 * activity. A UiLifecycleHelper, created in onCreate with statusCallback, is given every lifecycle
 * call and activity result so the SDK can track the session and finish the login flow. Every state
 * change lands in onSessionStateChange, which acts only while the fragment is attached and
 * resumed. An opened session starts a profile fetch and reports OnFacebookLogin; a closed one
 * reports OnFacebookLogout.
 */
package com.mivelio.sociable.beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.mivelio.sociable.beta.controllers.FacebookAccountController;

/**
 * Holds the SDK's login button, which logs in and out, and follows the active session: when it is
 * open the profile is fetched and the activity hears OnFacebookLogin, when it is closed
 * OnFacebookLogout.
 */
public class FacebookLoginFragment extends Fragment {

    private OnFacebookLoginLogoutListener mListener;
    private UiLifecycleHelper m_uiHelper;
    /**
     * True only between onResume and onPause. It gates onSessionStateChange, so changes arriving
     * while paused are dropped and then replayed from onResume.
     */
    private boolean m_isResumed = false;

    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(state);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
        m_uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_login, container, false);
        LoginButton loginButton = (LoginButton) view.findViewById(R.id.login_button);
        // Binding the button to this fragment sends the login flow's result to this fragment's
        // onActivityResult, where the helper receives it.
        loginButton.setFragment(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the replay below, or onSessionStateChange would return early and drop it.
        m_isResumed = true;
        // A session opened or closed while this screen was away (the login page is on top of it)
        // is reported now; the helper then follows later changes.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session.getState());
        }
        m_uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the helper can complete the login the button started.
        m_uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        m_isResumed = false;
        m_uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFacebookLoginLogoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFacebookLoginLogoutListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void onSessionStateChange(SessionState state) {
        // Either guard drops the change. A paused fragment catches up in onResume; a detached one
        // has no activity to tell.
        if (mListener == null || !m_isResumed) {
            return;
        }
        if (state.isOpened()) {
            // The fetch starts before the activity is told, so the account data is already on its
            // way even if the activity finishes right after the callback.
            FacebookAccountController.getInstance(getActivity()).fetchUserInfo();
            mListener.OnFacebookLogin();
        } else if (state.isClosed()) {
            mListener.OnFacebookLogout();
        }
    }

    /**
     * Implemented by the activities that hold this fragment.
     */
    public interface OnFacebookLoginLogoutListener {
        void OnFacebookLogin();
        void OnFacebookLogout();
    }
}
