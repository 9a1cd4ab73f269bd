package app.measurement.bridge;

import com.google.android.gms.measurement.internal.zzio;

import java.util.Map;

/**
 * Base for measurement delegates, adding typed property getters.
 */
public abstract class MeasurementDelegate implements zzio {

  /**
   * Returns the boolean property.
   */
  public abstract Boolean getBooleanProperty();

  /**
   * Returns the double property.
   */
  public abstract Double getDoubleProperty();

  /**
   * Returns the int property.
   */
  public abstract Integer getIntProperty();

  /**
   * Returns the long property.
   */
  public abstract Long getLongProperty();

  /**
   * Returns the String property.
   */
  public abstract String getStringProperty();

  /**
   * Returns the map of user properties.
   */
  public abstract Map getUserProperties(boolean includeInternalProperties);
}
