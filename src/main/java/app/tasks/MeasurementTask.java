/*
 * Packs fourteen unrelated deferred jobs into one Runnable: each constructor records a fixed kind
 * code from 0 to 13 with an owner and an argument, and run() switches on kind, casts both back to
 * that constructor's parameter types and does that job. Kinds 0 and 1 pass report data and a
 * Context to cn.jiguang helpers, kinds 2 to 11 drive Play services sign-in and measurement
 * objects, kind 12 chains a task continuation and kind 13 hands a task result to a success
 * listener. Instances share no state; some kinds lock on the owner, the argument or a field of the
 * owner while working.
 */
package app.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.ab.k_2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.iid.zzi;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzaa;
import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzap;
import com.google.android.gms.measurement.internal.zzav;
import com.google.android.gms.measurement.internal.zzel;
import com.google.android.gms.measurement.internal.zzeo;
import com.google.android.gms.measurement.internal.zzep;
import com.google.android.gms.measurement.internal.zzer;
import com.google.android.gms.measurement.internal.zzew;
import com.google.android.gms.measurement.internal.zzgi;
import com.google.android.gms.measurement.internal.zzhl;
import com.google.android.gms.measurement.internal.zzin;
import com.google.android.gms.measurement.internal.zziu;
import com.google.android.gms.measurement.internal.zzka;
import com.google.android.gms.measurement.internal.zzkb;
import com.google.android.gms.measurement.internal.zzll;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.signin.internal.zak;
import com.google.android.gms.signin.zae;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import continuation.ContinuationListener;
import iid.ServiceRequest;
import interceptor.EventInterceptorProxy;
import measurement.ScheduledTask;
import measurement.ServiceSupport;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

public final class MeasurementTask implements Runnable {
   /**
    * Set only by the constructor and read only by run(); the fourteen constructors each use a
    * distinct value, and 13 is served by the default branch.
    */
   public final int kind;
   /**
    * Cast in run() to the second parameter type of the constructor that set kind; for kinds 0 and
    * 1 it is the data and owner is the Context.
    */
   public final Object arg;
   public final Object owner;

   public MeasurementTask(ScheduledTask timeSource, ServiceSupport serviceSupport) {
      this.kind = 4;
      this.owner = timeSource;
      this.arg = serviceSupport;
   }

   public MeasurementTask(zzi instanceIDService, ServiceRequest serviceRequest) {
      this.kind = 3;
        this.owner = instanceIDService;
        this.arg = serviceRequest;
   }

   public MeasurementTask(zzin serviceSupport, Boolean initialized) {
      this.kind = 8;
      this.owner = serviceSupport;
      this.arg = initialized;
   }

   public MeasurementTask(zzka connection, zzeo remote) {
      this.kind = 10;
      this.owner = connection;
      this.arg = remote;
   }

   public MeasurementTask(zzgi serviceSupport, zzhl parameters) {
      this.kind = 5;
      this.owner = serviceSupport;
      this.arg = parameters;
   }

   public MeasurementTask(zzin serviceSupport, Bundle params) {
      this.kind = 6;
      this.owner = serviceSupport;
      this.arg = params;
   }

   public MeasurementTask(zzkb screenManager, zziu view) {
      this.kind = 9;
      this.owner = screenManager;
      this.arg = view;
   }

   public MeasurementTask(zzin serviceSupport, AtomicReference value) {
      this.kind = 7;
      this.owner = serviceSupport;
      this.arg = value;
   }

   public MeasurementTask(cn.jiguang.c.b_2 reportItems, Context context) {
      this.kind = 1;
      this.arg = reportItems;
      this.owner = context;
   }

   /**
    * Any object can be data here, but an argument statically typed as b_2 binds to the kind 1
    * constructor instead, since Java picks the most specific overload.
    */
   public MeasurementTask(Object data, Context context) {
      this.kind = 0;
      this.arg = data;
      this.owner = context;
   }

   public MeasurementTask(zact signInCoordinator, zak response) {
      this.kind = 2;
      this.owner = signInCoordinator;
      this.arg = response;
   }

   public MeasurementTask(AppMeasurementDynamiteService dynamiteService, EventInterceptorProxy eventInterceptor) {
      this.kind = 11;
      this.owner = dynamiteService;
      this.arg = eventInterceptor;
   }

   public MeasurementTask(ContinuationListener task, Task antecedent) {
      this.kind = 12;
      this.owner = task;
      this.arg = antecedent;
   }

   public MeasurementTask(com.google.android.gms.tasks.g_2 successCallback, Task task) {
      this.kind = 13;
      this.owner = successCallback;
      this.arg = task;
   }

   /**
    * Only cases 0 and 1 catch every Throwable; elsewhere unchecked exceptions from the casts or
    * calls leave run().
    */
   @Override
   public final void run() {
      switch(this.kind) {
      // A null result from k_2.d is only logged; otherwise the array, the Context and k_2.h of the
      // array go to k_2.e.
      case 0:
         JSONArray jsonArray;
         try {
            jsonArray = k_2.d(this.arg);
            if (jsonArray != null) {
               k_2.e((Context)this.owner, jsonArray, k_2.h(jsonArray));
            } else {
               cn.jiguang.aa.d_2.b("ReportUtils", "data" + this.arg + " is empty");
            }
         } catch (Throwable ignored) {
         }
         break;
      case 1:
         try {
            cn.jiguang.c.b_2.d((cn.jiguang.c.b_2)this.arg, (Context)this.owner);
         } catch (Throwable ignored) {
         }
         break;
      // Completes a sign-in response: a failed connection or a failed account resolve is reported
      // through g.zae, a full success through g.zaf with the resolved value and d, and f is
      // disconnected on every path that returns normally.
      case 2:
         zact coordinator = (zact)this.owner;
         zak signInResponse = (zak)this.arg;
         Api.AbstractClientBuilder<? extends zae, SignInOptions> clientBuilder = zact.h;
         ConnectionResult connectionResult = signInResponse.zaa();
         if (connectionResult.isSuccess()) {
            // checkNotNull throws when the response has no zav, and nothing here catches it, so
            // the disconnect below is then skipped.
            zav resolveResponse = Preconditions.checkNotNull(signInResponse.zab());
            ConnectionResult resolveResult = resolveResponse.zaa();
            if (!resolveResult.isSuccess()) {
               String resolveText = String.valueOf(resolveResult);
               // Created only to attach a stack trace to the log entry; it is never thrown.
               Exception trace = new Exception();
               Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(resolveText), trace);
               coordinator.g.zae(resolveResult);
               coordinator.f.disconnect();
               // Breaking here skips the shared disconnect at the end, so f.disconnect() still
               // runs once on this path.
               break;
            }

            coordinator.g.zaf(resolveResponse.zab(), coordinator.d);
         } else {
            coordinator.g.zae(connectionResult);
         }

         coordinator.f.disconnect();
         break;
      // finish() is called only after handleIntent returns; if handleIntent throws, the request is
      // never finished.
      case 3:
         Log.isLoggable("EnhancedIntentService", 3);
         ((zzi)this.owner).a.handleIntent(((ServiceRequest)this.arg).intent);
         ((ServiceRequest)this.arg).finish();
         break;
      // zzax() always runs first. When zzaa.zza() is true the task re-posts itself through zzp and
      // does nothing else now; otherwise scheduledAt is read and cleared before execute(), so e.g.
      // 1500 triggers one execute() and a later run sees 0 and skips it.
      case 4:
         ((ServiceSupport)this.arg).zzax();
         if (zzaa.zza()) {
            ((ServiceSupport)this.arg).zzaA().zzp(this);
         } else {
            boolean isInitialized = ((ScheduledTask)this.owner).scheduledAt != 0L;
            ((ScheduledTask)this.owner).scheduledAt = 0L;
            if (isInitialized) {
               ((ScheduledTask)this.owner).execute();
            }
         }
         break;
      // Builds the measurement components, logs startup hints, then marks the instance ready and
      // passes params.g to zzH; zzg() on zzaA() is called before anything else.
      case 5:
         zzgi measurement = (zzgi)this.owner;
         zzhl params = (zzhl)this.arg;
         measurement.zzaA().zzg();
         measurement.g.zzs.zzax();
         zzap environment = new zzap(measurement);
         environment.zzv();
         measurement.v = environment;
         // Each component is built, gets zzv or zzb, and only then is stored on measurement, in
         // the order v, w, t, u.
         zzep appMetadata = new zzep(measurement, params.f);
         appMetadata.zzb();
         measurement.w = appMetadata;
         zzer localDatabase = new zzer(measurement);
         localDatabase.zzb();
         measurement.t = localDatabase;
         zzkb serviceClient = new zzkb(measurement);
         serviceClient.zzb();
         measurement.u = serviceClient;
         measurement.l.zzw();
         measurement.h.zzw();
         // Must follow the assignment of w above, so zzc acts on the newly built appMetadata.
         measurement.w.zzc();
         zzew infoLog = measurement.zzaz().zzi();
         measurement.g.zzh();
         infoLog.zzb("App measurement initialized, version", 61000L);
         measurement.zzaz().zzi().zza("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
         String appId = appMetadata.zzl();
         // The debug hints appear only when field b is empty; zzv().v(appId) decides whether the
         // enabled notice or the setup command is logged.
         if (TextUtils.isEmpty(measurement.b)) {
            if (measurement.zzv().v(appId)) {
               measurement.zzaz().zzi().zza("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
            } else {
               measurement.zzaz().zzi().zza("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + appId);
            }
         }

         measurement.zzaz().zzc().zza("Debug-level message logging enabled");
         // A mismatch between C and D's current value is logged with both values, but
         // initialization still completes.
         if (measurement.C != measurement.D.get()) {
            measurement.zzaz().zzd().zzc("Not all components initialized", measurement.C, measurement.D.get());
         }

         // x becomes true only after every step above has returned without throwing.
         measurement.x = true;
         ((zzgi)this.owner).zzH(((zzhl)this.arg).g);
         break;
      // Clears a conditional property: zzg() and zza() run first, and when zzJ() is false only a
      // notice is logged and nothing is cleared.
      case 6:
         zzin frontend = (zzin)this.owner;
         Bundle bundle = (Bundle)this.arg;
         frontend.zzg();
         frontend.zza();
         Preconditions.checkNotNull(bundle);
         // Throws for a null bundle or a missing or empty name, before the enabled check is
         // reached.
         String propertyName = Preconditions.checkNotEmpty(bundle.getString("name"));
         if (!frontend.zzs.zzJ()) {
            frontend.zzs.zzaz().zzj().zza("Conditional property not cleared since app measurement is disabled");
         } else {
            zzll property = new zzll(propertyName, 0L, null, "");
            zzav expiredEvent;
            // If S rejects the expired-event values with IllegalArgumentException, the case ends
            // quietly and zzE is never called.
            try {
               expiredEvent = frontend.zzs.zzv().S(bundle.getString("app_id"), bundle.getString("expired_event_name"), bundle.getBundle("expired_event_params"), "", bundle.getLong("creation_timestamp"), true, true);
            } catch (IllegalArgumentException ignored) {
               break;
            }

            // Bundle.getLong returns 0 for an absent key, so a missing trigger_timeout or
            // time_to_live is passed on as 0.
            long triggerTimeout = bundle.getLong("trigger_timeout");
            long timeToLive = bundle.getLong("time_to_live");
            zzab conditionalProperty = new zzab(bundle.getString("app_id"), "", property, bundle.getLong("creation_timestamp"), bundle.getBoolean("active"), bundle.getString("trigger_event_name"), null, triggerTimeout, null, timeToLive, expiredEvent);
            frontend.zzs.zzt().zzE(conditionalProperty);
         }
         break;
      // Fills the AtomicReference while holding its monitor, which notify() requires; the finally
      // block wakes a waiter even when computing the value throws.
      case 7:
         synchronized((AtomicReference)this.arg) {
            try {
               ((AtomicReference)this.arg).set(((zzin)this.owner).zzs.zzf().zzi(((zzin)this.owner).zzs.zzh().zzl(), zzel.zzL));
            } finally {
               ((AtomicReference)this.arg).notify();
            }
         }
         break;
      case 8:
         ((zzin)this.owner).h((Boolean)this.arg, true);
         break;
      // With no service, only a failure is logged; a null arg sends 0 and two nulls, otherwise the
      // screen's zzc, zza and zzb, always with the package name.
      case 9:
         zzkb screenManager = (zzkb)this.owner;
         zzeo service = screenManager.c;
         if (service == null) {
            screenManager.zzs.zzaz().zzd().zza("Failed to send current screen to service");
         } else {
            // f() runs only after zzq returns; a RemoteException is logged and f() is skipped.
            try {
               if (this.arg == null) {
                  service.zzq(0L, null, null, screenManager.zzs.zzav().getPackageName());
               } else {
                  zziu screen = (zziu)this.arg;
                  service.zzq(screen.zzc, screen.zza, screen.zzb, screenManager.zzs.zzav().getPackageName());
               }

               ((zzkb)this.owner).f();
            } catch (RemoteException e) {
               ((zzkb)this.owner).zzs.zzaz().zzd().zzb("Failed to send current screen to the service", e);
            }
         }
         break;
      // Under the connection's lock, a is reset every time, but the remote reaches zzJ only while
      // c.zzL() is false.
      case 10:
         synchronized((zzka)this.owner) {
            ((zzka)this.owner).a = false;
            if (!((zzka)this.owner).c.zzL()) {
               ((zzka)this.owner).c.zzs.zzaz().zzj().zza("Connected to service");
               ((zzka)this.owner).c.zzJ((zzeo)this.arg);
            }
         }
         break;
      // Passes the interceptor to zzV on the object reached through the service's a.zzq().
      case 11:
         ((AppMeasurementDynamiteService)this.owner).a.zzq().zzV((EventInterceptorProxy)this.arg);
         break;
      // Runs the continuation on the antecedent; any exception from then() fails result directly,
      // and an Error thrown there is not caught.
      case 12:
         Task nextTask;
         try {
            nextTask = (Task)((Continuation)((ContinuationListener)this.owner).continuation).then((Task)this.arg);
         } catch (RuntimeExecutionException e) {
            // A RuntimeExecutionException is unwrapped so result gets its underlying Exception; a
            // cause that is not an Exception leaves the wrapper itself as the failure.
            if (e.getCause() instanceof Exception) {
               ((ContinuationListener)this.owner).result.setException((Exception)e.getCause());
               return;
            }

            ((ContinuationListener)this.owner).result.setException(e);
            return;
         } catch (Exception e) {
            ((ContinuationListener)this.owner).result.setException(e);
            return;
         }

         // A continuation returning null is turned into a NullPointerException reported through
         // onFailure.
         if (nextTask == null) {
            ((ContinuationListener)this.owner).onFailure(new NullPointerException("Continuation returned null"));
         } else {
            // Success, failure and cancel listeners all go to owner on the same executor, so owner
            // hears however nextTask settles.
            Executor executor = TaskExecutors.a;
            nextTask.addOnSuccessListener(executor, (ContinuationListener)this.owner);
            nextTask.addOnFailureListener(executor, (ContinuationListener)this.owner);
            nextTask.addOnCanceledListener(executor, (ContinuationListener)this.owner);
         }
         break;
      // Only kind 13 reaches here; c is null-checked and onSuccess called while b's monitor is
      // held, and getResult() throws if the task did not succeed.
      default:
         synchronized(((com.google.android.gms.tasks.g_2)this.owner).b) {
            OnSuccessListener listener = ((com.google.android.gms.tasks.g_2)this.owner).c;
            if (listener != null) {
               listener.onSuccess(((Task)this.arg).getResult());
            }
         }
      }

   }
}
