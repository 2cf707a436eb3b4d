/*
 * Server-side base for Binder calls: the constructor registers the object under its interface
 * token, and onTransact checks each incoming request before passing it to the subclass's
 * dispatchTransaction.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(final String interfaceToken) {
        // attachInterface makes getInterfaceDescriptor return this token, which onTransact then
        // enforces on every call code.
        this.attachInterface(this, interfaceToken);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(final int code, final Parcel data,
                                    final Parcel reply, final int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions offered to Binder
        // first. Lower codes must carry the matching token, or enforceInterface throws.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatchTransaction(code, data, reply, flags);
    }

    /**
     * Returns whether the code was handled; it runs after a passed token check for call codes, or
     * after Binder declined a system code.
     */
    protected abstract boolean dispatchTransaction(final int code, final Parcel data,
                                                   final Parcel reply, final int flags);
}
