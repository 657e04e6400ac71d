/*
 * Sends a request parcel to a remote IBinder under a given transaction code and returns the reply,
 * rethrowing any exception the remote side wrote into it.
 */
package app.binder2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class BinderProxy implements TransactionInterface, IInterface {
    public final IBinder remote;

    public BinderProxy(IBinder remote) {
        this.remote = remote;
    }

    public final Parcel transactAndRead(Parcel requestParcel, int transactionCode) throws RemoteException {
        Parcel responseParcel = Parcel.obtain();
        try {
            remote.transact(transactionCode, requestParcel, responseParcel, 0);
            responseParcel.readException();
            return responseParcel;
        } catch (RuntimeException e) {
            responseParcel.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, so the caller must not touch it after
            // this call.
            requestParcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
