/*
 * Keeps the signed-in user's picture and name on screen from the shared FacebookAccountController.
 * onCreateView binds the two views, pushes the controller's current data through
 * onProfileDataUpdated, and then registers this fragment as the listener. onDestroyView
 * unregisters it before the views go away. The hosting activity must implement
 * OnFragmentInteractionListener, which is checked when the fragment is attached.
 */
package com.mivelio.sociable.beta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivelio.sociable.beta.controllers.FacebookAccountController;

/**
 * Shows the signed-in user's picture and name, as FacebookAccountController has them and whenever
 * it updates them.
 */
public class FacebookAccountFragment extends Fragment
        implements FacebookAccountController.FacebookAccountUpdatedListener {

    private OnFragmentInteractionListener mListener;
    private ImageView m_userPicture = null;
    private TextView m_userName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_account, container, false);
        m_userPicture = (ImageView) view.findViewById(R.id.account_user_picture);
        m_userName = (TextView) view.findViewById(R.id.account_user_name);

        // The current data is shown before registering, so the views are filled even if no update
        // ever arrives. The views must already be bound at this point because onProfileDataUpdated
        // writes to them.
        FacebookAccountController controller = FacebookAccountController.getInstance(getActivity());
        onProfileDataUpdated(controller.getProfileImage(), controller.getProfileName());
        controller.setOnProfileDataUpdatedListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops the controller, which outlives this fragment, from calling back
        // into views that no longer exist.
        FacebookAccountController.getInstance(getActivity()).removeOnProfileDataUpdatedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onProfileDataUpdated(Bitmap profileImage, String profileName) {
        // A null bitmap falls back to the default profile icon rather than leaving an earlier
        // picture in place.
        if (profileImage != null) {
            m_userPicture.setImageBitmap(profileImage);
        } else {
            m_userPicture.setImageResource(R.drawable.com_facebook_profile_default_icon);
        }
        m_userName.setText(profileName);
    }

    @Override
    public void onProfileDataUpdateFailed() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a message naming the activity, instead of a bare cast error.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the activities that hold this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
