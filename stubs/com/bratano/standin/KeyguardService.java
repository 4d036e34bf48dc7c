// Stand-in for the ROM's SystemUI KeyguardService (IKeyguardService), which the app binds to
// dismiss the lock screen. Counts the dismiss calls.
package com.bratano.standin;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.policy.IKeyguardDismissCallback;
import com.android.internal.policy.IKeyguardService;

public final class KeyguardService {
    public volatile int dismissed;

    /** The binder that binding to the keyguard service hands over. */
    public IBinder binder() {
        Binder binder = new Binder();
        binder.attachInterface(RomServices.proxy(IKeyguardService.class, this, null), IKeyguardService.Stub.DESCRIPTOR);
        return binder;
    }

    public void dismiss(IKeyguardDismissCallback callback, CharSequence message) {
        // Only counts the call and never answers the callback, unlike the platform's keyguard
        // service, which reports success, cancellation or error through it.
        dismissed++;
    }
}
