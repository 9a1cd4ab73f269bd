// Stand-in for the camera SDK's native media converter library (com.tutk.libmediaconvert), which is not
// served and ships only as Android native code: the audio codec list as the media player names it.
package com.tutk.libmediaconvert;

public class AudioConvert {
    public enum AudioCodec {
        AUDIO_CODEC_PCM
    }
}
