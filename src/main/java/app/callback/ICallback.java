/*
 * Defines a one-way binder callback that carries a result code and an optional Bundle. asInterface
 * returns the Stub itself when the binder is in this process, so the call is a plain method call;
 * otherwise it wraps the binder in Proxy. Proxy.onResult writes the interface token, the code, a
 * 0/1 presence flag and then the Bundle into a Parcel. Stub.onTransact reads them back in that
 * same order before calling the implementation's onResult. The transaction is sent with
 * FLAG_ONEWAY, so there is no reply and a remote caller does not wait for the result to be
 * handled.
 */
package app.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface CallbackParcel carries, written as aidl would generate it for
 * {@code oneway interface ICallback { void onResult(int resultCode, in Bundle resultData); }}.
 */
public interface ICallback extends IInterface {

    void onResult(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "app.callback.ICallback";
        /**
         * Both sides must agree on this code; any other code falls through to Binder's default
         * handling in onTransact.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when the binder lives in this process, else a proxy that transacts.
         */
        public static ICallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallback) {
                return (ICallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                // Rejects a parcel whose leading token is not this DESCRIPTOR, so a transaction
                // meant for another interface with the same code is not misread.
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                // The flag that Proxy writes tells whether a Bundle follows; 0 means there is none
                // and null is passed on.
                Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onResult(resultCode, resultData);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The reply parcel is null because FLAG_ONEWAY sends no reply; transact
                    // returns without waiting for the other side.
                    remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when writing or
                    // transact throws.
                    data.recycle();
                }
            }
        }
    }
}
