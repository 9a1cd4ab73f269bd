/*
 * Shows the Wi-Fi networks a camera reported as a list, with the network name, a signal icon and a
 * check on the current network, and passes the tapped network to the live-view activity. Callers
 * fill the public fields arySSID, arySignal and mWifiList, then call initWifiListComponet to
 * install a new SSIDAdapter. initWifiReference clears all of them so the adapter reports no rows.
 * A row position indexes all three collections, so they must stay in the same order.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;

import java.util.ArrayList;
import java.util.List;

public class WifiListViewClass {

    public LiveViewActivity liveViewActivity;
    public ListView listView;
    public SSIDAdapter ssidAdapter;
    public String currentSSIDString;
    public int ssidTotal = 0;
    public List<AVIOCTRLDEFs.SWifiAp> mWifiList = new ArrayList<>();
    /**
     * getView reads arySignal at every position counted from arySSID, so arySignal must be at
     * least as long.
     */
    public String[] arySSID = null;
    public int[] arySignal = null;
    
    public WifiListViewClass(LiveViewActivity _liveViewActivity, MyCamera camera, ListView _listView) {
        
        liveViewActivity = _liveViewActivity;
        // With a null list view, no click listener is attached and listView stays null, so
        // initWifiListComponet must not be called.
        if (_listView != null) {
            listView = _listView;
            listView.setOnItemClickListener(new WifiItemClickListener());
        }
        
    }
    
    public void initWifiListComponet(){
        
        if (ssidAdapter != null) ssidAdapter = null;
        
        // A new adapter is made on each call, so the list re-reads the arrays from the first row.
        ssidAdapter = new SSIDAdapter(liveViewActivity);
        listView.setAdapter(ssidAdapter);
    }
    
    public void initWifiReference(){
        
        // Clears every field the adapter and the click listener read. currentSSIDString becomes
        // empty, so no row can match it.
        arySSID = null;
        arySignal = null;
        currentSSIDString = "";
        ssidTotal = 0;
        mWifiList.clear();
    }
    
    public class SSIDAdapter extends BaseAdapter {
        
        public LayoutInflater inflater;
    
        public SSIDAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
    
        @Override
        public int getCount() {
            if (arySSID == null)
                return 0;
            return arySSID.length;
        }
    
        @Override
        public Object getItem(int i) {
            // Returns the Integer -1 rather than null when no list is loaded.
            if (arySSID == null)
                return -1;
            return arySSID[i];
        }
    
        @Override
        public long getItemId(int i) {
            return -1;
        }
    
        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
        
            ViewHolder holder = null;
          
            // Rows are recycled: a new view and holder are made only when none is passed in;
            // otherwise the holder stored in the view's tag is reused. That is why every field is
            // set again below.
            if (view == null) {
                view = inflater.inflate(R.layout.wifi_ssid_item, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) view.findViewById(R.id.txtName);
                holder.imgCheck = (ImageView) view.findViewById(R.id.imgRight);
                holder.imgSignal = (ImageView) view.findViewById(R.id.imgSignal);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            if (holder != null && arySSID != null && arySignal != null){
                
                String s = arySSID[position];
                
                if (s != null) {
                    
                    // An empty SSID is shown as the localized unknown text but never gets the
                    // check mark below.
                    if (s.equalsIgnoreCase("")) s = liveViewActivity.getString(R.string.unknown);
                    holder.Nickname.setText(s);
                } else {
                    
                    holder.Nickname.setText("");
                }
    
                // The check is shown only for a non-empty SSID that matches currentSSIDString
                // exactly, case-sensitive, unlike the case-insensitive empty test above.
                if (arySSID[position] != null && arySSID[position].equals(currentSSIDString) && !arySSID[position].equals(""))
                    holder.imgCheck.setVisibility(View.VISIBLE);
                else
                    holder.imgCheck.setVisibility(View.GONE);
    
                holder.imgSignal.setVisibility(View.VISIBLE);
                // Signal values 1 and 2 have their own icons; any other value, including 0 or a
                // negative number, shows wifi_3.
                if (arySignal[position] == 1){
                    
                    holder.imgSignal.setBackgroundResource(R.drawable.wifi_1);
                } else if (arySignal[position] == 2){
                    
                    holder.imgSignal.setBackgroundResource(R.drawable.wifi_2);
                } else
                    holder.imgSignal.setBackgroundResource(R.drawable.wifi_3);
            }
    
            return view;
        }
        
        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgCheck;
            public ImageView imgSignal;
        }
    }
    
    public class WifiItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> aview, final View childview, final int position, long arg3) {
        
            if (position == -1)
                return;
      
            // The clicked position indexes mWifiList, so it must hold an entry for every row
            // arySSID shows, in the same order.
            AVIOCTRLDEFs.SWifiAp ap = (AVIOCTRLDEFs.SWifiAp) mWifiList.get(position);
            if (liveViewActivity != null)
                liveViewActivity.setWifi(ap);
        }
    }
}
