/*
 * Builds a themed alert dialog that asks once more whether Bluetooth should be turned on, and
 * routes its two buttons and a cancel to the host activity. onAttach casts the host to
 * BluetoothLastChanceListener. The enable and disable click listeners read that shared field to
 * report true or false, and a cancel calls onDismiss instead. onDetach clears the field, so
 * callbacks after detachment are dropped.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.bratano.app.R;

/**
 * Show the last chance dialog.
 */
public class BluetoothLastChanceDialogFragment extends DialogFragment {

    /**
     * Set from the host activity in onAttach and cleared in onDetach(). The button listeners skip the
     * callback while it is null.
     */
    BluetoothLastChanceListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        // The builder uses the Holo light dialog theme wrapper, while the text view is created
        // from the plain activity context.
        return buildLastChanceDialog(getActivity(), new AlertDialog.Builder(themedContext));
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
            // A host that does not implement the interface fails here with a message naming the
            // expected listener.
            listener = (BluetoothLastChanceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.BluetoothLastChanceDialogFragment.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.BluetoothLastChanceDialogFragment", "Listener is null");
        }
        // The host hears onDismiss before the superclass handles the cancel.
        super.onCancel(dialog);
    }

    private AlertDialog buildLastChanceDialog(Activity activity, AlertDialog.Builder builder) {

        TextView text = new TextView(activity);
        text.setText(getString(R.string.bluetooth_last_change_dialog_text));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // The padding is in raw pixels, unlike the text size, which is in dp.
        text.setPadding(35, 35, 35, 35);

        builder.setTitle(getString(R.string.bluetooth_last_chance_dialog_title)).setView(text)
                .setNegativeButton(getString(R.string.bluetooth_onoff_disable),
                        new LastChanceDisableClickListener(this)
                )
                .setPositiveButton(getString(R.string.bluetooth_onoff_positive_button),
                        new LastChanceEnableClickListener(this)
                );

        return builder.create();
    }
}
