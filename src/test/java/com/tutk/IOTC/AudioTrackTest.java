/*
 * Checks where the com.tutk.IOTC AudioTrack wrapper sends sound after a wired-headset unplug
 * broadcast: with a connected A2DP device the phone's speaker stays off, and otherwise it is
 * switched on. Each test builds a track before sending the broadcast, because the speaker change
 * is expected to come from that track, and releases it at the end. unplugHeadset always turns the
 * speaker off first, so a speaker found on afterwards can only have been switched on by the track.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

/** Where a camera's sound plays when the wired headset comes out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioTrackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /** The headset was routing the sound, then is pulled out. */
    private void unplugHeadset() {
        audio.setSpeakerphoneOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The headset broadcast is handled on the main looper; idling it runs the receivers before
        // the test reads the speaker state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AudioTrack track() {
        // 8000 Hz mono 16-bit PCM with a 1024-byte buffer in stream mode.
        return new AudioTrack(app, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024, android.media.AudioTrack.MODE_STREAM);
    }

    /** A paired bluetooth speaker keeps the phone's speaker off only while it is connected. */
    @Test
    public void aPairedBluetoothSpeakerHoldsTheSoundOnlyWhileConnected() {
        // Granted so that reading the bonded devices is permitted on SDK levels that require
        // BLUETOOTH_CONNECT.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Major class AUDIO_VIDEO marks the device as a speaker-type device; bonding it makes it
        // appear in the adapter's bonded set.
        shadowOf(speaker).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.AUDIO_VIDEO)));
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        AudioTrack track = track();

        // Paired but with no A2DP connection yet, so the expected outcome is the phone's speaker.
        unplugHeadset();
        assertTrue(audio.isSpeakerphoneOn());

        // Once A2DP reports connected, the same unplug must leave the speaker off.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        unplugHeadset();
        assertFalse(audio.isSpeakerphoneOn());
        track.release();
    }

    @Test
    public void aPhoneWithoutBluetoothTurnsTheSpeakerOn() {
        // With no adapter at all, the bluetooth check cannot hold the sound, and the speaker must
        // come on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AudioTrack track = track();

        unplugHeadset();
        assertTrue(audio.isSpeakerphoneOn());
        track.release();
    }
}
