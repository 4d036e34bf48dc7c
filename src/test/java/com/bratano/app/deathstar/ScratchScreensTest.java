package com.bratano.app.deathstar;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.sync.AccountSyncState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ScratchScreensTest {
    static Application host() throws Exception {
        java.lang.reflect.Method m = Class.forName("com.bratano.app.Host").getDeclaredMethod("start");
        m.setAccessible(true);
        return (Application) m.invoke(null);
    }
    @Test
    public void dumpIt() throws Exception {
        Application app = host();
        UserDetailsStore store = new UserDetailsStore(app);
        store.setAccount("user@example.com", "com.google");
        store.setAccountState(AccountSyncState.ACCOUNT_UNLOCKED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent("com.bratano.app.OPEN_APPS")).setup().get();
        for (int i = 0; i < 20; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        dump(activity.getWindow().getDecorView(), "");
    }
    private static void dump(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " vis=" + view.getVisibility() + " id=" + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
