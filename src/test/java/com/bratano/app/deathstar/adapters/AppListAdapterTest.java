/*
 * Signs a device in to a SyncServer, installs a Notes app and waits for its sync group row to be
 * REGISTERED. It then opens the APPS tab, taps the Notes row, clears the switch in the row's
 * dialog and confirms. The row's on/off state must become OFF in the database and stay OFF through
 * a full sync pass.
 */
package com.bratano.app.deathstar.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.OnOffState;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.deathstar.AppListFragment;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.standin.SyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** J6: turning an app's sync off from the APPS tab stores it as off, and the row stays through a sync. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppListAdapterTest {
    private static final String PKG = "com.example.notes";

    @Test
    public void switchingSyncOffFromTheAppListStoresItOff() throws Exception {
        SyncServer server = new SyncServer();
        try {
            SignedInDevice device = SignedInDevice.signIn(server.start());
            Host.install(device.app, PKG, "Notes");
            device.start();
            DatabaseHelper db = new DatabaseHelper(device.app);
            // The row may not exist yet, so a null row counts as not registered.
            Host.await(() -> {
                SyncGroupRow row = db.getSyncGroupStore().findRow(PKG);
                return row != null && row.registrationState == SyncGroupState.REGISTERED;
            });

            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent("com.bratano.app.OPEN_APPS")).setup().get();
            Host.idle();
            // Keeps the last AppListFragment among the attached fragments; its root view is the
            // RecyclerView. apps copies it because the lambdas below need an effectively final
            // variable.
            RecyclerView list = null;
            for (android.support.v4.app.Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                if (tab instanceof AppListFragment) {
                    list = (RecyclerView) tab.getView();
                }
            }
            RecyclerView apps = list;
            Host.await(() -> find(apps, "Notes") != null);
            // Before the tap the state is not OFF, so the later OFF comes from the switch.
            assertNotEquals(OnOffState.OFF, db.getSyncGroupStore().findRow(PKG).onOffState);
            find(apps, "Notes").performClick();

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((Switch) dialog.findViewById(R.id.app_sync_switch)).setChecked(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.await(() -> db.getSyncGroupStore().findRow(PKG).onOffState == OnOffState.OFF);
            // syncPassUntil gets a condition that never holds, so the condition never cuts the
            // pass short; the OFF state must survive it.
            device.syncPassUntil(() -> false);
            assertEquals(OnOffState.OFF, db.getSyncGroupStore().findRow(PKG).onOffState);
        } finally {
            server.stop();
        }
    }

    /**
     * Scans only the children the RecyclerView currently has attached and returns the first whose
     * label text equals label; contentEquals compares the CharSequence without converting it.
     * Returns null when nothing matches.
     */
    private static View find(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.application_list_label);
            if (text != null && label.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
