package com.tutk.mediaplayer.controler

import com.tutk.module.kidewarp.CamProfile

/**
 * Told the lens profile once it is found from the first frame, and again after each manual centre
 * adjustment, with the video size in pixels.
 */
interface OnDewarpListener {
    fun onAdjustedCenter(profile: CamProfile, width: Int, height: Int)
}
