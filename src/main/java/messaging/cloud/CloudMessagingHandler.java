/*
 * Declares an empty final class implementing zzb that adds no members of its own.
 */
package messaging.cloud;

import com.google.android.gms.internal.cloudmessaging.zzb;

public final class CloudMessagingHandler implements zzb {
}
