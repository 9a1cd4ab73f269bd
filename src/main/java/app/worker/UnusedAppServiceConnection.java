/*
 * Service connection that, once bound, wraps the binder as the backport restrictions service and
 * asks whether permission revocation is enabled for the app, passing a callback built on this
 * connection. If that call throws RemoteException, future resolves to 0. The constructor does not
 * assign future, so it must be set before the service connects.
 */
package app.worker;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService;

public class UnusedAppServiceConnection implements ServiceConnection {
    @Nullable
    @VisibleForTesting
    public IUnusedAppRestrictionsBackportService service = null;
    @NonNull
    public ResolvableFuture<Integer> future;
    public final Context context;
    public boolean bound = false;

    public UnusedAppServiceConnection(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.service = IUnusedAppRestrictionsBackportService.Stub.asInterface(service);
        try {
            this.service.isPermissionRevocationEnabledForApp(
                    new androidx.core.content.a_2(this)
            );
        } catch (RemoteException ex) {
            future.set(
                    0
            );
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the interface is dropped when the service goes away; future and bound keep their
        // values.
        this.service = null;
    }


}
