/*
 * A single Runnable that carries one of eleven jobs. Each constructor sets type and stores its two
 * arguments in first and second, and run switches on type, casts them back and does that job. The
 * jobs are a UDP report, a toast, an IPC request timeout, measurement property and consent
 * updates, queuing a runnable, delivering a task completion and chaining a success continuation.
 * Constructors put their arguments into first and second in different orders, so each cast in run
 * must match the constructor that set that type.
 */
package app.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.continuation.ContinuationListener;
import app.ipc.IpcRequest;

import cn.jiguang.ad.l_2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.iid.zzaa;
import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzha;
import com.google.android.gms.measurement.internal.zzka;
import com.google.android.gms.measurement.internal.zzkb;
import com.google.android.gms.measurement.internal.zzli;
import com.google.android.gms.measurement.internal.zzp;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * A class representing a folded runnable anonymous class.
 *
 * <p>Represents a {@link Runnable} anonymous class.
 */
public final class TaskRunnable implements Runnable {

    public final Object first;
    public final Object second;
    /**
     * Selects the branch in run: values 0 to 9 have their own case, and 10 falls to the default
     * branch.
     */
    public final int type;

    /**
     * Type 0: sends connContext's report data to address over UDP.
     */
    public TaskRunnable(l_2 connContext, cn.jiguang.ad.h_2 address) {
        this.type = 0;
        this.second = connContext;
        this.first = address;
    }

    public TaskRunnable(cn.jiguang.c.b_2 target, Context context) {
        this.type = 2;
        this.second = target;
        this.first = context;
    }

    /**
     * Type 3: times out request on client if it is still pending.
     */
    public TaskRunnable(com.google.android.gms.iid.b_2 client, IpcRequest request) {
        this.type = 3;
        this.first = client;
        this.second = request;
    }

    public TaskRunnable(Context context, String message) {
        this.type = 1;
        this.first = context;
        this.second = message;
    }

    public TaskRunnable(AppMeasurementDynamiteService appMeasurementDynamiteService, zzcf message) {
        this.type = 6;
        this.second = appMeasurementDynamiteService;
        this.first = message;
    }

    public TaskRunnable(zzha handler, zzab property) {
        this.type = 4;
        this.second = handler;
        this.first = property;
    }

    public TaskRunnable(zzha handler, zzp appInfo) {
        this.type = 5;
        this.second = handler;
        this.first = appInfo;
    }

    public TaskRunnable(zzka connection, ComponentName name) {
        this.type = 7;
        this.second = connection;
        this.first = name;
    }

    /**
     * Type 8: adds runnable to manager's list p.
     */
    public TaskRunnable(zzli manager, Runnable runnable) {
        this.type = 8;
        this.first = manager;
        this.second = runnable;
    }

    public TaskRunnable(com.google.android.gms.tasks.e_2 listenerHolder, Task task) {
        this.type = 9;
        this.second = listenerHolder;
        this.first = task;
    }

    /**
     * Type 10, handled by the default branch: chains listener's success continuation onto task's
     * result.
     */
    public TaskRunnable(ContinuationListener listener, Task task) {
        this.type = 10;
        this.second = listener;
        this.first = task;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                l_2 connContext = (l_2) second;
                cn.jiguang.ad.h_2 address = (cn.jiguang.ad.h_2) first;
                DatagramSocket udpsocket = null;
                try {
                    // A new socket is opened for each run, and the finally block closes it on
                    // every path.
                    udpsocket = new DatagramSocket();

                    // The report content is read from connContext.c, and empty content ends the
                    // run without sending.
                    String content = cn.jiguang.ac.c_2.a(connContext.c, cn.jiguang.ac.b_2.l());
                    if (!TextUtils.isEmpty(content)) {
                        byte[] baData = cn.jiguang.ad.c_2.a("DG", content);
                        cn.jiguang.ag.a_2.c("SisConnContext", "sis report data(" + baData.length + ") at " + address.c + ":" + address.b);
                        // On success it stores the current elapsed time and writes a null-valued
                        // entry for the same item that was read.
                        if (l_2.c(address.c, address.b, udpsocket, baData)) {
                            cn.jiguang.ag.a_2.c("SisConnContext", "report succeed : " + content);
                            cn.jiguang.ac.c_2.a(connContext.c, cn.jiguang.ac.b_2.t().a(SystemClock.elapsedRealtime()));
                            cn.jiguang.ac.c_2.a(connContext.c, cn.jiguang.ac.b_2.l().a(null));
                        } else
                            cn.jiguang.ag.a_2.g("SisConnContext", "report failed" + content);
                    } else
                        cn.jiguang.ag.a_2.c("SisConnContext", "reportInfo is Empty, quit report");
                } catch (Throwable t) {
                    // Any failure, including socket creation, is only logged.
                    cn.jiguang.ag.a_2.g("SisConnContext", "sisReport failed, error:" + t);
                } finally {
                    try {
                        if (null != udpsocket)
                            udpsocket.close();
                    } catch (Throwable close) {
                        cn.jiguang.ag.a_2.g("SisConnContext", "sisReport ," + "close udpsocket error:" + close.getMessage());
                    }
                }
                return;
            }
            case 1:
                // Shows the message as a short toast, which requires a thread with a looper.
                Toast.makeText((Context) first, (String) second, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                // Errors from d are dropped without logging.
                try {
                    cn.jiguang.c.b_2.d((cn.jiguang.c.b_2) second, (Context) first);
                } catch (Throwable t) {
                    return;
                }
                return;
            case 3: {
                com.google.android.gms.iid.b_2 client = (com.google.android.gms.iid.b_2) first;
                int id = ((IpcRequest) second).requestId;
                // The lock on client covers both the lookup and the removal, so a request found in
                // e is removed and failed only once.
                synchronized (client) {
                    IpcRequest request = client.e.get(id);
                    // When no entry exists, the request is no longer pending and nothing happens.
                    if (request != null) {
                        Log.w("MessengerIpcClient", new StringBuilder(31).append("Timing out request: ").append(id).toString());
                        client.e.remove(id);
                        // The request fails with zzaa code 3 after removal, and client.c() then
                        // runs while the lock is still held.
                        request.fail(new zzaa(3, "Timed out waiting for response"));
                        client.c();
                    }
                }
                return;
            }
            case 4:
                ((zzha) second).a.a();
                // Whether i or l applies depends on zzc.zza() being null. Both look up the app by
                // zza through t and skip when none is found, and checkNotNull throws if zza is
                // null.
                if (((zzab) first).zzc.zza() == null) {
                    zzli manager = ((zzha) second).a;
                    zzab property = (zzab) first;
                    zzp l = manager.t(Preconditions.checkNotNull(property.zza));
                    if (l != null) manager.i(property, l);
                } else {
                    zzli manager2 = ((zzha) second).a;
                    zzab property2 = (zzab) first;
                    zzp l2 = manager2.t(Preconditions.checkNotNull(property2.zza));
                    if (l2 != null) manager2.l(property2, l2);
                }
                return;
            case 5: {
                ((zzha) second).a.a();
                zzli service = ((zzha) second).a;
                zzp appInfo = (zzp) first;
                // checkNotEmpty throws for an empty package name. The consent read from zzv is
                // then stored for the package, and k runs only when zzk against the prior settings
                // returns true.
                service.zzaA().zzg();
                service.b();
                Preconditions.checkNotEmpty(appInfo.zza);
                zzah consentSettings = zzah.zzb(appInfo.zzv);
                zzah settings = service.E(appInfo.zza);
                service.zzaz().zzj().zzc("Setting consent, package, consent", appInfo.zza, consentSettings);
                service.m(appInfo.zza, consentSettings);
                if (consentSettings.zzk(settings)) service.k(appInfo);
                return;
            }
            case 6:
                ((AppMeasurementDynamiteService) second).a.zzt()
                        .zzt((zzcf) first);
                return;
            case 7:
                zzkb.j(((zzka) second).c, (ComponentName) first);
                return;
            case 8: {
                ((zzli) first).a();
                zzli manager = (zzli) first;
                Runnable runnable = (Runnable) second;
                manager.zzaA().zzg();
                // The list is created on the first queued runnable, and o runs after each add.
                if (manager.p == null) {
                    manager.p = new ArrayList<>();
                }
                manager.p.add(runnable);
                ((zzli) first).o();
                return;
            }
            case 9:
                // c is read and called under the lock on b; a null c means nothing is delivered.
                synchronized (((com.google.android.gms.tasks.e_2) second).b) {
                    com.google.android.gms.tasks.e_2 listenerHolder = (com.google.android.gms.tasks.e_2) second;
                    if (listenerHolder.c != null) {
                        listenerHolder.c.onComplete((Task) first);
                    }
                }
                return;
            default: {
                ContinuationListener listener = (ContinuationListener) second;
                Task task;
                try {
                    // getResult throws RuntimeExecutionException when the task failed, and the
                    // Exception cause is passed on instead of the wrapper.
                    task = ((SuccessContinuation) listener.continuation).then(((Task) first).getResult());
                } catch (RuntimeExecutionException runtime) {
                    if (runtime.getCause() instanceof Exception) {
                        listener.onFailure((Exception) runtime.getCause());
                    } else {
                        listener.onFailure(runtime);
                    }
                    return;
                } catch (CancellationException cancellation) {
                    switch (listener.kind) {
                        case 1:
                            listener.resultTask.c();
                            return;
                        default:
                            listener.resultTask.c();
                            return;
                    }
                } catch (Exception exception) {
                    listener.onFailure(exception);
                    return;
                }
                // A null continuation result fails the chain with NullPointerException. Otherwise
                // listener is attached for success, failure and cancellation of the returned task,
                // running on TaskExecutors.a.
                if (task == null) {
                    listener.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    Executor executor = TaskExecutors.a;
                    task.addOnSuccessListener(executor, listener);
                    task.addOnFailureListener(executor, listener);
                    task.addOnCanceledListener(executor, listener);
                }
            }
        }
    }
}
