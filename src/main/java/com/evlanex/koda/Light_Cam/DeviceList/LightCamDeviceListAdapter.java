/*
 * Binds a list of Wi-Fi cameras to rows that show each device's name, its last capture time and
 * photo, and buttons for live view, gallery, cloud events and settings, and it also opens and
 * closes the live camera connection for the hosting activity. The activity hands in data through
 * updateInformation, which copies it into the adapter's maps and refreshes the list; getView then
 * builds each row from those maps and from MainActivity.CameraList, read at the same index. Row
 * click listeners call back into the activity or into startConnectCamera. The adapter and the
 * activity share one camera object and one timeout handler, and stopConnection undoes what
 * startConnectCamera set up.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter state is public and is read or changed by LightCamViewActivity as well, so
 * updateInformation must run before any row can show device data.
 */
public class LightCamDeviceListAdapter extends BaseAdapter {
    public LightCamViewActivity activity = null;
    public ArrayList<String> deviceNames = null;
    public Map<String, String> timestamps = null;
    public String logTag = "SmartHome";
    public String logPrefix = "LightCamDeviceListAdapter - ";
    public Map<String, String> uidToExtra = null;
    public Map<String, String> uidToPreviousPhotoPath = null;
    public Map<String, String> uidToLatestPhotoPath = null;
    public Map<String, String> uidToDateTime = null;
    public LayoutInflater inflater;
    /**
     * Fixed pixel height of every row, set once in the constructor.
     */
    public int height;
    /**
     * Camera for the current live-view connection; it is replaced on each startConnectCamera call
     * and is also stored on the activity.
     */
    public MyCamera camera = null;


    /**
     * Takes the real screen height, including system bars, and divides it by 3.3: a 2000-pixel
     * screen gives rows of 606 pixels, about three rows per screen.
     */
    public LightCamDeviceListAdapter(LightCamViewActivity lightCamViewActivity) {
        inflater = (LayoutInflater) lightCamViewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = lightCamViewActivity;

        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        double size = (double) displayMetrics.heightPixels;
        height = (int) (size / 3.3);
    }

    /**
     * Switches the activity's right button to a back button (tag 2), opens the camera session,
     * asks for its audio output format, and arms a 30-second timeout that tears the connection
     * down and shows a toast.
     */
    public void startConnectCamera(String deviceName, String UID, String viewAccount, String viewPassword) {
        // change right button image and tag
        activity.lightCamRightButton.setTag(2);
        activity.lightCamRightButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.koda_back));
        activity.lightCamRightButton.setVisibility(View.VISIBLE);

        // A new camera object is built on every call, so a second call replaces the reference that
        // stopConnection will later stop.
        camera = new MyCamera(activity, deviceName, UID, viewAccount, viewPassword);
        // The activity shares the same camera object, so both see one connection; it is set
        // first, as the camera may answer before start returns.
        activity.camera = this.camera;
        // The listener is registered before connect and start so the activity receives the
        // session's first events.
        camera.registerIOTCListener(activity);
        camera.connect(UID);
        camera.start(0, viewAccount, viewPassword);

        // Channel 0 matches the channel opened by start just above.
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

        // A timer is only armed when none is pending, so repeated connects while one is waiting do
        // not stack timeouts; stopConnection clears the handler and sets it back to null so the
        // next connect arms a fresh one.
        if (activity.connectTimeout == null) {
            activity.connectTimeout = new Handler();
            activity.connectTimeout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopConnection();
                    final String message = camera.getName() + " " + activity.getString(R.string.connection_timeout);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }, 30000L);
        }
    }

    /**
     * Hides the loading overlay, stops channel 0, disconnects and unregisters the activity's
     * listener, cancels any pending timeout and restores the right button; it is used both by the
     * timeout and by callers that end the session.
     */
    public void stopConnection() {
        activity.stopLoadingLayout();

        camera.stop(0);
        camera.disconnect();
        camera.unregisterIOTCListener(activity);

        // stop connect timeout
        activity.connectTimeout.removeCallbacksAndMessages(null);
        activity.connectTimeout = null;

        // recover right button image and tag
        activity.recoverRightButtonImageAndTag();
    }


    @Override
    public int getCount() {
        // The count includes the add-device row that updateInformation appends.
        return deviceNames != null ? deviceNames.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return deviceNames != null ? deviceNames.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces all adapter data with new copies and redraws the list; deviceNames must not be
     * null, while each map may be null and is then treated as empty.
     */
    public void updateInformation(ArrayList<String> deviceNames, Map<String, String> timestamps, Map<String, String> latestPhotoPaths, Map<String, String> dateTimes, Map<String, String> previousPhotoPaths, Map<String, String> extras) {
        boolean hasAddView = false;
        // Looks for the add-device marker so it is added only once, however often this method is
        // called with lists that already contain it.
        for (int index = 0; index < deviceNames.size(); index++) {
            if (deviceNames.get(index).equals("push_pair_view")) {
                hasAddView = true;
                break;
            }
        }

        if (timestamps == null) {
            timestamps = new HashMap<>();
        }
        if (latestPhotoPaths == null) {
            latestPhotoPaths = new HashMap<>();
        }
        if (dateTimes == null) {
            dateTimes = new HashMap<>();
        }
        if (previousPhotoPaths == null) {
            previousPhotoPaths = new HashMap<>();
        }
        if (extras == null) {
            extras = new HashMap<>();
        }

        // Copies are taken so later changes to the caller's list or maps do not reach the rows
        // until the next call.
        this.deviceNames = new ArrayList<>(deviceNames);
        if (!hasAddView) {
            this.deviceNames.add("push_pair_view");
        }

        // Each copied map also gets one entry with an empty key and value, so after this call none
        // of the maps is empty.
        this.timestamps = new HashMap<>();
        this.timestamps.putAll(timestamps);
        this.timestamps.put("", "");

        this.uidToLatestPhotoPath = new HashMap<>();
        this.uidToLatestPhotoPath.putAll(latestPhotoPaths);
        this.uidToLatestPhotoPath.put("", "");

        this.uidToDateTime = new HashMap<>();
        this.uidToDateTime.putAll(dateTimes);
        this.uidToDateTime.put("", "");

        this.uidToPreviousPhotoPath = new HashMap<>();
        this.uidToPreviousPhotoPath.putAll(previousPhotoPaths);
        this.uidToPreviousPhotoPath.put("", "");

        this.uidToExtra = new HashMap<>();
        this.uidToExtra.putAll(extras);
        this.uidToExtra.put("", "");

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call; the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.light_cam_deivce_list_item, null);
        holder.deviceName = (TextView) view.findViewById(R.id.lightCam_deviceList_deviceName);
        holder.timestamp = (TextView) view.findViewById(R.id.lightCam_deviceList_lastPhotoDate);

        holder.setting = (ImageButton) view.findViewById(R.id.lightCam_deviceList_setting);
        holder.lastPhoto = (ImageView) view.findViewById(R.id.lightCam_deviceList_lastPhoto);
        holder.deviceInfo = (RelativeLayout) view.findViewById(R.id.lightCam_deviceInfo_layout);

        holder.gallery = (RelativeLayout) view.findViewById(R.id.lightCam_deviceList_gallery);
        holder.cloud = (RelativeLayout) view.findViewById(R.id.lightCam_deviceList_cloud);
        holder.deviceItemLayout = (LinearLayout) view.findViewById(R.id.lightCam_deviceList_layout);

        holder.deviceAddLayout = view.findViewById(R.id.lightCam_deviceList_add_alyout);
        holder.addView = (RelativeLayout) holder.deviceAddLayout.findViewById(R.id.add_layout);

        // Applies the fixed height computed in the constructor.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        // Switch add layout and my device layout
        if (deviceNames != null) {
            // An index past the list means the list changed under the view; a reload broadcast is
            // sent and a blank row is returned.
            if (index >= deviceNames.size()) {
                final int size = deviceNames.size();
                Intent send_intent = new Intent("DeviceListReload");
                activity.sendBroadcast(send_intent);
                return view;
            }

            // The marker entry shows only the add-device layout, with no device data or camera
            // lookups.
            if (deviceNames.get(index).contains("push_pair_view")) {
                holder.deviceItemLayout.setVisibility(View.INVISIBLE);
                holder.deviceAddLayout.setVisibility(View.VISIBLE);
                holder.addView.setOnClickListener(new AddDeviceClickListener());
                return view;
            } else {
                holder.deviceItemLayout.setVisibility(View.VISIBLE);
                holder.deviceAddLayout.setVisibility(View.INVISIBLE);
            }
            // Device data is read only when both lists and the timestamp map have entries, since
            // CameraList is read at the same index as deviceNames.
            if (deviceNames.size() <= 0 || MainActivity.CameraList.size() <= 0 || timestamps.size() <= 0) {
                return view;
            }

            String deviceName = deviceNames.get(index);
            if (deviceName != null && deviceName.length() > 0) {
                holder.deviceName.setText(deviceNames.get(index));
            } else {
                holder.deviceName.setText(activity.getString(R.string.light_cam_list_item_device_name));
            }

            // The UID comes from CameraList at the row index, so deviceNames and CameraList must
            // stay in the same order.
            final String UID = MainActivity.CameraList.get(index).getUID();
            String timestamp = timestamps.get(UID);
            if (timestamp != null && timestamp.length() > 0) {
                holder.timestamp.setText(timestamps.get(UID));
            } else {
                holder.timestamp.setText(activity.getString(R.string.light_cam_list_item_date));
            }

            // Ends true only when the previous-photo map has an entry for this camera's UID.
            boolean hasPreviousPhoto = false;
            Bitmap latestBitmap = null;
            for (int i = 0; i < uidToPreviousPhotoPath.size(); i++) {
                hasPreviousPhoto = uidToPreviousPhotoPath.containsKey(UID);
            }

            // When a previous photo exists, the saved timestamp and the newer capture time are
            // compared, and the row shows whichever is later together with its photo.
            if (hasPreviousPhoto) {
                String previousTime = timestamps.get(UID);
                String latestTime = formatDateTime(uidToDateTime.get(UID));
                if (previousTime != null && latestTime != null) {
                    // strip separators so both times compare as numbers
                    previousTime = previousTime.replace("-", "").replace(" ", "").replace(":", "");
                    latestTime = latestTime.replace("-", "").replace(" ", "").replace(":", "");

                    long latestTimeLong = 0;
                    // An empty value counts as 0, so any real time beats it.
                    if (latestTime.length() > 0) {
                        latestTimeLong = Long.parseLong(latestTime);
                    }

                    long previousTimeLong = 0;
                    if (previousTime.length() > 0) {
                        previousTimeLong = Long.parseLong(previousTime);
                    }

                    // Ties go to the previous photo and saved timestamp.
                    if (latestTimeLong > previousTimeLong) {
                        holder.timestamp.setText(formatDateTime(uidToDateTime.get(UID)));
                        latestBitmap = BitmapFactory.decodeFile(uidToLatestPhotoPath.get(UID));
                    } else {
                        // A zero previous time means no saved time, so the default date text is
                        // shown.
                        if (previousTimeLong > 0) {
                            holder.timestamp.setText(timestamps.get(UID));
                        } else {
                            holder.timestamp.setText(activity.getString(R.string.light_cam_list_item_date));
                        }
                        latestBitmap = BitmapFactory.decodeFile(uidToPreviousPhotoPath.get(UID));
                    }
                }
            } else {
                // Without a previous photo the latest photo path is tried; the default date text
                // is set only when no bitmap loads and the saved timestamp exists but is empty.
                latestBitmap = BitmapFactory.decodeFile(uidToLatestPhotoPath.get(UID));

                if (latestBitmap == null) {
                    timestamp = timestamps.get(UID);
                    if (timestamp != null && timestamp.length() == 0) {
                        holder.timestamp.setText(activity.getString(R.string.light_cam_list_item_date));
                    }
                }
            }

            if (latestBitmap != null) {
                holder.lastPhoto.setImageBitmap(latestBitmap);
            } else {
                // With no photo to tap, the info area opens live view instead.
                holder.deviceInfo.setOnClickListener(new CameraClickListener(index));
            }

            holder.lastPhoto.setOnClickListener(new CameraClickListener(index));
            holder.gallery.setOnClickListener(new GalleryClickListener(index));
            holder.cloud.setOnClickListener(new CloudClickListener(index));
            holder.setting.setOnClickListener(new SettingClickListener(index));
        }
        return view;
    }

    // inserts a gap between the date part and the time part
    public final String formatDateTime(String time) {
        // Returns null for null input and inserts four spaces before the character at index 11; a
        // 19-character value becomes 23 characters, and values of 11 characters or fewer come back
        // unchanged.
        String dateTime = null;
        if (time != null) {
            dateTime = "";
            for (int index = 0; index < time.length(); index++) {
                if (index == 11) {
                    dateTime += "    ";
                }
                dateTime += time.charAt(index);
            }
        }
        return dateTime;
    }

    /**
     * Reports whether the phone's current Wi-Fi network name contains a fixed camera network name;
     * the click listeners use it to show a dialog instead of going on.
     */
    public static boolean isConnectedToCameraWifi(LightCamDeviceListAdapter deviceListAdapter) {
        WifiManager wifiManager = (WifiManager) deviceListAdapter.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getSSID().contains("KODA-LM01");
    }

    /**
     * Opens the activity's add-device screen from the marker row.
     */
    public class AddDeviceClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            activity.startAddDeviceActivity();
        }
    }

    /**
     * Starts live view for the camera at the row position.
     */
    public class CameraClickListener implements View.OnClickListener {
        public int position = 0;

        public CameraClickListener(int index) {this.position = index;}

        @Override
        public void onClick(View v) {
            // A visible loading overlay means a connection attempt is still running, so further
            // taps are ignored.
            if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            if (isConnectedToCameraWifi(LightCamDeviceListAdapter.this)) {
                activity.stopLoadingLayout();
                activity.showDlg();
                return;
            }

            activity.startLoadingLayout(activity.getString(R.string.connstus_connecting));

            String deviceName = MainActivity.CameraList.get(position).getName();
            String uid = MainActivity.CameraList.get(position).getUID();
            // The view account comes from DeviceList while the other values come from CameraList,
            // both read at the same position.
            String account = MainActivity.DeviceList.get(position).View_Account;
            String password = MainActivity.CameraList.get(position).getPassword();

            startConnectCamera(deviceName, uid, account, password);
        }
    }

    /**
     * Opens the gallery for the row's camera, passing the extra value stored for its UID, which is
     * null when none was given.
     */
    public class GalleryClickListener implements View.OnClickListener {
        public int position = 0;

        public GalleryClickListener(int index) {this.position = index;}

        @Override
        public void onClick(View v) {
            if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            String uid = MainActivity.CameraList.get(position).getUID();
            String extra = uidToExtra.get(uid);

            activity.goGallery(uid, extra);
        }
    }

    /**
     * Opens cloud events for the row's camera, passing its UID and stored extra value.
     */
    public class CloudClickListener implements View.OnClickListener {
        public int position = 0;

        public CloudClickListener(int index) {this.position = index;}

        @Override
        public void onClick(View v) {
            if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            String uid = MainActivity.CameraList.get(position).getUID();
            String extra = uidToExtra.get(uid);

            activity.goCloudEvent(uid, extra);
        }
    }

    /**
     * Opens the settings list for the row's camera; like live view, it is blocked while the phone
     * is on the camera's Wi-Fi network.
     */
    public class SettingClickListener implements View.OnClickListener {
        public int position = 0;

        public SettingClickListener(int index) {this.position = index;}

        @Override
        public void onClick(View v) {
            if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            if (isConnectedToCameraWifi(LightCamDeviceListAdapter.this)) {
                activity.stopLoadingLayout();
                activity.showDlg();
                return;
            }

            String uid = MainActivity.CameraList.get(position).getUID();
            String extra = uidToExtra.get(uid);

            activity.goSettingList(uid, extra);
        }
    }

    /**
     * Holds the views looked up in one row; a holder is built anew for each getView call.
     */
    public static class ViewHolder {
        public TextView deviceName;
        public TextView timestamp;

        public ImageView lastPhoto;
        public ImageButton setting;
        public RelativeLayout deviceInfo;

        public RelativeLayout gallery;
        public RelativeLayout cloud;

        public LinearLayout deviceItemLayout;
        public View deviceAddLayout;
        public RelativeLayout addView;

    }

}
