package app.display;

import android.content.res.Configuration;

/**
 * DefaultConfigs constructs Configurations with default values.
 */
public final class DefaultConfigs {
  /**
   * Creates and returns a new Configuration with default values.
   */
  public static Configuration createDefault() {
    // A fresh instance on every call, so callers may change it without affecting others.
    Configuration defaultValues = new Configuration();
    // Fills every field with its default value.
    defaultValues.setToDefaults();
    return defaultValues;
  }
}
