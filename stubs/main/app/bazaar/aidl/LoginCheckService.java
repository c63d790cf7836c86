/*
 * Stand-in for Cafe Bazaar's login-check service interface (AIDL; Bazaar can't be had here). Called
 * members only: Stub.asInterface and isLoggedIn. A test can bind a Stub subclass of its own
 * (in-process); any other binder, or none, gives null.
 */
package app.bazaar.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface LoginCheckService extends IInterface {

    boolean isLoggedIn() throws RemoteException;

    abstract class Stub extends Binder implements LoginCheckService {
        private static final String DESCRIPTOR = "app.bazaar.aidl.LoginCheckService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LoginCheckService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof LoginCheckService ? (LoginCheckService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
