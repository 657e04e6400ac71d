/*
 * Wraps a remote IBinder together with its interface descriptor so it can be passed as an
 * IInterface; asBinder returns that same binder.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderProxy implements IInterface {

    public final IBinder remote;
    public final String interfaceDescriptor;

    public BinderProxy(IBinder remote, String interfaceDescriptor) {
        this.remote = remote;
        this.interfaceDescriptor = interfaceDescriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
