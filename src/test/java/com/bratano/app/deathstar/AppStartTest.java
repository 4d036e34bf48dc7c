/*
 * Starts the application and checks that the receivers it registered on the Robolectric shadow
 * cover four intent actions, and that the first service start it queued is CoordinatorService.
 * After Host.serve, it fetches CoordinatorService and AppCastService and checks by reflection that
 * every @Inject field declared on each is non-null.
 */
package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.bratano.app.Host;
import com.bratano.app.serversync.CoordinatorService;
import com.bratano.app.service.AppCastService;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowApplication;

/** J1: the application's start registers its receivers and starts both services, which its graph injects fully. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {
    @Test
    public void startRegistersReceiversAndStartsBothServices() throws Exception {
        Application app = Host.start();

        // Pools the actions of every registered receiver's filter into one set, so the check does
        // not depend on which receiver holds which action or on the order of registration.
        Set<String> actions = new HashSet<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            for (Iterator<String> it = wrapper.getIntentFilter().actionsIterator(); it.hasNext(); ) {
                actions.add(it.next());
            }
        }
        // The set's text is the failure message, showing what was found when an action is missing.
        assertTrue(actions.toString(), actions.contains("com.bratano.intent.LONG_PRESS")
                && actions.contains("com.bratano.intent.RECENTS_START") && actions.contains("com.bratano.intent.RECENTS_DISMISS")
                && actions.contains("android.intent.action.KEYGUARD_APPLICATION_WIDGET_LAUNCH_ACTION"));
        // peekNextStartedService reads the first queued start without removing it.
        Intent first = shadowOf(app).peekNextStartedService();
        assertEquals(CoordinatorService.class.getName(), first.getComponent().getClassName());

        Host.serve(app);
        assertInjected(Host.service(CoordinatorService.class));
        assertInjected(Host.service(AppCastService.class));
    }

    private static void assertInjected(Service service) throws IllegalAccessException {
        assertNotNull(service);
        for (Field field : service.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                assertNotNull(field.getName(), field.get(service));
            }
        }
    }
}
