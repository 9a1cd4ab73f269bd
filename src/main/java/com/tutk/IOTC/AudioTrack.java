/*
 * Plays raw PCM audio and, while it lives, takes over the device's call audio routing. The
 * constructor starts playback at once, saves the current audio mode, switches to in-communication
 * mode with the speakerphone on and voice-call volume at its maximum, and registers a receiver.
 * That receiver then moves output between the speaker, a wired headset and Bluetooth audio as they
 * are plugged in or connect. release() puts back the saved mode, turns the speakerphone off and
 * unregisters the receiver before stopping and releasing the track. Routing is touched only when a
 * context was given and the audio service could be obtained.
 */
package com.tutk.IOTC;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

public class AudioTrack extends android.media.AudioTrack {

    /**
     * Starts at 1 and is then set from each headset-plug broadcast, where 0 means unplugged. A
     * Bluetooth disconnect reads it to decide whether the speaker should come back.
     */
    public int headsetState = 1;
    public AudioManager audioManager;
    /**
     * Mode the device was in before the constructor switched it. release() restores it.
     */
    public int savedAudioMode = 0;
    public Context context;
    /**
     * Handles two actions. A wired headset plug event uses its "state" extra. A Bluetooth
     * connection change only counts for devices of the audio/video major class.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing "state" extra reads as 0, which is handled as unplugged.
                headsetState = intent.getIntExtra("state", 0);
                switch (headsetState) {
                    case 0: {
                        // keep the speaker off while a bonded bluetooth audio device is connected;
                        // a phone without bluetooth has no adapter
                        boolean btHeadsetConnected = false;
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null && (adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                                || adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)) {
                            for (BluetoothDevice device : adapter.getBondedDevices()) {
                                // Any bonded device of the audio/video major class counts, once
                                // either audio profile reports a connection.
                                if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO
                                        && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    btHeadsetConnected = true;
                                    break;
                                }
                            }
                        }
                        audioManager.setSpeakerphoneOn(!btHeadsetConnected);
                        break;
                    }
                    case 1:
                        // Headset plugged in: route to it by turning the speakerphone off.
                        audioManager.setSpeakerphoneOn(false);
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null) return;
                if (btDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                    // A missing state extra is treated as a disconnect.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED)) {
                        case BluetoothAdapter.STATE_CONNECTED:
                            audioManager.setSpeakerphoneOn(false);
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            // After a Bluetooth device drops, the speaker returns only if no wired
                            // headset is plugged in.
                            audioManager.setSpeakerphoneOn(headsetState == 0);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Derives the format from the frame header flags. For example, flags 0x0E give 0x0E >>> 2 = 3,
     * so 16000 Hz; bit 1 is set, so 16-bit; bit 0 is clear, so mono. The buffer is the platform
     * minimum for that format, in streaming mode.
     */
    public AudioTrack(Context context, AVFrameHead head) throws IllegalArgumentException {
        this(
                context,
                head.getSampleRate(),
                head.getChannelConfig() == 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                head.getBitConfig() == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
                android.media.AudioTrack.getMinBufferSize(
                        head.getSampleRate(),
                        head.getChannelConfig() == 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                        head.getBitConfig() == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT
                ),
                MODE_STREAM
        );
    }

    public AudioTrack(Context context, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws IllegalArgumentException {
        // The first argument is the stream type, passed as 0.
        super(0, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        this.context = context;

        setStereoVolume(1.0f, 1.0f);
        // Playback starts before routing is set up, so the caller can write PCM as soon as
        // construction returns.
        play();
        if (this.context != null) {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) return;
            savedAudioMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);

            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

            // Registered only on this path. release() unregisters it whenever a context is
            // present.
            this.context.registerReceiver(headsetReceiver, filter);
        }
    }

    @Override
    public void release() {
        if (this.context != null) {
            if (audioManager != null) {
                audioManager.setMode(savedAudioMode);
                audioManager.setSpeakerphoneOn(false);
            }
            this.context.unregisterReceiver(headsetReceiver);
        }
        this.stop();
        super.release();
    }
}
