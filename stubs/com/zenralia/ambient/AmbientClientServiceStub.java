// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the core app's client service (com.zenralia.ambient.core.AmbientClientService),
 * in the form AIDL gives it: a local object is returned as it is, a remote binder gets a proxy.
 */
public abstract class AmbientClientServiceStub extends Binder implements IInterface {
    private static final String DESCRIPTOR = "com.zenralia.ambient.IAmbientClientService";
    static final int TRANSACTION_createClientToken = IBinder.FIRST_CALL_TRANSACTION;

    public AmbientClientServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static AmbientClientServiceStub asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof AmbientClientServiceStub) {
            return (AmbientClientServiceStub) local;
        }
        return new Proxy(binder);
    }

    public abstract IBinder createClientToken(int sdkVersion, String packageName, String[] apiNames,
            IBinder clientToken) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_createClientToken) {
            data.enforceInterface(DESCRIPTOR);
            IBinder result = createClientToken(data.readInt(), data.readString(),
                    data.createStringArray(), data.readStrongBinder());
            reply.writeNoException();
            reply.writeStrongBinder(result);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static final class Proxy extends AmbientClientServiceStub {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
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
