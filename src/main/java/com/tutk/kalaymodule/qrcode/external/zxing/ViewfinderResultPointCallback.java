/*
 * Passes each candidate point that the ZXing decoder reports during scanning on to a
 * ViewfinderView, which collects the point and draws it on its next redraw. It keeps the view it
 * was built with and does nothing when that view is null.
 */
package com.tutk.kalaymodule.qrcode.external.zxing;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

  // ====================================================================================================
  // # Fields
  // ====================================================================================================

  /* external */public final ViewfinderView view;

  // ====================================================================================================
  // # Constructor
  // ====================================================================================================

  public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
    this.view = viewfinderView;
  }

  // ====================================================================================================
  // # Methods implemented from ResultPointCallback
  // ====================================================================================================

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    ViewfinderView view = this.view;
    if (view != null) {
      // The point is only queued here; ViewfinderView.onDraw draws it later.
      view.addPossibleResultPoint(point);
    }
  }

}
