/*
 * Receives the player's prepared notification and takes no action; the view passed to the
 * constructor is not stored.
 */
package app.alravio;

import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPreparedListener implements IMediaPlayer.OnPreparedListener {
    public VideoPreparedListener(FNVRVideoView fNVRVideoView) {
    }

    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener
    public void onPrepared(IMediaPlayer iMediaPlayer) {
    }
}
