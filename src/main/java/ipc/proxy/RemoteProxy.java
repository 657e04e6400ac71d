/*
 * Base for Binder client proxies that keeps the remote IBinder and interface descriptor. A caller
 * takes a parcel from newRequestParcel, which writes the descriptor as interface token, and writes
 * its arguments. It then sends the parcel by transaction code: transact or transactAndRead return
 * the reply, and transactOneway discards it. Each send method recycles the request parcel, so
 * callers must not reuse it.
 */
package ipc.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int kind;

    public RemoteProxy(IBinder remote, String descriptor, int kind) {
        this.kind = kind;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        // Every kind returns the same binder.
        switch (kind) {
            case 0:
                return remote;
            default:
                return remote;
        }
    }

    /**
     * The caller owns and must recycle the returned reply. readException rethrows an exception the
     * remote side wrote, and on a runtime exception the reply is recycled here before rethrowing.
     */
    public Parcel transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    public final Parcel newRequestParcel() {
        switch (kind) {
            case 0:
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(descriptor);
                return data;
            default:
                Parcel data1 = Parcel.obtain();
                data1.writeInterfaceToken(descriptor);
                return data1;
        }
    }


    public Parcel transactAndRead(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * The reply is checked for a remote exception and then recycled here. Any Throwable, including
     * RemoteException, is rethrown unchecked through sneakyThrow.
     */
    public void transactOneway(Parcel data, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);  /* rethrow without declaring checked exceptions */
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable x) throws T {
        throw (T) x;
    }

}
