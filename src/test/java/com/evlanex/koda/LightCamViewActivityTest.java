package com.evlanex.koda;

import static com.evlanex.koda.HomeRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cloudstub.CloudState;
import com.evlanex.koda.Add_Device.AddDeviceActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera list loaded from the cloud, its tabs and the add row. */
@RunWith(RobolectricTestRunner.class)
public class LightCamViewActivityTest {
    private static final String PORCH = "SIMCAM00000000000001", GARDEN = "SIMCAM00000000000002";
    /**
     * Created per test instance, so each test starts with an emptied cloud holding only the
     * account.
     */
    private final CloudState cloud = cloud();

    @After
    public void tearDown() {
        stopAll();
    }

    @Test
    public void listsTheCloudCamerasWithTheirLastEventAndSwitchesTabs() throws Exception {
        // Truncates the current time to a whole second and goes back one hour; for example,
        // 1,700,000,123,456 becomes 1,700,000,123,000 and then 1,699,996,523,000.
        long eventTime = System.currentTimeMillis() / 1000 * 1000 - 3600_000;
        cloud.addDevice(EMAIL, PORCH, "Porch", "kodalm01Ab12");
        cloud.addEvent(PORCH, 1, eventTime, jpeg(), null);
        cloud.addDevice(EMAIL, GARDEN, "Garden", "kodalm01Cd34");
        cloud.bind(cloud.addContract(EMAIL, 1, 30, 30), GARDEN); // with a plan, its events are recordings
        cloud.addEvent(GARDEN, 1, eventTime, jpeg(), null);
        LightCamViewActivity home = home(cloud);
        ListAdapter rows = home.deviceListView.getAdapter();
        View porch = rows.getView(0, null, home.deviceListView);
        assertEquals("Porch", text(porch, R.id.lightCam_deviceList_deviceName));
        // The expected text is formatted in GMT, so the row must show the event time in GMT and
        // not in the device's local zone.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(gmt.format(eventTime), text(porch, R.id.lightCam_deviceList_lastPhotoDate));
        View garden = rows.getView(1, null, home.deviceListView);
        assertEquals("Garden", text(garden, R.id.lightCam_deviceList_deviceName));
        assertEquals(gmt.format(eventTime), text(garden, R.id.lightCam_deviceList_lastPhotoDate));
        // The thumbnail path for Porch is filled in later than the rows, so the test waits for it
        // before going on.
        until(() -> home.cloudPhotoPathMap.get(PORCH) != null);

        // Moves the looper's clock one second on, running any tasks posted for that span before
        // the tabs are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.lightCam_tab_grouping).performClick();
        assertEquals(View.VISIBLE, home.groupingListView.getVisibility());
        assertEquals(View.INVISIBLE, home.deviceListView.getVisibility());
        home.findViewById(R.id.lightCam_tab_deviceList).performClick();
        assertEquals(View.VISIBLE, home.deviceListView.getVisibility());

        // Row 2 is the extra row after the two cameras, the one that holds the add button.
        View add = rows.getView(2, null, home.deviceListView);
        add.findViewById(R.id.add_layout).performClick();
        assertEquals(AddDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Encodes a 4 by 4 all-black image as real JPEG bytes, so the cloud serves a decodable
     * thumbnail.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
