/*
 * Client-side base for a Binder interface. newRequestParcel obtains a parcel headed by the
 * interface token; the caller writes its arguments; transactChecked sends the parcel to the remote
 * binder and rethrows any exception written into the reply. transactChecked recycles the request
 * parcel, so it must not be used after the call.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel p = Parcel.obtain();
        // The token must match the descriptor that the receiving side enforces, or the call is
        // rejected there.
        p.writeInterfaceToken(descriptor);
        return p;
    }

    /**
     * 同步方法调用
     *
     * @param parcel to transact
     * @throws RemoteException failure during remote transaction
     */
    protected final void transactChecked(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            // Flags 0 make this a two-way call that waits for the reply; the reply is read only
            // for an exception, so no return values come back.
            binder.transact(code, parcel, reply, 0);
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }
}
