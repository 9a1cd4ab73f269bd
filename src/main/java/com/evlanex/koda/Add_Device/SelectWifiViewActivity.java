/*
 * Lets the user pick a Wi-Fi network for a camera by asking the camera for the access points it
 * can see and listing them. onResume registers this activity as an IOTC listener and calls
 * startScan, which resets the selection, shows a progress dialog, posts a ConnectTimeoutTask after
 * 30 seconds and sends a list-Wi-Fi request. receiveIOCtrlData hands each reply to WifiListHandler
 * on the main looper; the handler parses the access-point records and collects them across replies
 * until remainingCount reaches zero. It then sorts them by signal and fills ssidNames and
 * signalLevels, which SSIDAdapter draws. A tap records the choice in fields and in the static
 * selectWifi, and Next either warns that nothing is chosen or opens EnterWifiPasswordActivity.
 */
package com.evlanex.koda.Add_Device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.tutk.avioctrldefine.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.avioctrldefine.AVIOCTRLDEFs.SWifiAp;
import com.tutk.avioctrldefine.int32_t;
import com.evlanex.koda.Light_Cam.DeviceList.SettingListActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.TUTK_Class.MyCamera;

import app.device.setup.ConnectTimeoutTask;
import app.display.DefaultConfigs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectWifiViewActivity extends AppCompatActivity implements IRegisterIOTCListener {

    public TextView titleView;
    /**
     * Holds the "title_text" extra; onCreate compares it with two string resources to choose the
     * camera, and Next passes the matching title on.
     */
    public String titleText;
    public String deviceName;

    public ListView wifiListView;
    public SSIDAdapter ssidAdapter;
    /**
     * SSID from the "wifi_ssid" extra in change-Wi-Fi mode; its row is checked until the user taps
     * any item, which clears it.
     */
    public String preselectedSsid = null;

    public MessageDialog messageDialog;

    public MyCamera camera;
    public String selectedSsid;
    /**
     * selectedSignal and selectedPosition tell apart rows that share an SSID; -1 means no row has
     * been tapped yet.
     */
    public int selectedSignal = -1;
    public int selectedPosition = -1;
    /**
     * Static, so it outlives this instance; startScan clears it and a tap sets it to the chosen
     * record.
     */
    public static SWifiAp selectWifi;

    public String TAG = "SmartHome";
    public String TAG_STRING = "SelectWifiViewActivity - ";
    public WifiListHandler messageHandler;

    /**
     * Count of access points still expected; the first reply of a scan seeds it and each reply
     * subtracts the records it held.
     */
    public int remainingCount = 0;
    public List<SWifiAp> wifiApList = new ArrayList<>();
    /**
     * ssidNames and signalLevels run parallel to the sorted wifiApList and stay null until a full
     * list has arrived, so getCount returns 0 meanwhile.
     */
    public String[] ssidNames = null;
    public int[] signalLevels = null;

    /**
     * Non-null only while a scan waits for its first reply; cleared by that reply or by onDestroy.
     */
    public Handler connectTimeout;

    public class SSIDAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgCheck;
            public ImageView imgSignal;
        }

        public SSIDAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (ssidNames != null) {
                return ssidNames.length;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (ssidNames != null) {
                return ssidNames[position];
            }

            return 0;
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SSIDAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_ssid_item, null);
                holder = new SSIDAdapter.ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
                holder.imgSignal = (ImageView) convertView.findViewById(R.id.imgSignal);
                convertView.setTag(holder);
            } else {
                holder = (SSIDAdapter.ViewHolder) convertView.getTag();
            }

            if (holder != null)
            {
                String ssid = null;
                ssid = ssidNames[position];

                // An empty SSID is shown with the R.string.unknown text.
                if (ssid != null && ssid.equalsIgnoreCase(""))
                {
                    ssid = getString(R.string.unknown);
                }

                if (ssid != null) {
                    holder.Nickname.setText(ssid);
                }
                else {
                    holder.Nickname.setText("");
                }

                // A row is a check-mark candidate when its name equals the tapped, non-empty SSID
                // or the preselected one.
                if ((ssidNames[position].equals(selectedSsid) && !ssidNames[position].equals("")) || (preselectedSsid != null && ssidNames[position].equals(preselectedSsid)))
                {
                    // With duplicate names, only the tapped row is checked: after tapping position
                    // 3 of two "Home" rows at 0 and 3, row 0 fails the position test and is
                    // hidden. While selectedSignal is still -1, as with a preselected SSID, every
                    // matching row is checked.
                    if (wifiApList.get(position).signal == selectedSignal && position == selectedPosition)
                    {
                        holder.imgCheck.setVisibility(View.VISIBLE);
                    }
                    else if (selectedSignal == -1)
                    {
                        holder.imgCheck.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.imgCheck.setVisibility(View.GONE);
                    }
                }
                else
                {
                    holder.imgCheck.setVisibility(View.GONE);
                }

                holder.imgSignal.setVisibility(View.VISIBLE);
                // Levels from handleMessage map 1, 2 and anything else to the wifi_1, wifi_2 and
                // wifi_3 drawables.
                if (signalLevels[position] == 1)
                {
                    holder.imgSignal.setBackgroundResource(R.drawable.wifi_1);
                }
                else if (signalLevels[position] == 2)
                {
                    holder.imgSignal.setBackgroundResource(R.drawable.wifi_2);
                }
                else
                {
                    holder.imgSignal.setBackgroundResource(R.drawable.wifi_3);
                }
            }
            return convertView;
        }
    }

    public class WifiListHandler extends Handler {
        public WifiListHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            byte[] data = msg.getData().getByteArray("data");

            // Message types other than the list-Wi-Fi response are ignored.
            if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP)
            {
                // Any reply ends the wait, so the pending timeout task is removed.
                if (connectTimeout != null)
                {
                    connectTimeout.removeCallbacksAndMessages(null);
                    connectTimeout = null;
                }

                List<SWifiAp> tempWifiApList = new ArrayList<>();
                // num is read from the start of the payload by int32_t.toInteger.
                int num = int32_t.toInteger(data);
                // Only a reply arriving with nothing outstanding sets the expected total; later
                // replies only count down.
                if (remainingCount == 0)
                {
                    remainingCount = num;
                }

                int length = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                int count = 0;
                // 40 bytes is the 4-byte count plus one 36-byte record.
                if (num > 0 && data.length >= 40)
                {
                    for (count = 0; count < num; ++count)
                    {
                        // Records start after the count at a stride from SWifiAp.getTotalSize();
                        // each holds a 32-byte SSID then mode, encryption type, status and signal
                        // bytes at offsets 32 to 35.
                        int tempPos = 4 + count * length;
                        // A record cut short by the end of the payload stops parsing, so count
                        // holds only the records actually read.
                        if (tempPos + 36 > data.length)
                        {
                            break;
                        }
                        byte[] ssid = new byte[32];
                        System.arraycopy(data, tempPos, ssid, 0, ssid.length);
                        byte mode = data[tempPos + 32];
                        byte enctype = data[tempPos + 33];
                        byte status = data[tempPos + 34];
                        byte signal = data[tempPos + 35];
                        wifiApList.add(new SWifiAp(ssid, mode, enctype, status, signal));
                    }
                    // Example: a reply announcing 12 but carrying 8 records leaves remainingCount
                    // at 4, so the list waits for another reply.
                    remainingCount -= count;
                }

                if (remainingCount == 0)
                {
                    // Bubble sort putting higher signal bytes first, so -40 sorts ahead of -70.
                    for (int i = wifiApList.size() - 1 ;i > 0;i--) {
                        for (int j = 0; j < i; j++) {
                            if (wifiApList.get(j).signal < wifiApList.get(j + 1).signal) {
                                Collections.swap(wifiApList, j, j + 1);
                            }
                        }
                    }

                    ssidNames = new String[wifiApList.size()];
                    signalLevels = new int[wifiApList.size()];
                    for (int i = 0; i < wifiApList.size(); ++i)
                    {
                        ssidNames[i] = bytesToString(wifiApList.get(i).ssid);
                        // Signal 0 to -57 gives level 1, -58 to -90 gives level 2, and anything
                        // else, positive or below -90, gives level 3; for example -65 becomes
                        // level 2.
                        if (wifiApList.get(i).signal <= 0 && wifiApList.get(i).signal >= -57)
                        {
                            signalLevels[i] = 1;
                        }
                        else if (wifiApList.get(i).signal < -57 && wifiApList.get(i).signal >= -90)
                        {
                            signalLevels[i] = 2;
                        }
                        else
                        {
                            signalLevels[i] = 3;
                        }
                    }

                    // Runs on the main looper, so the list view can be updated directly.
                    updateWifiList(SelectWifiViewActivity.this);
                }
            }
        }
    }

    /**
     * Copies bytes up to the first NUL or the end of the array, turning each byte into a char with
     * no charset decoding.
     */
    public static String bytesToString(byte[] bytes)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            if (bytes[i] != '\0')
            {
                s.append((char)bytes[i]);
            }
            else
            {
                break;
            }
        }
        return s.toString();
    }

    public final void startScan()
    {
        // The dialog stays up until updateWifiList dismisses it after a complete list.
        if (!messageDialog.isShowing())
        {
            messageDialog.show();
        }

        // A scan started while one is pending keeps the timer already running and does not restart
        // it.
        if (connectTimeout == null)
        {
            connectTimeout = new Handler();
            ConnectTimeoutTask connectTimeoutTask = new ConnectTimeoutTask(this);
            connectTimeout.postDelayed(connectTimeoutTask, 30000);
        }

        ssidNames = null;
        signalLevels = null;
        // An empty selectedSsid makes Next show its warning until a row is tapped again.
        selectedSsid = "";
        selectedPosition = -1;
        selectWifi = null;

        // Resetting the count and list makes the next reply start a fresh collection.
        remainingCount = 0;
        wifiApList.clear();
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, SMsgAVIoctrlListWifiApReq.parseContent());
    }

    /**
     * Builds the adapter only if none exists, then sets it again so the list redraws from the
     * current arrays, and closes the progress dialog.
     */
    public static void updateWifiList(SelectWifiViewActivity activity)
    {
        if (activity.ssidAdapter == null)
        {
            activity.ssidAdapter = activity.new SSIDAdapter(activity);
        }

        activity.wifiListView.setAdapter(activity.ssidAdapter);

        if (activity.messageDialog.isShowing())
        {
            activity.messageDialog.dismiss();
        }
    }

    @NonNull
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // When the system font scale differs from 1, the resources configuration is replaced with
        // DefaultConfigs.createDefault().
        if (configuration.fontScale != 1) {
            resources.updateConfiguration(DefaultConfigs.createDefault(), resources.getDisplayMetrics());
        }
        return resources;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the activity is shown.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_select_wifi_view);

        Intent intent = getIntent();
        titleText = intent.getStringExtra("title_text");
        deviceName = intent.getStringExtra("device_name");

        titleView = (TextView) findViewById(R.id.selectWifi_title);
        titleView.setText(titleText);

        ImageButton btnBack = (ImageButton) findViewById(R.id.selectWifi_back);
        btnBack.setOnClickListener(new BackClickListener());

        ImageButton btnSearch = (ImageButton) findViewById(R.id.selectWifi_search);
        btnSearch.setOnClickListener(new SearchClickListener());

        // Created here because startScan, first called from onResume, shows it.
        messageDialog = new MessageDialog(this);
        Button btnNext = (Button) findViewById(R.id.selectWifi_next);
        btnNext.setOnClickListener(new NextClickListener());

        wifiListView = (ListView) findViewById(R.id.selectWifi_list);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                preselectedSsid = null;
                SWifiAp selectedWifiAp = wifiApList.get(position);
                selectedSsid = bytesToString(selectedWifiAp.ssid);
                selectedSignal = wifiApList.get(selectedPosition).signal;
                // Dropping the adapter makes updateWifiList build a new one, so every row redraws
                // its check mark for the new choice.
                ssidAdapter = null;
                updateWifiList(SelectWifiViewActivity.this);
                selectWifi = selectedWifiAp;
            }
        });

        // Bound to the main looper so handleMessage can touch views.
        messageHandler = new WifiListHandler(getMainLooper());

        // Requires the "title_text" extra, since equals is called on it; if neither title matches,
        // camera stays null and onResume never scans.
        if (titleText.equals(getString(R.string.selectWifi_title2)))
        {
            camera = AutoPairingActivity.myCamera;
            titleView.setText(getString(R.string.selectWifi_new_title2));
        }
        else if (titleText.equals(getString(R.string.live_view_device_setting_change_wifi)))
        {
            camera = SettingListActivity.mCamera;
            String connectedSsid = intent.getStringExtra("wifi_ssid");
            preselectedSsid = connectedSsid;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK and a slide-out animation, then still passes the key to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Sends one of two broadcasts depending on MainActivity.isRestartApp; the receivers are
        // registered elsewhere.
        if (MainActivity.isRestartApp)
        {
            Intent returnLoginIntent = new Intent("returnLoginActivity");
            sendBroadcast(returnLoginIntent);
        }
        else
        {
            Intent intent = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the password screen starts a new scan.
        if (camera != null)
        {
            camera.registerIOTCListener(this);
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the timeout task and unregistering keeps callbacks from reaching a destroyed
        // activity.
        if (connectTimeout != null)
        {
            connectTimeout.removeCallbacksAndMessages(null);
            connectTimeout = null;
        }
        if (camera != null)
        {
            camera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
    {
        // Only replies from this activity's camera are forwarded; the handler then parses them on
        // the main looper.
        if (camera == this.camera)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);

            Message msg = messageHandler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The session, channel and frame callbacks are not needed for scanning and do nothing.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] payload, int payloadSize, int frameSize, byte[] header, boolean isIframe, int codecID) {

    }

    public class SearchClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            startScan();
        }
    }

    public class NextClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Only an empty selectedSsid triggers the warning; a null one, left when no scan ran,
            // goes on to the next screen.
            if (selectedSsid != null && selectedSsid.length() == 0)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectWifiViewActivity.this);
                        builder.setTitle(getString(R.string.attention));
                        builder.setMessage(getString(R.string.selectWifi_select_an_wifi_to_link));
                        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alrtDlg = builder.show();
                        alrtDlg.setCanceledOnTouchOutside(false);
                    }
                });
                return;
            }
            else
            {
                // The chosen access point is not put in the intent; it stays in the static
                // selectWifi, and only the mode title and device name are passed.
                Intent intent = new Intent(SelectWifiViewActivity.this, EnterWifiPasswordActivity.class);
                if (titleText.equals(getString(R.string.selectWifi_title2)))
                {
                    intent.putExtra("title_text", getString(R.string.selectWifi_title2));
                }
                else if (titleText.equals(getString(R.string.live_view_device_setting_change_wifi)))
                {

                    intent.putExtra("title_text", getString(R.string.live_view_device_setting_change_wifi));
                }
                intent.putExtra("device_name", deviceName);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    public class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Same exit as the hardware back key: RESULT_OK, finish and a slide-out animation.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
