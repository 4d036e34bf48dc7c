// Stand-in for the process observer registration of the ROM's hidden activity manager
// (ActivityManagerNative.getDefault().registerProcessObserver): keeps the observers and tells them
// when an app's activities come to or leave the foreground.
package com.bratano.standin;

import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessObserverService implements RomServices.ProcessObservers {
    public final List<IProcessObserver> observers = new CopyOnWriteArrayList<>();

    /** The activity manager: this plus the host's own one. */
    public IActivityManager asInterface(Object hostActivityManager) {
        return RomServices.proxy(IActivityManager.class, this, hostActivityManager);
    }

    @Override
    public void registerProcessObserver(IProcessObserver observer) {
        // Adds the observer with no permission check, unlike the platform's activity manager,
        // which requires SET_ACTIVITY_WATCHER from the caller.
        observers.add(observer);
    }

    @Override
    public void unregisterProcessObserver(IProcessObserver observer) {
        observers.remove(observer);
    }

    /** What the system does when the process's activities come to or leave the foreground. */
    public void foregroundActivitiesChanged(int pid, int uid, boolean foreground) throws RemoteException {
        for (IProcessObserver observer : observers) {
            observer.onForegroundActivitiesChanged(pid, uid, foreground);
        }
    }
}
