// Stand-in for the camera SDK's native audio encoder (com.tutk.libmediaconvert.AudioEncoder), which is not
// served and ships only as Android native code. The one codec the player names is PCM, which is "encoded"
// by copying the samples.
package com.tutk.libmediaconvert;

public class AudioEncoder {
    public AudioConvert.AudioCodec codec;

    public boolean create(AudioConvert.AudioCodec codec, int sampleRate, int sampleFormat, int channelConfig) {
        this.codec = codec;
        return codec == AudioConvert.AudioCodec.AUDIO_CODEC_PCM;
    }

    /**
     * Returns the number of bytes written to out, or -1 before create() or with a buffer too small.
     */
    public int encode(byte[] pcm, int size, byte[] out) {
        if (codec == null || size > out.length) return -1;
        System.arraycopy(pcm, 0, out, 0, size);
        return size;
    }

    public void release() {
        codec = null;
    }
}
