package com.bratano.app.apis;

import android.app.IProcessObserver;

import com.bratano.app.service.ServiceBroadcasts;

/**
 * The system calls this on a binder thread; only foreground-activity changes are forwarded, as
 * broadcasts.
 */
class ForegroundProcessObserver extends IProcessObserver.Stub {
    final NextbitManager outer;

    ForegroundProcessObserver(NextbitManager nextbitManager) {
        this.outer = nextbitManager;
    }

    // Only application uids are reported.
    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        // 10000 to 19999 inclusive is the app uid range for user 0; app uids of other users, such
        // as 1010050, fall outside and are dropped.
        if (uid >= 10000 && uid <= 19999) {
            ServiceBroadcasts.sendProcessObserverChange(this.outer.context.getApplicationContext(), pid, uid, foregroundActivities);
        }
    }

    /**
     * Left empty; process start, state, importance, foreground-service and death changes are not
     * forwarded. onProcessStateChanged and onImportanceChanged are from older releases' interface.
     */
    public void onProcessStateChanged(int pid, int uid, int procState) {
    }

    public void onImportanceChanged(int pid, int uid, int importance) {
    }

    @Override
    public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }

    @Override
    public void onProcessDied(int pid, int uid) {
    }
}
