/*
 * Tutorial page with sign-up and sign-in buttons, each forwarded to the host activity. onAttach
 * stores the host as the SignInSignUpListener. SignUpClickListener and SignInTextClickListener
 * call it, and both skip the call after onDetach has cleared it.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bratano.app.R;

public class SignInSignUpFragment
    extends Fragment {
    SignInSignUpListener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host lacks the interface, the cast fails with a ClassCastException that names
            // the activity.
            listener = (SignInSignUpListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement  Acme.SignInSignUpFragment.Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                        R.layout.fragment_tutorial_signin_signup,
                        container,
                        false);

        // The sign-up button is used as a plain View, while the sign-in one must be an ImageButton
        // for the cast below.
        View signupButton = rootView.findViewById(R.id.sign_up_button);
        signupButton.setOnClickListener(new SignUpClickListener(this));
        ImageButton signinButton = (ImageButton) rootView.findViewById(R.id.sign_in_text);
        signinButton.setOnClickListener(new SignInTextClickListener(this));
        return rootView;
    }
}
