/*
 * Packs ten unrelated jobs into one Runnable: each constructor records a kind code from 0 to 9 and
 * two objects in target and payload, and run() switches on kind and casts those objects back to
 * the types that constructor took. The jobs include handing a byte array and Context to two calls,
 * building a conditional property from a Bundle, wiring up upload components, and completing tasks
 * from a continuation, a failure listener or a Callable. A constructor and its case must agree on
 * the kind and on which field holds which argument, or run() throws ClassCastException.
 */
package app.dispatch;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.af.i_2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzav;
import com.google.android.gms.measurement.internal.zzeo;
import com.google.android.gms.measurement.internal.zzfq;
import com.google.android.gms.measurement.internal.zzha;
import com.google.android.gms.measurement.internal.zzin;
import com.google.android.gms.measurement.internal.zzka;
import com.google.android.gms.measurement.internal.zzkd;
import com.google.android.gms.measurement.internal.zzku;
import com.google.android.gms.measurement.internal.zzli;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zzll;
import com.google.android.gms.measurement.internal.zzp;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import i4.EventStore;
import i4.UploadHandler;
import i4.UploadQueue;
import i4.UploadScheduler;

import java.util.concurrent.Callable;

public final class DispatchRunnable implements Runnable {
    /** Selects which of the branches in {@link #run()} this instance executes. */
    public final int kind;
    /**
     * Usually holds the first constructor argument; kinds 1 and 9 store their first argument in
     * payload and their second here instead.
     */
    public Object target;
    public Object payload;

    public DispatchRunnable(AppMeasurementDynamiteService appMeasurementDynamiteService, zzcf zzcfVar) {
        this.kind = 6;
        this.target = appMeasurementDynamiteService;
        this.payload = zzcfVar;
    }

    public DispatchRunnable(l4.ContinuationCompletion completion, Task task) {
        this.kind = 7;
        this.target = completion;
        this.payload = task;
    }

    public DispatchRunnable(com.google.android.gms.tasks.f_2 failureCompletion, Task task) {
        this.kind = 8;
        this.target = failureCompletion;
        this.payload = task;
    }

    public DispatchRunnable(zzli zzliVar, zzlj zzljVar) {
        this.kind = 5;
        this.target = zzliVar;
        this.payload = zzljVar;
    }

    /**
     * Kind 9 reaches the default branch of run(), which reads the Callable from target and the
     * result task from payload.
     */
    public DispatchRunnable(com.google.android.gms.tasks.i_2 resultTask, Callable callable) {
        this.kind = 9;
        this.payload = resultTask;
        this.target = callable;
    }

    public DispatchRunnable(zzin zzinVar, Bundle bundle) {
        this.kind = 3;
        this.target = zzinVar;
        this.payload = bundle;
    }

    public DispatchRunnable(zzka zzkaVar, zzeo zzeoVar) {
        this.kind = 4;
        this.target = zzkaVar;
        this.payload = zzeoVar;
    }

    public DispatchRunnable(Context context, byte[] bArr) {
        this.kind = 0;
        this.target = context;
        this.payload = bArr;
    }

    /**
     * Arguments are stored crosswise, with the action in payload and the Context in target, to
     * match the casts in case 1.
     */
    public DispatchRunnable(cn.jiguang.c.b_2 action, Context context) {
        this.kind = 1;
        this.payload = action;
        this.target = context;
    }

    public DispatchRunnable(zzha zzhaVar, zzp zzpVar) {
        this.kind = 2;
        this.target = zzhaVar;
        this.payload = zzpVar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind is final and every constructor sets a value from 0 to 9, so default runs only for
        // kind 9.
        switch (this.kind) {
            case 0:
                // Any Throwable from either call is logged with its message and swallowed; the
                // second call is skipped if the first throws.
                try {
                    i_2.a().a((Context) target, "tcp_a22", null);
                    cn.jiguang.ai.a_2.a((Context) target, (byte[]) this.payload);
                } catch (Throwable t) {
                    cn.jiguang.ag.a_2.g("TcpRecvAction", "TcpRecvAction failed:" + t.getMessage());
                }
                return;
            case 1:
                // Failures here are discarded without logging, so run() returns normally whatever
                // happens.
                try {
                    cn.jiguang.c.b_2.b((cn.jiguang.c.b_2) this.payload, (Context) target);
                } catch (Throwable ignored) {
                }
                return;
            // The two calls on field a run in order without a try, so their exceptions reach the
            // thread running this task.
            case 2:
                ((zzha) target).a.a();
                ((zzha) target).a.k((zzp) this.payload);
                return;
            case 3: {
                zzin measurement = (zzin) target;
                Bundle params = (Bundle) this.payload;
                // Both calls run before the Bundle is touched, so they take effect even if a check
                // below throws.
                measurement.zzg();
                measurement.zza();
                // A null bundle, a null or empty name or origin, or a missing value throws here
                // and escapes run(), and nothing is stored.
                Preconditions.checkNotNull(params);
                String name = params.getString("name");
                String origin = params.getString("origin");
                Preconditions.checkNotEmpty(name);
                Preconditions.checkNotEmpty(origin);
                Preconditions.checkNotNull(params.get("value"));
                // When this check is false, only a message is logged and no property is stored.
                if (!measurement.zzs.zzJ()) {
                    measurement.zzs.zzaz().zzj().zza("Conditional property not set since app measurement is disabled");
                } else {
                    // Bundle.getLong yields 0 when a key is absent, so a missing
                    // triggered_timestamp becomes 0.
                    zzll property = new zzll(name, params.getLong("triggered_timestamp"), params.get("value"), origin);
                    zzav triggeredEvent;
                    zzav timedOutEvent;
                    zzav expiredEvent;
                    // All three events share app_id and origin; if any one throws
                    // IllegalArgumentException, the whole property is dropped with nothing logged,
                    // because the later steps are skipped.
                    try {
                        triggeredEvent = measurement.zzs.zzv()
                                .S(params.getString("app_id"), params.getString("triggered_event_name"),
                                params.getBundle("triggered_event_params"), origin, 0L, true, true);
                        timedOutEvent = measurement.zzs.zzv()
                                .S(params.getString("app_id"), params.getString("timed_out_event_name"),
                                params.getBundle("timed_out_event_params"), origin, 0L, true, true);
                        expiredEvent = measurement.zzs.zzv()
                                .S(params.getString("app_id"), params.getString("expired_event_name"),
                                params.getBundle("expired_event_params"), origin, 0L, true, true);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    // Events are matched by position: the timed-out event follows
                    // trigger_event_name, the triggered event follows trigger_timeout, and the
                    // expired event follows time_to_live. Swapping them puts events in the wrong
                    // slots.
                    zzab conditionalProperty = new zzab(params.getString("app_id"), origin, property,
                            params.getLong("creation_timestamp"), false, params.getString("trigger_event_name"),
                            timedOutEvent, params.getLong("trigger_timeout"), triggeredEvent,
                            params.getLong("time_to_live"), expiredEvent);
                    // Storage happens only after all three events were built, so no partial
                    // property is saved.
                    measurement.zzs.zzt().zzE(conditionalProperty);
                }
                return;
            }
            case 4:
                // Holding the zzka monitor makes clearing a and the zzL() check one step against
                // other code locking the same object; a is cleared even when nothing else follows.
                synchronized ((zzka) target) {
                    ((zzka) target).a = false;
                    // Only when zzL() returns false is the connection logged and the zzeo passed
                    // to zzJ.
                    if (!((zzka) target).c.zzL()) {
                        ((zzka) target).c.zzs.zzaz().zzc().zza("Connected to remote service");
                        ((zzka) target).c.zzJ((zzeo) this.payload);
                    }
                    return;
                }
            case 5: {
                zzli service = (zzli) target;
                zzlj config = (zzlj) this.payload;
                // This check runs first, before any component is created or assigned.
                service.zzaA().zzg();
                service.k = new zzfq(service);
                // Each component is created, has zzX() called, and only then is stored in its
                // field, so a field never holds one whose zzX() threw.
                EventStore eventStore = new EventStore(service);
                eventStore.zzX();
                service.c = eventStore;
                // A null service.a throws here, before the remaining components exist and before m
                // is set.
                service.zzg().b = Preconditions.checkNotNull(service.a);
                zzkd zzkdComponent = new zzkd(service);
                zzkdComponent.zzX();
                service.i = zzkdComponent;
                UploadQueue uploadQueue = new UploadQueue(service);
                uploadQueue.zzX();
                service.f = uploadQueue;
                UploadScheduler uploadScheduler = new UploadScheduler(service);
                uploadScheduler.zzX();
                service.h = uploadScheduler;
                zzku zzkuComponent = new zzku(service);
                zzkuComponent.zzX();
                service.e = zzkuComponent;
                service.d = new UploadHandler(service);
                // Unequal q and r are only logged; setup still continues, so m becomes true and
                // zzR() runs either way.
                if (service.q != service.r) {
                    service.zzaz().zzd().zzc("Not all upload components initialized", service.q, service.r);
                }
                service.m = true;
                ((zzli) target).zzR();
                return;
            }
            // Passes the zzcf, together with the current zzI() value of the service's field a, to
            // zzP.
            case 6:
                ((AppMeasurementDynamiteService) target).a.zzv()
                        .zzP((zzcf) this.payload, ((AppMeasurementDynamiteService) target).a.zzI());
                return;
            case 7:
                // A canceled antecedent completes the continuation task through c() without
                // calling the continuation.
                if (((Task) this.payload).isCanceled()) {
                    ((l4.ContinuationCompletion) target).continuationTask.c();
                } else {
                    Object result;
                    // RuntimeExecutionException must be caught before its superclass Exception, or
                    // Java rejects the code. Its cause is unwrapped when it is an Exception;
                    // otherwise the wrapper itself goes to a. Throwables that are not Exceptions
                    // escape run().
                    try {
                        result = ((Continuation) ((l4.ContinuationCompletion) target).continuation).then((Task) this.payload);
                    } catch (RuntimeExecutionException e) {
                        if (e.getCause() instanceof Exception) {
                            ((l4.ContinuationCompletion) target).continuationTask.a((Exception) e.getCause());
                            return;
                        }
                        ((l4.ContinuationCompletion) target).continuationTask.a(e);
                        return;
                    } catch (Exception e) {
                        ((l4.ContinuationCompletion) target).continuationTask.a(e);
                        return;
                    }
                    ((l4.ContinuationCompletion) target).continuationTask.b(result);
                }
                return;
            case 8:
                // The lock on b guards the read of c. A null listener means nothing is reported,
                // and a task with no exception makes checkNotNull throw.
                synchronized (((com.google.android.gms.tasks.f_2) target).b) {
                    OnFailureListener listener = ((com.google.android.gms.tasks.f_2) target).c;
                    if (listener != null) {
                        listener.onFailure(Preconditions.checkNotNull(((Task) this.payload).getException()));
                    }
                    return;
                }
            default:
                // Exceptions from call() reach a directly; any other Throwable, such as an Error,
                // is wrapped in RuntimeException, so a always receives an Exception.
                try {
                    ((com.google.android.gms.tasks.i_2) this.payload).b(((Callable) target).call());
                } catch (Exception e) {
                    ((com.google.android.gms.tasks.i_2) this.payload).a(e);
                } catch (Throwable t) {
                    ((com.google.android.gms.tasks.i_2) this.payload).a(new RuntimeException(t));
                }
                return;
        }
    }
}
