/*
 * Decodes compressed video into bitmaps and hands each frame to the KIDewarp library, which draws
 * it in one of several dewarp modes. Every KIDewarp call runs on the surface's render thread
 * through queueEvent, followed by requestRender, while state such as offsets and mode is set on
 * the calling thread. The first decoded frame yields a camera profile that is reported to the
 * listener on the main thread. Centre adjustment edits a working copy of that profile in sphere
 * mode and commits it when done. Pan and zoom offsets are kept in view pixels and passed to the
 * library as fractions of the view size.
 */
package com.tutk.mediaplayer.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import com.tutk.libmediaconvert.VideoDecoder
import com.tutk.libmediaconvert.VideoDecoder.VideoCodec
import com.tutk.mediaplayer.controler.DewarpController
import com.tutk.mediaplayer.controler.OnDewarpListener
import com.tutk.mediaplayer.player.widget.DewarpAdjustCenterView
import com.tutk.mediaplayer.player.widget.DewarpSurfaceView
import com.tutk.module.kidewarp.CamProfile
import com.tutk.module.kidewarp.KIDewarp
import com.tutk.module.kidewarp.KIDewarp.KIDewarpMode
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

class DewarpPlayer(private val surfaceView: DewarpSurfaceView) : VideoPlayer(surfaceView), DewarpController {

  /**
   * Stays null until the first frame or adjustCenterByProfile creates it; the centre-adjust
   * methods return early while it is null.
   */
  private var committedProfile: CamProfile? = null
  /**
   * Scratch profile that onMoved edits during centre adjustment; it is copied into
   * committedProfile only by adJustCenterDone.
   */
  private var workingProfile: CamProfile = CamProfile()
  private var mDewarpListener: OnDewarpListener? = null
  private var frameBitmap: Bitmap? = null
  private var videoDecoder: VideoDecoder? = null
  private var mAdjustingCenter: Boolean = false
  /**
   * Pan offsets in view pixels; they are divided by the view width or height before reaching
   * KIDewarp.offsetFrame.
   */
  private var mOffsetX = 0f
  private var mOffsetY = 0f
  private var adJustCenterView: DewarpAdjustCenterView? = null
  private var savedDewarpMode: KIDewarpMode? = null
  /**
   * Guards frameBitmap between the render-thread frame swap in write and getFrameBitmap.
   */
  private val frameLock = Any()
  /**
   * Last scale returned by KIDewarp.setScale; applyOffset uses it to bound panning.
   */
  private var scale2 = 1f
  private var mDewarpMode: KIDewarpMode = KIDewarpMode.KIDewarp_Orig
  /**
   * Main-looper handler, so the listener runs on the UI thread even though the profile is built on
   * the render thread.
   */
  private val mDewarpRunUiThread = object : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      when (msg.what) {
        1 -> { // Sent once the first decoded frame has produced the initial camera profile.
          val width = msg.data.getInt("width")
          val height = msg.data.getInt("height")
          val profile = msg.obj as CamProfile
          val listern = mDewarpListener
          listern?.onAdjustedCenter(profile, width, height)
        }
      }
    }
  }

  /**
   * The surface view must already have a ViewGroup parent, or the cast fails; the hidden
   * adjust-centre overlay is added as its sibling.
   */
  init {
    val parent: ViewGroup = surfaceView.parent as ViewGroup
    val context: Context = parent.context
    adJustCenterView = DewarpAdjustCenterView(context).apply { visibility = View.GONE }
    parent.addView(adJustCenterView)
  }

  private fun copyProfile(from: CamProfile, to: CamProfile) {
    to.apply {
      X0 = from.X0
      Y0 = from.Y0
      VisualAngle = from.VisualAngle
      Radius = from.Radius
      RSPH = from.RSPH
      CutOff = from.CutOff
    }
  }

  /**
   * Commits the edited profile, hides the overlay and restores the mode saved by adjustCenter;
   * savedDewarpMode is non-null only after adjustCenter has run.
   */
  override fun adJustCenterDone() {
    val committedProfile = this.committedProfile ?: return

    copyProfile(workingProfile, committedProfile)
    adJustCenterView?.visibility = View.GONE
    mAdjustingCenter = false
    setDewarpMode(savedDewarpMode!!)
    mDewarpListener?.onAdjustedCenter(committedProfile, width, height)
  }

  /**
   * Copies the committed profile into the working one and switches to sphere mode, so later drags
   * in onMoved move the profile instead of the view.
   */
  override fun adjustCenter() {
    val committedProfile = this.committedProfile ?: return

    copyProfile(committedProfile, workingProfile)
    adJustCenterView?.visibility = View.VISIBLE
    savedDewarpMode = mDewarpMode
    mAdjustingCenter = true
    setDewarpMode(KIDewarpMode.KIDewarp_Sphere)
  }

  /**
   * Creating the profile here means write finds it non-null and skips detecting one from the first
   * frame.
   */
  override fun adjustCenterByProfile(profile: CamProfile) {
    this.committedProfile = this.committedProfile ?: CamProfile()
    copyProfile(profile, committedProfile!!)

    surfaceView.queueEvent { KIDewarp.setCamProfile(this.committedProfile) }
    surfaceView.requestRender()
  }

  /**
   * Sphere, pano and flat take the offset as given; other modes bound it by mVideoOffset, the
   * position last reported by KIDewarp. Example: scale2 2 and viewWidth 1000 give maxOffsetX (2000
   * - 1000) / 2 = 500, so an mVideoOffset.x of 620 clamps both values to 500; at scale2 1 the
   * bound is 0.
   */
  private fun applyOffset(newOffsetX: Float, newOffsetY: Float) {
    when (mDewarpMode) {
      KIDewarpMode.KIDewarp_Sphere, KIDewarpMode.KIDewarp_Pano,
      KIDewarpMode.KIDewarp_Flat -> {
        mOffsetX = newOffsetX
        mOffsetY = newOffsetY
      }
      else -> {
        // Keep the offset inside the area the zoomed frame exceeds the view by
        val maxOffsetX = (scale2 * surfaceView.render.viewWidth - surfaceView.render.viewWidth) / 2
        if (mVideoOffset.x <= maxOffsetX && mVideoOffset.x >= -maxOffsetX) {
          mOffsetX = newOffsetX
        } else if (mVideoOffset.x > maxOffsetX) {
          mVideoOffset.x = maxOffsetX
          mOffsetX = maxOffsetX
        } else if (mVideoOffset.x < -maxOffsetX) {
          mVideoOffset.x = -maxOffsetX
          mOffsetX = -maxOffsetX
        }

        val maxOffsetY = (scale2 * surfaceView.render.viewHeight - surfaceView.render.viewHeight) / 2
        if (mVideoOffset.y <= maxOffsetY && mVideoOffset.y >= -maxOffsetY) {
          mOffsetY = newOffsetY
        } else if (mVideoOffset.y > maxOffsetY) {
          mVideoOffset.y = maxOffsetY
          mOffsetY = maxOffsetY
        } else if (mVideoOffset.y < -maxOffsetY) {
          mVideoOffset.y = -maxOffsetY
          mOffsetY = -maxOffsetY
        }
      }
    }
  }

  /**
   * write returns ID_FAILED until this has created the decoder.
   */
  override fun create(codec: VideoCodec?, width: Int, height: Int, listener: OnVideoStatusListener): Boolean {
    super.create(codec, width, height, listener)

    videoDecoder = VideoDecoder()
    if (!videoDecoder!!.create(codec, PlayerConfigs.DECODE_COLOR_FORMAT)) {
      return false
    }
    return true
  }

  override fun getDewarpMode(): KIDewarpMode {
    return mDewarpMode
  }

  /**
   * Returns a copy made under the lock, because the held bitmap is recycled when the next frame
   * replaces it.
   */
  override fun getFrameBitmap(): Bitmap? {
    synchronized(frameLock) {
      return frameBitmap?.copy(PlayerConfigs.BITMAP_COLOR_FORMAT, false)
    }
  }

  /**
   * During centre adjustment the offset is divided by 5: mOffsetX 50 lowers X0 by 10, while Y
   * moves in the opposite sign. Otherwise the library returns the actual offset as fractions,
   * which are converted back to pixels into mVideoOffset.
   */
  override fun onMoved(x: Float, y: Float) {
    applyOffset(x, y)

    surfaceView.queueEvent {
      if (mAdjustingCenter) {
        val offsetX = mOffsetX / 5
        val offsetY = mOffsetY / 5
        workingProfile.X0 = committedProfile!!.X0 - offsetX
        workingProfile.Y0 = committedProfile!!.Y0 + offsetY
        KIDewarp.setCamProfile(workingProfile)
      } else {
        val result = KIDewarp.offsetFrame(
            mOffsetX / surfaceView.render.viewWidth,
            mOffsetY / surfaceView.render.viewHeight
        )
        if (result != null) {
          mVideoOffset.x = result[0] * surfaceView.render.viewWidth
          mVideoOffset.y = result[1] * surfaceView.render.viewHeight
        }
      }
    }

    surfaceView.requestRender()
  }

  /**
   * Zoom is ignored while adjusting centre; the normalised offsets are captured before queueing so
   * the render thread uses values from this call.
   */
  override fun onZoom(scale: Float, point: PointF?) {
    if (mAdjustingCenter) {
      return
    }

    applyOffset(mOffsetX, mOffsetY)

    val viewF = mOffsetX / surfaceView.render.viewWidth
    val viewF2 = mOffsetY / surfaceView.render.viewHeight
    surfaceView.queueEvent {
      scale2 = KIDewarp.setScale(scale)
      // The library may clamp the requested scale; use its result as the new maximum
      if (scale != scale2 && scale2 > 0) {
        mMaxScale = scale2
      }

      val result = KIDewarp.offsetFrame(viewF, viewF2)
      if (result != null) {
        mVideoOffset.x = result[0] * surfaceView.render.viewWidth
        mVideoOffset.y = result[1] * surfaceView.render.viewHeight
      }
    }

    surfaceView.requestRender()
  }

  /**
   * Only the decoder is released here.
   */
  override fun release() {
    videoDecoder?.let {
      it.release()
      videoDecoder = null
    }
  }

  /**
   * Resets the maximum zoom to 5 and, on the render thread, the scale to 1 and the pan to the
   * library's centre; the mOffset fields are synced so the next drag starts from that position.
   */
  override fun setDewarpMode(mode: KIDewarpMode) {
    mDewarpMode = mode
    mMaxScale = 5.0f

    // KIDewarp calls must run on the render thread
    surfaceView.queueEvent {
      KIDewarp.setMode(mDewarpMode.ordinal)
      scale2 = KIDewarp.setScale(1.0f)
      setScale(scale2)
      // Set new mode would change offset
      val result = KIDewarp.offsetFrame(0.0f, 0.0f)
      if (result != null) {
        mVideoOffset.set(result[0] * surfaceView.render.viewWidth, result[1] * surfaceView.render.viewHeight)
        mOffsetY = mVideoOffset.y
        mOffsetX = mVideoOffset.x
      }
    }

    surfaceView.requestRender()
  }

  override fun setOnDewarpListener(listner: OnDewarpListener) {
    mDewarpListener = listner
  }

  override fun write(data: ByteArray, size: Int, duration: Long): PlayerStatus {
    if (videoDecoder == null) {
      return PlayerStatus.ID_FAILED
    }

    // Sized for the largest frame: 1920 by 1080 gives 8,294,400 bytes.
    val tempFrameArray = ByteArray(mMaxHeight * mMaxWidth * 4) // 4 bytes per pixel
    val outSize = IntArray(2)

    if (!videoDecoder!!.decode(data, size, tempFrameArray, outSize)) {
      return PlayerStatus.ID_FAILED
    }

    val videoWidth = outSize[0]
    val videoHeight = outSize[1]
    val buffer = ByteBuffer.wrap(tempFrameArray)
    val bitmap = Bitmap.createBitmap(
        videoWidth, videoHeight,
        PlayerConfigs.BITMAP_COLOR_FORMAT
    )

    bitmap?.copyPixelsFromBuffer(buffer)
    // If the bitmap is collected before the queued event runs, that frame is skipped.
    val weakReferenceBitmap = WeakReference<Bitmap>(bitmap)

    surfaceView.queueEvent {
      val dewarpBitmap = weakReferenceBitmap.get()
      if (dewarpBitmap != null) {
        // Only the first frame reaches this branch; the profile detected from it is sent to the
        // handler as message 1 with the frame size.
        if (committedProfile == null) {
          String.format("SurfaceView : %d , %d", surfaceView.width, surfaceView.height)
          committedProfile = CamProfile()
          KIDewarp.adjustCenter(bitmap, committedProfile)
          KIDewarp.setCamProfile(committedProfile)
          KIDewarp.setMode(mDewarpMode.ordinal)
          val bundle = Bundle()
          bundle.putInt("width", dewarpBitmap.width)
          bundle.putInt("height", dewarpBitmap.height)
          val obtain = Message.obtain()
          obtain.what = 1
          obtain.obj = committedProfile
          obtain.data = bundle
          mDewarpRunUiThread.sendMessage(obtain)
        }

        KIDewarp.updateFrame(dewarpBitmap)
        synchronized(frameLock) {
          // The previous frame is recycled under the same lock getFrameBitmap copies under.
          frameBitmap?.recycle()
          frameBitmap = dewarpBitmap
        }
      }
    }

    surfaceView.requestRender()

    // Resizes only when the decoded size differs from the current one or none is set yet.
    if (width == 0 || height == 0 || videoWidth != width || videoHeight != height) {
      setSize(videoWidth, videoHeight, true)
    }

    if (!isPlaying) {
      mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_PLAYING.ordinal)
    }

    // Blocks the calling thread for the frame duration in milliseconds, which paces successive
    // writes.
    Thread.sleep(duration)
    return PlayerStatus.ID_SUCCESS
  }
}
