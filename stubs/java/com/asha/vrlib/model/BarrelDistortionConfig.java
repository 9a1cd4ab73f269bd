// Stand-in for MD360Player's BarrelDistortionConfig (com.asha.vrlib.model), which is not served: the
// settings FNVRVideoView passes, kept as given.
package com.asha.vrlib.model;

public class BarrelDistortionConfig {
    public boolean defaultEnabled;
    public float scale = 1f;

    public BarrelDistortionConfig setDefaultEnabled(boolean enabled) {
        defaultEnabled = enabled;
        return this;
    }

    public BarrelDistortionConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }
}
