/*
 * Device settings screen for one camera. onCreate finds the camera by UID in MainActivity's list,
 * makes sure a local database row exists, fills the rows from it and connects. The IOTC listener
 * callbacks send info requests once channel 0 is connected, and every reply is forwarded as a
 * Message to DeviceMessageHandler, which updates the rows and the database. Click listeners handle
 * renaming, timezone selection, Wi-Fi change, firmware upgrade and removal, and the renaming and
 * timezoneListShown flags decide what back navigation does.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.St_SInfo;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.tutk.avioctrldefine.int32_t;
import com.tutk.pelnoza.v3.device.Device;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Add_Device.AddDeviceActivity;
import com.evlanex.koda.Add_Device.SelectWifiViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.evlanex.koda.UIDDatabase;
import com.evlanex.koda.UIDInformation;
import com.evlanex.koda.PelnozaMethed;

import app.listeners.SettingsFadeInListener;
import app.listeners.SettingsFadeOutListener;
import app.display.DefaultConfigs;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingListActivity extends Activity implements IRegisterIOTCListener
{
    /**
     * One loading dialog is reused by rename, removal and firmware download; each shows it only if
     * it is not already showing, and each changes its title and tips text.
     */
    public MessageDialog loadingDialog;
    public String logTag = "SmartHome", logPrefix = "SettingListActivity - ";
    public TextView titleView, deviceNameView, timezoneValueView, wifiStatusView, wifiSsidView, firmwareVersionView, firmwareResultView;
    public RelativeLayout timezoneLayout, changeWifiLayout, upgradeLayout;
    /**
     * Set when the firmware check is sent and cleared when its result arrives, so each channel
     * connect sends at most one pending check.
     */
    public boolean firmwareRequested = false;
    public View deviceSettingView, timezoneContainer;
    private static final int REQUEST_CODE_SET_DEVICE_PASSWORD = 99;
    public UIDDatabase uidDatabase;
    public UIDInformation uidInfo;
    /**
     * Static, so the rename classes read it as SettingListActivity.mCamera. onCreate reassigns it
     * only when a UID matches; otherwise it keeps its earlier value.
     */
    public static MyCamera mCamera;
    /**
     * Taken from the camera_uid extra; onCreate matches it against MainActivity.CameraList.
     */
    public String cameraUid;
    /**
     * Set from receiveSessionInfo; ChangeWifiClickListener compares it with the connected status
     * text to pick a flow.
     */
    public String connectionStatus;
    /**
     * Starts as the intent's device_model extra and is replaced by the model name parsed in case
     * 817.
     */
    public String deviceModel;
    /**
     * Created during field initialisation, so the implicit no-argument Handler constructor binds
     * it to the looper of the thread that builds the activity. Callbacks post here to reach the
     * views.
     */
    public Handler messageHandler = new DeviceMessageHandler();
    public ListView timezoneListView;
    public TimezoneListViewClass timezoneHelper;
    /**
     * True while the timezone list is shown; back navigation then hides the list instead of
     * leaving the screen.
     */
    public boolean timezoneListShown = false;
    /**
     * True from rename confirm until DismissLoadingRunnable or a failed update clears it; both
     * back paths return early while it is set.
     */
    public boolean renaming = false;

    /**
     * Shuts down the camera session. It stops talk, listen, echo cancelling and video on channel
     * 0, then disconnects and removes ctx as listener so no further callbacks reach that activity.
     */
    static public void stopCamera(SettingListActivity ctx, MyCamera mCamera)
    {
        mCamera.stopSpeaking(0);
        mCamera.stopListening(0);
        mCamera.stopAcousticEchoCanceler();
        mCamera.stopShow(0);
        mCamera.disconnect();
        mCamera.unregisterIOTCListener(ctx);
    }

    public class ChangeWifiClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            //網路連接不順
            if (!connectionStatus.equals(getString(R.string.connstus_connected)))
            {
                // When the status is anything other than connected, the camera is shut down and
                // the add-device flow opens, with "LightCamViewActivity" stored under the
                // add_device preference key.
                stopCamera(SettingListActivity.this, mCamera);

                getSharedPreferences("add_device", MODE_PRIVATE)
                        .edit()
                        .putString("add_device", "LightCamViewActivity").apply();

                Intent intent = new Intent(SettingListActivity.this, AddDeviceActivity.class);
                intent.putExtra("title_text", getString(R.string.selectWifi_title2));
                startActivity(intent);
            }
            else
            {
                // When connected, the camera stays open and the Wi-Fi screen is started for a
                // result; onActivityResult registers this activity as listener again on RESULT_OK.
                Intent intent = new Intent(SettingListActivity.this, SelectWifiViewActivity.class);
                intent.putExtra("title_text", getString(R.string.live_view_device_setting_change_wifi));
                intent.putExtra("device_name", mCamera.getName());
                intent.putExtra("wifi_ssid", wifiSsidView.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_SET_DEVICE_PASSWORD);

            }

            // The slide transition applies to both branches.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        }
    }

    public class TimezoneClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            messageHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    timezoneHelper.readCSV(timezoneValueView.getText().toString());

                    // The container shrinks horizontally over 300 ms, and the fade-in listener is
                    // handed the reverse scale animation.
                    ObjectAnimator outAnim = ObjectAnimator.ofFloat(timezoneContainer, "scaleX", 1.f, 0.f);
                    ObjectAnimator inAnim = ObjectAnimator.ofFloat(timezoneContainer, "scaleX", 0.f, 1.f);

                    outAnim.setInterpolator(new DecelerateInterpolator());
                    inAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    outAnim.addListener(new SettingsFadeInListener(SettingListActivity.this, timezoneContainer, inAnim));

                    outAnim.setDuration(300);
                    outAnim.start();

                    // With this flag set, the back button and back key call hideTimezoneList
                    // instead of leaving the screen.
                    timezoneListShown = true;
                    titleView.setText(getString(R.string.live_view_device_setting_device_timezone));
                }
            });
        }
    }

    /**
     * Mirrors the opening animation, using the fade-out listener, and restores the title. It is
     * called by back navigation while the list is shown and by case 945 after the device confirms
     * a timezone.
     */
    public final void hideTimezoneList()
    {
        ObjectAnimator outAnim = ObjectAnimator.ofFloat(timezoneContainer, "scaleX", 1.f, 0.f);
        ObjectAnimator inAnim = ObjectAnimator.ofFloat(timezoneContainer, "scaleX", 0.f, 1.f);

        outAnim.setInterpolator(new DecelerateInterpolator());
        inAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        outAnim.addListener(new SettingsFadeOutListener(SettingListActivity.this, timezoneContainer, inAnim));

        outAnim.setDuration(300);
        outAnim.start();

        timezoneListShown = false;
        messageHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                titleView.setText(getString(R.string.live_view_deviceSetting_text));
            }
        });
    }

    public class FirmwareUpgradeClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Acts only when the result row shows the update-available text, which
            // DeviceMessageHandler sets when the check reply's value is 0; otherwise the tap does
            // nothing.
            if (firmwareResultView.getText().toString().equals(getString(R.string.live_view_device_setting_firmware_update)))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingListActivity.this);
                        builder.setTitle(R.string.attention);
                        builder.setMessage(R.string.live_view_device_setting_firmware_message);
                        // The button labelled OK is the negative one. It sends type 2048 with
                        // argument 0, and the 2049 case of DeviceMessageHandler then shows
                        // download progress.
                        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mCamera.sendIOCtrl(0, 2048, AVIOCTRLDEFs_KODA.SMsgAVIoctrlStartFWUpgradeReq.parseContent(0));
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        // The dialog can be closed only through its two buttons, not with the back
                        // key or an outside touch.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.show();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                });

            }
        }
    }

    public class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The order matters. A rename in progress blocks leaving, then an open timezone list
            // is closed, and only otherwise is the camera stopped and the screen finished;
            // onBackPressed keeps the same order.
            if (renaming)
            {
                return;
            }

            if (timezoneListShown)
            {
                hideTimezoneList();
                return;
            }

            stopCamera(SettingListActivity.this, mCamera);
            finish();

            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public class RenameClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            final AlertDialog dialog = new AlertDialog.Builder(SettingListActivity.this).create();
            // Not cancelable, so the dialog closes only through cancel or a confirm with a
            // non-empty name.
            dialog.setCancelable(false);

            LayoutInflater inflater = dialog.getLayoutInflater();
            View view = inflater.inflate(R.layout.light_cam_modify_name_dialog, null);

            EditText newName = view.findViewById(R.id.deviceName_editText);
            Button confirm = view.findViewById(R.id.deviceName_ok);
            // The confirm listener gets both the activity and the dialog so it can show loading
            // and dismiss the dialog itself.
            confirm.setOnClickListener(new RenameConfirmListener(this, SettingListActivity.this, newName, dialog));
            Button cancel = view.findViewById(R.id.deviceName_cancel);

            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.setView(view);
            dialog.show();
        }
    }

    public class RemoveDeviceClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            final AlertDialog dialog = new AlertDialog.Builder(SettingListActivity.this).create();

            LayoutInflater inflater = dialog.getLayoutInflater();
            View view = inflater.inflate(R.layout.light_cam_remove_device_dialog, null);

            Button confirm = view.findViewById(R.id.removeDevice_ok);
            confirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // The loading dialog opens before deleteDevice and is closed only on failure;
                    // on success it stays up until the activity is replaced.
                    if (!loadingDialog.isShowing())
                    {
                        loadingDialog.tvTitle.setVisibility(View.VISIBLE);
                        loadingDialog.tvTitle.setText(getString(R.string.processing));
                        loadingDialog.tvTips.setText("");
                        loadingDialog.show();
                    }

                    PelnozaMethed appData = (PelnozaMethed) getApplication();
                    appData.vs3Method.deleteDevice(appData.getToken(), mCamera.getUID(), new Device.OnDeviceResp()
                    {
                        @Override
                        public void OnDev(Device.Dev dev, int i)
                        {
                            // On success it shows a toast, stops the camera and, 3000 ms later,
                            // starts LightCamViewActivity in a cleared new task, so no screen for
                            // the removed device stays on the back stack.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(SettingListActivity.this, getString(R.string.live_view_remove_device_finish), Toast.LENGTH_LONG).show();
                                    stopCamera(SettingListActivity.this, mCamera);

                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(SettingListActivity.this, LightCamViewActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }, 3000);
                                }
                            });
                        }

                        @Override
                        public void OnFail(String s, int i)
                        {
                            Log.e(logTag, logPrefix + "deleteDevice -> fail s:" + s + " i:" + i);
                            // The failure UI is posted to messageHandler, while a 401 code also
                            // broadcasts ForceLogout directly from the callback.
                            messageHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (loadingDialog.isShowing())
                                    {
                                        loadingDialog.dismiss();
                                    }
                                    Toast.makeText(SettingListActivity.this, s, Toast.LENGTH_LONG).show();
                                }
                            });

                            if (i == 401)
                            {
                                //Force logout
                                Intent intent = new Intent("ForceLogout");
                                sendBroadcast(intent);
                            }

                        }
                    });

                    // The confirm dialog closes right after the request is issued, and the loading
                    // dialog covers the wait.
                    dialog.dismiss();
                }
            });

            Button cancel = view.findViewById(R.id.removeDevice_cancel);
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    dialog.dismiss();
                }
            });

            dialog.setView(view);
            dialog.show();

        }
    }

    /**
     * Reads a NUL-terminated byte field by copying each byte as a char up to the first 0 byte or
     * the end of the array. For example, {'a','b',0,'c'} gives "ab".
     */
    public static String bytesToString(byte[] bytes)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length && bytes[i] != '\0'; i++)
        {
            stringBuilder.append((char) bytes[i]);
        }
        return stringBuilder.toString();
    }

    /**
     * Turns device replies into UI changes on the looper it was bound to. receiveIOCtrlData packs
     * each reply with its type as what and the raw bytes under the key data.
     */
    public class DeviceMessageHandler extends Handler
    {
        public DeviceMessageHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            Bundle bd = msg.getData();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            int avChannel = bd.getInt("avChannel");
            byte[] data = bd.getByteArray("data");

            St_SInfo sInfo = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), sInfo);
            int i;
            Configuration config = getResources().getConfiguration();
            // Types not listed here have no effect.
            switch (msg.what)
            {
                // Firmware check result: 0 sets the update-available text that
                // FirmwareUpgradeClickListener waits for, 1 sets the up-to-date text, and any
                // other value leaves the text unchanged. Whatever the value, the upgrade row is
                // enabled, and clearing firmwareRequested allows another check on the next channel
                // connect.
                case 2629:
                    i = int32_t.toInteger(data);
                    if (i == 0x00) //Firmware update available
                    {
                        firmwareResultView.setText(getString(R.string.live_view_device_setting_firmware_update));
                    }
                    else if (i == 0x01) // no update
                    {
                        firmwareResultView.setText(getString(R.string.live_view_device_setting_firmware_up_to_date));
                    }
                    firmwareRequested = false;
                    upgradeLayout.setEnabled(true);
                    upgradeLayout.setAlpha(1.0f);
                    break;

                // Download progress: each value other than 255 updates the percentage in the
                // loading dialog, opening it if needed. At 100 the camera is stopped and the
                // force-upgrade screen opens; 255 only shows a failure toast.
                case 2049:
                    i = int32_t.toInteger(data, 0);

                    //Downloading progress
                    if (i != 255)
                    {

                        //Fw download procedure is 0-100, communication error is -1(255)
                        if (!loadingDialog.isShowing())
                        {
                            loadingDialog.tvTitle.setVisibility(View.VISIBLE);
                            loadingDialog.tvTitle.setText(getString(R.string.live_view_device_setting_firmware_download));
                            loadingDialog.tvTips.setText("" + i + "%");
                            loadingDialog.show();
                        }
                        else
                        {
                            loadingDialog.tvTips.setText("" + i + "%");
                        }

                        if (i == 100)
                        {
                            if (loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                            stopCamera(SettingListActivity.this, mCamera);
                            intent.setClass(SettingListActivity.this, LightCamFWForceUpgradeActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                    else // error
                    {
                        Toast.makeText(SettingListActivity.this, getString(R.string.live_view_device_setting_firmware_download_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Bytes 8 to 11 are read as an int, and bytes 12 to 267 as a NUL-terminated zone
                // name.
                case 929:
                    byte[] gmtOffset = new byte[4];
                    System.arraycopy(data, 8, gmtOffset, 0, 4);
                    int offset = int32_t.toInteger(gmtOffset);
                    byte[]  zone = new byte[256];
                    System.arraycopy(data, 12, zone, 0, 256);
                    String dataName = bytesToString(zone);
                    String getZone = dataName;

                    // Keeps the name up to its first space. An empty result is
                    // contained in every ID, so the first available ID would match.
                    StringBuilder stringBuilder = new StringBuilder();
                    for(int index = 0; index < dataName.length(); index++)
                    {
                        char c = dataName.charAt(index);

                        if (c == ' ')
                            break;
                        else
                        {
                            stringBuilder.append(c);
                        }
                    }

                    String zoneString = "";
                    String[] timezones = TimeZone.getAvailableIDs();
                    // The first available ID that contains the cut name wins; with no match,
                    // zoneString keeps its initial value.
                    for (i = 0;  i < timezones.length; i++) {
                        if (timezones[i].contains(stringBuilder.toString())) {
                            zoneString = timezones[i];
                            break;
                        }
                    }

                    byte[] zoneStringByte = getZone.getBytes();
                    // getOffset returns milliseconds for the current instant, including daylight
                    // saving, so dividing by 1000 and then 60 gives minutes: 3,600,000 ms becomes
                    // 60. The device is sent this offset with the untrimmed zone name.
                    int temp = (TimeZone.getTimeZone(zoneString).getOffset(new Date().getTime()) / 1000 / 60);
                    mCamera.sendIOCtrl(0, 944, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, mCamera.getIsSupportTimeZone(), temp, zoneStringByte));

                    // The untrimmed name is displayed, and the row is enabled only here because
                    // onCreate disables it until this reply arrives.
                    timezoneValueView.setText(getZone);
                    timezoneLayout.setEnabled(true);
                    break;

                // Set-timezone reply: the confirmed name from bytes 12 to 267 is shown and saved
                // for this UID, and the list is closed.
                case 945:
                    byte[]  setZone = new byte[256];
                    System.arraycopy(data, 12, setZone, 0, 256);
                    String setName = bytesToString(setZone);
                    timezoneValueView.setText(setName);
                    uidDatabase.updateTimezone(setName, mCamera.getUID());
                    hideTimezoneList();
                    break;

                // Device info: bytes 0 to 15 hold the model name and the int at offset 32 holds
                // the firmware version, which is formatted and saved with the model in the
                // database.
                case 817:
                    byte[] setDeviceName = new byte[16];
                    System.arraycopy(data, 0, setDeviceName, 0, 16);
                    deviceModel = bytesToString(setDeviceName);

                    int fwVersion = int32_t.toInteger(data,32);
                    String FwVersion = tranferFirmwareVersion(fwVersion);
                    firmwareVersionView.setText(FwVersion);

                    uidDatabase.updateProductNameAndFwVersion(deviceModel, mCamera.getUID(), FwVersion);

                    break;
                // Wi-Fi info: the first 32 bytes are the SSID, and an empty result shows the none
                // string. The change-Wi-Fi row is enabled once any reply arrives.
                case 837:
                    byte[] ssidData = new byte[32];
                    System.arraycopy(data, 0, ssidData, 0,32);
                    String ssid = bytesToString(ssidData);

                    if(ssid.equals("") == true)
                        wifiSsidView.setText(getString(R.string.none));
                    else
                        wifiSsidView.setText(bytesToString(ssidData));

                    changeWifiLayout.setEnabled(true);
                    changeWifiLayout.setAlpha(1.0f);
                    break;
            }
        }
    }

    public String tranferFirmwareVersion(int version)
    {
        byte[] firmwareVersion = new byte[4];
        StringBuffer fw = new StringBuffer();

        firmwareVersion[3] = (byte)version;
        firmwareVersion[2] = (byte)(version >>> 8);
        firmwareVersion[1] = (byte)(version >>> 16);
        firmwareVersion[0] = (byte)(version >>> 24);

        fw.append((firmwareVersion[0] & 0xff) + ".");
        fw.append((firmwareVersion[1] & 0xff) + ".");
        fw.append((firmwareVersion[2] & 0xff) + ".");
        fw.append((firmwareVersion[3] & 0xff));

        return fw.toString();
    }

    /**
     * Builds a one-entry JSON object string; for example, ("k", "Cam") gives {"k":"Cam"}.
     * RenameConfirmListener uses it for the nickname update, and if put throws, the empty object
     * string {} is returned.
     */
    public String setParams(String key, String value)
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put(key, value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * 不要讓輸入的字體受SystemScale影響
     * (不要手動設Scale Size)
     */
    @Override
    public Resources getResources()
    {
        // getString calls on this activity go through this method as well, so while the font scale
        // is not 1, each lookup resets the configuration to DefaultConfigs.createDefault() before
        // returning.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        float fontScale = configuration.fontScale;
        if (fontScale != 1)
            resources.updateConfiguration(DefaultConfigs.createDefault(), resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setting_list);

        //get the intent
        Intent it = getIntent();
        cameraUid = it.getStringExtra("camera_uid");
        deviceModel = it.getStringExtra("device_model");

        //get mCamera
        if (MainActivity.CameraList != null)
        {
            for (int i = 0; i < MainActivity.CameraList.size(); ++i)
            {
                if (cameraUid.equals(MainActivity.CameraList.get(i).getUID()))
                {
                    mCamera = MainActivity.CameraList.get(i);
                    break;
                }
            }
        }
        else
        {
            Log.e(logTag, logPrefix+"onCreate -> MainActivity.CameraList is null");
            return;
        }

        // Makes sure a local row exists for this UID; when none is found, one is added with
        // placeholder values and the camera's password. In that case uidInfo stays null, so the
        // rows below keep their layout text.
        uidDatabase = new UIDDatabase(this, "uid.db", null, 1);

        if(uidDatabase.count() != 0)
        {
            boolean query = false;
            for(int i = 0; i < uidDatabase.count(); i++)
            {
                uidInfo = uidDatabase.queryUIDInformation(mCamera.getUID());

                if (uidInfo != null)
                {
                    query = true;
                    break;
                }
            }

            if(!query)
                uidDatabase.add("deviceModel", mCamera.getUID(),"ssid", "timezone", "", 2,2,2,1, 0, 1,1,"none",mCamera.getPassword());

            uidDatabase.queryUIDInformation(mCamera.getUID());
        }
        else
        {
            uidDatabase.add("deviceModel", mCamera.getUID(),"ssid", "timezone", "", 2,2,2,1, 0, 1,1,"none",mCamera.getPassword());
        }

        loadingDialog = new MessageDialog(SettingListActivity.this);

        titleView = findViewById(R.id.settings_title);
        titleView.setText(getString(R.string.live_view_deviceSetting_text));
        deviceSettingView = findViewById(R.id.settings_deviceSetting_view);
        ImageButton backBtn = findViewById(R.id.settings_back);
        backBtn.setOnClickListener(new BackClickListener());

        deviceNameView = deviceSettingView.findViewById(R.id.deviceSetting_device_name);
        deviceNameView.setText(mCamera.getName());

        RelativeLayout relativeLayout1 = deviceSettingView.findViewById(R.id.deviceSetting_name_layout);
        relativeLayout1.setOnClickListener(new RenameClickListener());

        timezoneValueView = deviceSettingView.findViewById(R.id.deviceSetting_device_timezone);
        if(uidInfo != null)
            timezoneValueView.setText(uidInfo.Timezone);

        timezoneLayout = deviceSettingView.findViewById(R.id.deviceSetting_timezone_layout);
        timezoneLayout.setOnClickListener(new TimezoneClickListener());
        // Disabled until the timezone reply in case 929 enables it, so the list cannot open before
        // the current zone is known.
        timezoneLayout.setEnabled(false);

        timezoneContainer = findViewById(R.id.settings_timezone_list_view);
        timezoneListView = timezoneContainer.findViewById(R.id.deviceSetting_timezone_list_view);
        timezoneHelper = new TimezoneListViewClass(SettingListActivity.this, timezoneListView);

        wifiStatusView = deviceSettingView.findViewById(R.id.deviceSetting_wifi_status);

        wifiSsidView = deviceSettingView.findViewById(R.id.deviceSetting_wifi_ssid);
        if(uidInfo != null)
            wifiSsidView.setText(uidInfo.WifiSSID);

        changeWifiLayout = deviceSettingView.findViewById(R.id.deviceSetting_change_wifi_layout);
        changeWifiLayout.setOnClickListener(new ChangeWifiClickListener());

        firmwareVersionView = deviceSettingView.findViewById(R.id.deviceSetting_firmware_version);
        if(uidInfo != null)
            firmwareVersionView.setText(uidInfo.FwVersion);
        firmwareResultView = deviceSettingView.findViewById(R.id.deviceSetting_firmware_result);

        upgradeLayout = deviceSettingView.findViewById(R.id.deviceSetting_upgrade_layout);
        upgradeLayout.setOnClickListener(new FirmwareUpgradeClickListener());

        RelativeLayout removeLayout = deviceSettingView.findViewById(R.id.deviceSetting_remove_layout);
        removeLayout.setOnClickListener(new RemoveDeviceClickListener());


        mCamera.getName();
        mCamera.getUID();
        mCamera.getPassword();
        // The listener is registered before connect so the session and channel callbacks reach
        // this activity; those callbacks send the info requests whose replies fill the rows.
        mCamera.registerIOTCListener(this);
        mCamera.connect(mCamera.getUID());
        mCamera.start(0, "admin", mCamera.getPassword());

        mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

        TextView serialNumber = deviceSettingView.findViewById(R.id.deviceSetting_serial_number);
        getSerialNumberFromFirebase(mCamera, serialNumber);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Broadcasts returnLoginActivity when MainActivity flags an app restart, and
        // stopCountdownAppFinishTimer otherwise.
        if (MainActivity.isRestartApp)
            sendBroadcast(new Intent("returnLoginActivity"));
        else
            sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Only the Wi-Fi screen is started with this code. On RESULT_OK the listener is
            // registered again, after a null check on the static camera.
            case REQUEST_CODE_SET_DEVICE_PASSWORD:
                if (resultCode == Activity.RESULT_OK)
                {
                    if(mCamera != null)
                        mCamera.registerIOTCListener(this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Uses the same order as BackClickListener; the shutdown steps are those of stopCamera,
        // written inline.
        if(renaming)
            return;

        if (timezoneListShown)
        {
            hideTimezoneList();
            return;
        }

        mCamera.stopSpeaking(0);
        mCamera.stopListening(0);
        mCamera.stopAcousticEchoCanceler();
        mCamera.stopShow(0);
        mCamera.disconnect();
        mCamera.unregisterIOTCListener(this);

        finish();

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void receiveChannelInfo(Camera camera, final int nAVChannelID, int nResult)
    {
        camera.isChannelConnected(0);

        // Runs on each channel report. When channel 0 is connected, the device info, timezone and
        // Wi-Fi requests are sent every time, but the firmware check is sent only while
        // firmwareRequested is false, and case 2629 resets that flag.
        if (camera.isChannelConnected(0))
        {
            mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
            mCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs_KODA.SMsgAVIoctrlTimeZone.parseContent());
            mCamera.sendIOCtrl(0, 836, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetWifiReq.parseContent());

            //Send firmware check command only once
            if (firmwareRequested == false)
            {
                mCamera.sendIOCtrl(0, 2628, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetUpgradeFWResultReq.parseContent());
                firmwareRequested = true;
            }
        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode)
    {
        boolean isConnected = camera.isSessionConnected();

        String result = "";
        // Maps the session result code to a status string; codes not listed give an empty string.
        switch (resultCode)
        {
            case 11:
                result = getString(R.string.connstus_device_max_session);

                break;
            case 8:
                result = getString(R.string.connstus_connection_failed);
                break;
            case 6:
                result = getString(R.string.connection_timeout);
                break;
            case 5:
                result = getString(R.string.connstus_wrong_password);
                break;
            case 4:
                result = getString(R.string.connstus_unknown_device);
                break;
            case 3:
                result = getString(R.string.connstus_disconnect);
                break;
            case 2:
                result = getString(R.string.connstus_connected);
                break;
            case 1:
                result = getString(R.string.connstus_connecting);
                break;
        }

        connectionStatus = result;

        // wifiStatusView is null until onCreate binds it, so early reports only update
        // connectionStatus; later ones are posted to messageHandler so the view changes on that
        // handler's thread.
        if(wifiStatusView != null)
        {
            messageHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    wifiStatusView.setText(connectionStatus);
                    wifiStatusView.setTextColor(getResources().getColor(R.color.colorWhite));
                }
            });
        }

    }

    /**
     * The serial number is fetched on a new background thread. SerialLookupTask receives the
     * view to fill in.
     */
    private void getSerialNumberFromFirebase(MyCamera camera, TextView serialNumber) {
        if (camera == null) {
            Log.e(logTag, logPrefix + "getSerialNumberFromFirebase -> mCamera is null");
            return;
        }
        new Thread(new SerialLookupTask(this, camera, serialNumber)).start();
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] bytes)
    {
        // Only replies from the current static camera are handled. Each becomes a Message with the
        // type as what and avChannel plus the raw bytes in a Bundle, so DeviceMessageHandler
        // processes them in the order they arrive.
        if (mCamera == camera)
        {
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            bd.putByteArray("data", bytes);
            Message msg = messageHandler.obtainMessage();
            msg.what = type;
            msg.setData(bd);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Frame callbacks are left empty; this screen uses only the session, channel and IOCTRL
     * reports.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
    {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
    {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFormat, byte[] tag, boolean isIframe, int nReadFlag)
    {

    }

    /**
     * Sends a new timezone: zoneString names the Java zone whose current offset in minutes is
     * sent, and zone supplies the name bytes. The value row shows zoneString until case 945
     * replaces it with the name the device confirms.
     */
    public void setTimezone(String zoneString, String setName, String zone)
    {
        if (mCamera != null)
        {
            byte[] zoneStringByte = zone.getBytes();
            int setTimeZoneOffset = (TimeZone.getTimeZone(zoneString).getOffset(new Date().getTime()) / 1000 / 60);
            mCamera.sendIOCtrl(0, 944, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, mCamera.getIsSupportTimeZone(), setTimeZoneOffset, zoneStringByte));
            timezoneValueView.setText(zoneString);
        }
    }
}
