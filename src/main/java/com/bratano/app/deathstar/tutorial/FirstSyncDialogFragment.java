/*
 * Asks the user where to sync, cloud or device, through two radio buttons and an accept button.
 * Radio clicks update selectedChoice. On accept, FirstSyncClickListener reads it, saves it and
 * calls onSyncChoiceSaved on the listener, which onAttach takes from the host activity and
 * onDetach clears. Cancelling calls onDismiss instead.
 */
package com.bratano.app.deathstar.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RadioButton;

import com.bratano.app.R;

public class FirstSyncDialogFragment extends DialogFragment
        implements View.OnClickListener {
    String selectedChoice;
    FirstSyncListener listener;

    public FirstSyncDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // themed context for the dialog
        ContextThemeWrapper context = new ContextThemeWrapper(
                getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // Resets to "Cloud" every time the dialog is built, so accepting without touching a radio
        // button saves "Cloud".
        selectedChoice = "Cloud";
        return buildDialog(new AlertDialog.Builder(context));
    }

    @Override
    public void onClick(View view) {
        // The cast holds because buildDialog registers this listener only on the two radio
        // buttons.
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.radio_cloud:
                // Only a checked button changes the choice; clicks with any other id leave it as
                // it was.
                if (checked)
                    selectedChoice = "Cloud";
                break;
            case R.id.radio_device:
                if (checked)
                    selectedChoice = "Device";
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try  {
            listener = (FirstSyncListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.FirstSync.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.FirstSync", "Listener is null");
        }
        super.onCancel(dialog);
    }

    @SuppressLint("InflateParams")
    private AlertDialog buildDialog(AlertDialog.Builder builder) {
        Activity ctx = getActivity();
        builder.setTitle(ctx.getString(R.string.first_time_sync_pref_title));

        // Inflated with no parent because the dialog supplies the container; the lint warning for
        // that is suppressed on this method.
        View view = ctx.
                getLayoutInflater().
                inflate(R.layout.first_time_sync_pref, null, false);

        View cloudButton = view.findViewById(R.id.radio_cloud);
        cloudButton.setOnClickListener(this);
        view.findViewById(R.id.radio_device).setOnClickListener(this);

        builder
                .setView(view);

        // define button listener
        FirstSyncClickListener clickListener = new FirstSyncClickListener(this);
        // Only a positive button is set, so any other way of leaving the dialog goes through
        // onCancel.
        builder
                .setPositiveButton(ctx.getString(R.string.first_time_sync_pref_accept), clickListener);


        return builder.create();
    }
}
