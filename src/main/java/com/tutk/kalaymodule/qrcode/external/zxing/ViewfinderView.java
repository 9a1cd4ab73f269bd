/*
 * Draws an overlay on top of the camera preview. It shows a decoded result bitmap at the framing
 * rectangle or, while scanning, the candidate points reported by the decoder. Points arrive
 * through addPossibleResultPoint into one set. Each onDraw swaps that set out, draws its points as
 * large circles, draws the previous batch as smaller half-transparent circles, and then schedules
 * a redraw of the frame area 100 ms later. drawResultBitmap and drawViewfinder switch between the
 * two modes by setting or clearing resultBitmap. The framing rectangle comes from CameraManager,
 * so nothing is drawn until it supplies one.
 */
package com.tutk.kalaymodule.qrcode.external.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.tutk.kalaymodule.qrcode.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It draws the result bitmap over the framing
 * rectangle, or the possible result points while scanning.
 */
public final class ViewfinderView extends View {
  
  // ====================================================================================================
  // # Fields
  // ====================================================================================================

  /* externals */public final Paint paint;
  /* externals */public final int pointColor;

  /* external */public Collection<ResultPoint> possibleResultPoints;
  /* external */public Collection<ResultPoint> lastPossibleResultPoints;

  /* external */public Bitmap resultBitmap;
  // ====================================================================================================
  // # Constructor
  // ====================================================================================================

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint();
    Resources resources = getResources();
    resources.getColor(R.color.viewfinder_mask);
    resources.getColor(R.color.result_view);
    resources.getColor(R.color.viewfinder_frame);
    resources.getColor(R.color.viewfinder_laser);
    pointColor = resources.getColor(R.color.possible_result_points);
    possibleResultPoints = new HashSet<ResultPoint>(5);
  }

  // ====================================================================================================
  // # Methods
  // ====================================================================================================

  public void addPossibleResultPoint(ResultPoint point) {
    // Points are relative to the framing rectangle; onDraw offsets them by the frame's left and
    // top edges.
    possibleResultPoints.add(point);
  }
  
  // ====================================================================================================
  // # Methods implemented from View
  // ====================================================================================================

  @Override
  public void onDraw(Canvas canvas) {

    // If there is no manager or no rectangle, the draw ends without scheduling another redraw, so
    // the overlay stays blank until something invalidates it again.
    Rect frame = CameraManager.get() == null ? null : CameraManager.get().getFramingRect();
    if (frame == null) {
      return;
    }

    Bitmap resultBitmap = this.resultBitmap;
    if (resultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      paint.setAlpha(0xFF);
      // The bitmap's top-left corner is placed at the frame's top-left corner. Alpha is reset to
      // 255 because point drawing can leave it at 127.
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
    } else {
  
      // draw possible points
      Collection<ResultPoint> currentPossible = possibleResultPoints;
      Collection<ResultPoint> currentLast = lastPossibleResultPoints;
      // An empty batch clears the previous one, so the faint points fade out one redraw after
      // detections stop.
      if (currentPossible.isEmpty()) {
        lastPossibleResultPoints = null;
      } else {
        // A fresh set replaces the current one before drawing, so points added during this draw go
        // into the next batch rather than the set being iterated.
        possibleResultPoints = new HashSet<ResultPoint>(5);
        lastPossibleResultPoints = currentPossible;
        paint.setAlpha(0xFF);
        paint.setColor(pointColor);
        for (ResultPoint point : currentPossible) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);                  
        }
      }
      // The previous batch is drawn with radius 3 at alpha 127. For example, a point reported once
      // is drawn large on one redraw, small on the next, and is gone on the third.
      if (currentLast != null) {
        paint.setAlpha(0x7F);
        paint.setColor(pointColor);
        for (ResultPoint point : currentLast) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);                  
        }
      }
    
      // only invalidate the framing rectangle
      postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
    }
    
  }
  
  // ====================================================================================================
  // # Methods Implement Yourself
  // ====================================================================================================

  public void drawViewfinder() {
    // Clearing the bitmap returns onDraw to point mode, which restarts the delayed redraw loop.
    resultBitmap = null;
    invalidate();
  }  
  
  public void drawResultBitmap(Bitmap barcode) {
    // A non-null bitmap stops the point loop, because the bitmap branch posts no further
    // invalidate.
    resultBitmap = barcode;
    invalidate();
  }
  
}
