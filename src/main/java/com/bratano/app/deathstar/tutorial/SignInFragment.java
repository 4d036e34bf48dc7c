/*
 * Tutorial page that offers only a sign-in button. onAttach takes the host activity as the
 * SignInListener. onCreateView wires the button to SignInClickListener, which calls that listener.
 * onDetach clears the listener, so later clicks do nothing.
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

public class SignInFragment
    extends Fragment {
    SignInListener listener;

    public SignInFragment() {
        super();
    }

    /**
     * The arguments are an empty bundle; nothing in this class reads them.
     */
    public static SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SignInListener) activity;

        } catch (ClassCastException e) {
            // A host that does not implement SignInListener fails here, at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement  Acme.SignInFragment.Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                        R.layout.fragment_tutorial_signin_only,
                        container,
                        false);

        // The id sign_in_text must name an ImageButton in this layout, or this cast throws.
        ImageButton signinButton = (ImageButton) rootView.findViewById(R.id.sign_in_text);
        signinButton.setOnClickListener(new SignInClickListener(this));
        return rootView;
    }
}
