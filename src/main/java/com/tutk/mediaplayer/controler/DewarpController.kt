package com.tutk.mediaplayer.controler

import com.tutk.module.kidewarp.CamProfile
import com.tutk.module.kidewarp.KIDewarp.KIDewarpMode

/**
 * What a caller can do with a dewarping player (VideoPlayerView.getDewarpController()): pick the
 * dewarp mode, and move the lens centre by hand (adjustCenter, then adJustCenterDone) or set it
 * from a saved profile.
 */
interface DewarpController {
    fun adjustCenter()

    fun adJustCenterDone()

    fun adjustCenterByProfile(profile: CamProfile)

    fun getDewarpMode(): KIDewarpMode

    fun setDewarpMode(mode: KIDewarpMode)

    fun setOnDewarpListener(listner: OnDewarpListener)
}
