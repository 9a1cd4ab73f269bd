package com.tutk.log;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.tutk.module.kidewarp.CamProfile;
import com.tutk.module.kidewarp.KIDewarp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeLibrariesTest {
    /** The build compiles the two JNI libraries the first commit loads and puts them on the path. */
    @Test
    public void logLinesAndDewarpProfileGoThroughTheNativeLibraries() {
        Log.w("NativeLibrariesTest", "download failed");
        assertEquals("download failed", ShadowLog.getLogsForTag("NativeLibrariesTest").get(0).msg);

        CamProfile profile = new CamProfile();
        KIDewarp.adjustCenter(Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565), profile);
        assertEquals(320f, profile.X0, 0f);
        assertEquals(240f, profile.Radius, 0f);
    }
}
