/*
 * Builds the themed dialog that asks the user to turn Bluetooth on or leave it off, and passes the
 * answer to the host activity. On attach the host is cast to BluetoothOnOffListener and kept in a
 * field. OnOffEnableClickListener and OnOffDisableClickListener read that field to call
 * onOnOffChoice with true or false, and a cancel calls onDismiss. onDetach clears the field, so a
 * late click does nothing.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.bratano.app.R;

/**
 * Show the BT on/off dialog.
 */
public class BluetoothOnOffDialogFragment extends DialogFragment {

    /**
     * Set from the host activity in onAttach and cleared in onDetach(). All callbacks check it for null.
     */
    BluetoothOnOffListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        return buildOnOffDialog(getActivity(), new AlertDialog.Builder(themedContext));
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
            // A host that does not implement the interface makes attach throw, with a message
            // naming the required listener.
            listener = (BluetoothOnOffListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.BluetoothOnOffDialogFragment.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.BluetoothOnOffDialogFragment", "Listener is null");
        }
        super.onCancel(dialog);
    }

    private AlertDialog buildOnOffDialog(Activity activity, AlertDialog.Builder builder) {
            // The body string is wrapped in a SpannableStringBuilder and set as SPANNABLE, so the
            // TextView keeps a spannable buffer. No spans are added here.
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(
                    activity.getString(R.string.bluetooth_onoff_body_text));

            TextView text = new TextView(activity);
            text.setText(ssBuilder, TextView.BufferType.SPANNABLE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            // The padding is in raw pixels while the text size is in dp.
            text.setPadding(35, 35, 35, 35);

            builder.setView(text);
            builder.setTitle(activity.getString(R.string.bluetooth_onoff_title));
            builder.setPositiveButton(
                    activity.getString(R.string.bluetooth_onoff_positive_button),
                    new OnOffEnableClickListener(this)
            );
            builder.setNegativeButton(
                    activity.getString(R.string.bluetooth_onoff_disable),
                    new OnOffDisableClickListener(this)
            );
            // The unshown dialog goes back to onCreateDialog, and DialogFragment shows and
            // dismisses it.
            return builder.create();
    }
}
