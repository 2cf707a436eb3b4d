/*
 * Client-side base for calls over an Android Binder. A subclass builds a request with
 * createRequestParcel, which writes the interface descriptor first, fills in its arguments, then
 * sends it with transactAndRead for a two-way call or transactOneway for a call with no reply.
 * Both send methods recycle the request parcel in a finally block, so the caller must not touch
 * that parcel after sending.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(final IBinder binder, final String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel createRequestParcel() {
        final Parcel data = Parcel.obtain();
        // The token has to lead the parcel, because the receiving stub reads it first through
        // enforceInterface and rejects a mismatch.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    protected final void transactAndRead(final int transactionCode,
                                         Parcel parcel) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            this.binder.transact(transactionCode, parcel, response, 0);
            // readException rethrows an exception that the remote side wrote into the reply; the
            // finally block still recycles both parcels when that happens.
            response.readException();
        } finally {
            parcel.recycle();
            response.recycle();
        }
    }

    protected final void transactOneway(final int transactionCode, final Parcel parcel) {
        try {
            try {
                // A oneway call passes no reply parcel. A RemoteException escapes unchecked.
                this.binder.transact(transactionCode, parcel, null, IBinder.FLAG_ONEWAY);
            } finally {
                parcel.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
