/*
 * Receives analytics connector messages, pulls the event name and its parameter bundle out of the
 * extras, and hands the event to one of two receivers chosen by the event's origin.
 */
package analytics.bridge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.Locale;

public class AnalyticsEventListener implements AnalyticsConnector.AnalyticsConnectorListener {
  /**
   * Both receivers are public and may be left null; an event routed to a receiver that is not set
   * is dropped.
   */
  public AnalyticsEventReceiver clxEventReceiver;
  public AnalyticsEventReceiver fallbackEventReceiver;

  @Override
  public void onMessageTriggered(int i, @Nullable Bundle bundle) {
    Logger.getLogger()
        .v(
            String.format(
                Locale.US, "Analytics listener received message. ID: %d, Extras: %s", i, bundle));

    if (bundle == null) {
      return;
    }

    String eventName = bundle.getString("name");
    if (eventName == null) {
      return;
    }
    // A missing params bundle becomes an empty one, so the origin lookup and the receiver never
    // see null.
    Bundle params = bundle.getBundle("params");
    if (params == null) {
      params = new Bundle();
    }

    // Events whose origin ("_o") is "clx" go to the clx receiver, all others to the fallback.
    AnalyticsEventReceiver eventReceiver =
        "clx".equals(params.getString("_o")) ? clxEventReceiver : fallbackEventReceiver;

    if (eventReceiver != null) {
      eventReceiver.onEvent(eventName, params);
    }
  }
}
