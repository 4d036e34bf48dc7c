/*
 * Drives the path from the APPS tab to the help page: an unlocked account, an installed app, the
 * dashboard opened with the OPEN_APPS intent, a tap on the deactivated-apps button and then the
 * dialog's negative button. The activity started by that tap is built, and the first text found in
 * its content view must equal the help string.
 */
package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bratano.app.Host;
import com.bratano.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** J24: the help page on deactivated apps opens from the APPS tab's deactivated-apps dialog. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeactivatedAppsHelpActivityTest {

    @Test
    public void helpOpensFromTheDeactivatedAppsDialog() throws Exception {
        Application app = Host.start();
        Host.unlockAccount(app);
        // No server rule supports it yet, so the app is listed as deactivated.
        Host.install(app, "com.example.notes", "Notes");
        Host.serve(app);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("com.bratano.app.OPEN_APPS")).setup().get();
        // The button can appear only after the tab has loaded, so the lookup waits in Host.await
        // before the click.
        Host.await(() -> main.findViewById(R.id.show_deactivated_apps_button) != null);
        View button = main.findViewById(R.id.show_deactivated_apps_button);
        assertNotNull(button);
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the negative button is the one that leads to the help page; Host.idle afterwards
        // lets the start reach the shadow.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();

        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(DeactivatedAppsHelpActivity.class.getName(), help.getComponent().getClassName());
        DeactivatedAppsHelpActivity page = Robolectric.buildActivity(DeactivatedAppsHelpActivity.class, help).setup().get();
        // find returns the first TextView in depth-first order, so the help text must be the first
        // text view in the page's layout.
        assertEquals(app.getString(R.string.deactivated_apps_help_text), find(page.findViewById(android.R.id.content)));
    }

    /**
     * A TextView returns its text at once; a ViewGroup returns the first non-null result among its
     * children in index order; any other view, or a group without text views, gives null. For a
     * layout holding an ImageView and then a TextView "help", the ImageView yields null and "help"
     * is returned.
     */
    private static String find(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = find(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
