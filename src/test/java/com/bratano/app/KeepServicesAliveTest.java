/*
 * Checks that a boot-completed broadcast makes the app start its coordinator service and then its
 * cast service.
 */
package com.bratano.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bratano.app.serversync.CoordinatorService;
import com.bratano.app.service.AppCastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J2: a boot broadcast reaches the manifest's ServiceStarter, which starts both services again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class KeepServicesAliveTest {
    @Test
    public void bootStartsBothServices() throws Exception {
        Application app = Host.start();
        // Drains the starts made while the app was created, so the queue checked below holds only
        // what the broadcast caused.
        Host.serve(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();

        // The order is checked: the first queued start must be CoordinatorService and the second
        // AppCastService.
        assertEquals(CoordinatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AppCastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
