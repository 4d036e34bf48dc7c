// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the binder interface of the core app's client service
 * (com.zenralia.ambient.core.AmbientClientService), in the form AIDL gives it: the service's
 * binder gets a proxy.
 */
public abstract class AmbientClientServiceStub {
    private static final String DESCRIPTOR = "com.zenralia.ambient.IAmbientClientService";
    static final int TRANSACTION_createClientToken = IBinder.FIRST_CALL_TRANSACTION;

    public static AmbientClientServiceStub asInterface(IBinder binder) {
        return new Proxy(binder);
    }

    public abstract IBinder createClientToken(int sdkVersion, String packageName, String[] apiNames,
            IBinder clientToken) throws RemoteException;

    private static final class Proxy extends AmbientClientServiceStub {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder createClientToken(int sdkVersion, String packageName, String[] apiNames,
                IBinder clientToken) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(sdkVersion);
                data.writeString(packageName);
                data.writeStringArray(apiNames);
                data.writeStrongBinder(clientToken);
                remote.transact(TRANSACTION_createClientToken, data, reply, 0);
                reply.readException();
                return reply.readStrongBinder();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
