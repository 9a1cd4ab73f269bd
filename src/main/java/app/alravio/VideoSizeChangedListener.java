/*
 * Forwards each video size change the player reports to the VR library of the view it was built
 * with, so the texture follows the frame size.
 */
package app.alravio;

import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoSizeChangedListener implements IMediaPlayer.OnVideoSizeChangedListener {
    public final FNVRVideoView view;

    public VideoSizeChangedListener(FNVRVideoView fNVRVideoView) {
        this.view = fNVRVideoView;
    }

    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int i3, int i4) {
        // Only width and height are passed on, and the last two size arguments are ignored; a
        // 1920x1080 frame resizes the texture to 1920, 1080.
        this.view.getVRLibrary().onTextureResize(width, height);
    }
}
