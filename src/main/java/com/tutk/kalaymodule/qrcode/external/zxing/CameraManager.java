package com.tutk.kalaymodule.qrcode.external.zxing;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Holds the scanning geometry shared by the scanner views: the framing rectangle, a centred
 * square on the screen inside which barcodes are looked for.
 */
public final class CameraManager {

  public static CameraManager cameraManager;

  public Rect framingRect;

  public static CameraManager get() {
    if (cameraManager == null) {
      cameraManager = new CameraManager();
    }
    return cameraManager;
  }

  /**
   * A square of five eighths of the screen's shorter side, centred on the screen.
   */
  public Rect getFramingRect() {
    if (framingRect == null) {
      DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
      int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
      int left = (metrics.widthPixels - side) / 2;
      int top = (metrics.heightPixels - side) / 2;
      framingRect = new Rect(left, top, left + side, top + side);
    }
    return framingRect;
  }
}
