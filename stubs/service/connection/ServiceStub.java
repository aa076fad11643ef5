// Stand-in for the AIDL stub of the service Google Play Core binds to (obfuscated and not
// served); ServiceConnectedTask turns the binder into the service interface with it.
package service.connection;

import android.os.IBinder;
import android.os.IInterface;

final class ServiceStub {
    private ServiceStub() {
    }

    static IInterface asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        return () -> binder;
    }
}
