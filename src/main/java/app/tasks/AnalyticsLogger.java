/*
 * Forwards a message to zza on the object reached through zzaz().zzj().
 */
package app.tasks;

import com.google.android.gms.measurement.internal.zzgi;

public final class AnalyticsLogger {
    public static void logInfo(zzgi serviceSupport, String message) {
        serviceSupport.zzaz().zzj().zza(message);
    }
}
