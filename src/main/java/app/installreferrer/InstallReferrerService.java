/*
 * Binder interface with one remote call that sends an optional `Bundle` and returns an optional
 * `Bundle`. `asInterface` returns the local implementation when the binder lives in the same
 * process; otherwise it wraps the binder in a proxy. The proxy writes the interface token and a
 * presence flag followed by the bundle, then makes the call. It rethrows any remote exception and
 * reads the reply bundle the same way.
 */
package app.installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class InstallReferrerStub extends Binder implements InstallReferrerService {
        public static InstallReferrerService asInterface(IBinder object) {
            // A null binder yields null instead of a proxy.
            if (object == null) {
                return null;
            } else {
                IInterface i = object.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                // A same-process binder is used directly, so no parceling happens.
                return (i != null && i instanceof InstallReferrerService) ? (InstallReferrerService) i : new InstallReferrerProxy(object);
            }
        }

        private static class InstallReferrerProxy implements InstallReferrerService {
            private IBinder remote;

            InstallReferrerProxy(IBinder b) {
                this.remote = b;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                // Stays null when the reply flag is 0.
                Bundle result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    if (bundle != null) {
                        // The leading 1 or 0 tells the other side whether a bundle follows.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception reported by the remote side before any reply data is
                    // read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    }

                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
