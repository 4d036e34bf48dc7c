package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.tutorial.TutorialActivity;
import com.bratano.app.sync.AccountSyncState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

/** J5: the main dashboard opens on the tab its intent names, or sends a locked user to the tutorial. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {

    // TEMP until Host is public
    static Application host() throws Exception {
        java.lang.reflect.Method m = Class.forName("com.bratano.app.Host").getDeclaredMethod("start");
        m.setAccessible(true);
        return (Application) m.invoke(null);
    }

    @Test
    public void unlockedUserSeesTheTabTheIntentNames() throws Exception {
        Application app = host();
        UserDetailsStore store = new UserDetailsStore(app);
        store.setAccount("user@example.com", "com.google");
        store.setAccountState(AccountSyncState.ACCOUNT_UNLOCKED);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.bratano.app.OPEN_DEVICES")).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void lockedUserIsSentToTheTutorial() throws Exception {
        Application app = host();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
