package com.bratano.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratano.app.deathstar.MainActivity;
import com.bratano.standin.SyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Starts the app as its host does: Robolectric creates the Application from the manifest, the
 * services it starts run, the launcher activity starts, and each activity it hands on to starts in
 * turn; then prints what the screen shows. The stand-in sync server runs on loopback and the server
 * setting points at it; the ROM's hidden services are stand-ins; a few apps are installed.
 * Run: mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class Start {
    @Test
    public void start() throws Exception {
        SyncServer server = new SyncServer();
        // start returns the URL the server listens on, and it is set before Host.start creates the
        // Application.
        System.setProperty("bratano.server.url", server.start());
        try {
            Application app = Host.start();
            Host.install(app, "com.example.notes", "Notes");
            Host.install(app, "com.example.chess", "Chess");
            Host.install(app, "com.example.weather", "Weather");
            Host.serve(app);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.serve(app);
            Intent next;
            // Stops at the first activity that is not finishing, or when no further start is
            // queued. An activity that finishes after starting another is replaced by that one.
            while ((next = shadowOf(app).getNextStartedActivity()) != null && activity.isFinishing()) {
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                Host.serve(app);
            }
            System.out.println("Services: " + Host.services());
            System.out.println("Screen: " + activity.getClass().getName());
            dump(activity.getWindow().getDecorView(), "");
        } finally {
            // Stops the server even when the run throws.
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent, because the class is loaded by the name in its component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void dump(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextView and its subclasses, such as buttons, show their text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
