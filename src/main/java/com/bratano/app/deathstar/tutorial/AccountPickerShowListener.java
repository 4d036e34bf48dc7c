package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.RadioGroup;

class AccountPickerShowListener implements DialogInterface.OnShowListener {
    final AccountPickerFragment owner;
    final RadioGroup group;

    AccountPickerShowListener(AccountPickerFragment owner, RadioGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Restore the previously checked option once the dialog is shown
        if (owner.checkedId != -1) {
            group.check(owner.checkedId);
        }

        // If none of the radio items are checked, disable the (Ok) button.
        if (group.getCheckedRadioButtonId() == -1) {
            final Button okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            // getButton can return null; the OK state is then left as is.
            if(okButton != null) {
                okButton.setEnabled(false);
            }
        }
    }
}
