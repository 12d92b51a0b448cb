/*
 * Server-side base for a Binder interface that registers itself under a descriptor. onTransact
 * passes system transaction codes to Binder first and checks the interface token on application
 * codes. Anything not yet handled then goes to handleTransaction.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean handled = false;

        // Codes above LAST_CALL_TRANSACTION are system transactions, such as interface queries,
        // which Binder's own onTransact can answer.
        if (code > LAST_CALL_TRANSACTION)
            handled = super.onTransact(code, data, reply, flags);
        else {
            // enforceInterface throws SecurityException when the caller's token differs from this
            // stub's descriptor, so such a call never reaches handleTransaction.
            data.enforceInterface(getInterfaceDescriptor());
        }

        if (handled == false) {
            handled = handleTransaction(code, data, reply, flags);
        }

        return (handled == true) ? true : false;
    }

    // 正常处理流程开始函数
    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // The base version throws for any code that reaches it, so handling calls requires
        // overriding this method.
        throw new NullPointerException();
    }
}
