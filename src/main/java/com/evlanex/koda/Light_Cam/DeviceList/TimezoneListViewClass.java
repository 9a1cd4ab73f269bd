/*
 * Builds a selectable time-zone list from a bundled CSV asset and shows it in a supplied ListView.
 * readCSV reads the asset twice: once to count lines and size three parallel arrays (zone IDs,
 * display labels, current GMT offsets), then again to fill them, after which it installs a fresh
 * TimezoneAdapter. The adapter draws rows from those arrays and marks the row whose label equals
 * currentCountry. The click listener sends the chosen ID, offset text and label back to whichever
 * activity built this object. The arrays stay null until readCSV runs, so the adapter reports zero
 * rows before then.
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

import com.evlanex.koda.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimezoneListViewClass extends ListView{
    
    /**
     * Each constructor sets only one of these two fields. The click listener and readCSV send
     * their results to the non-null one, trying activity first.
     */
    public LiveViewActivity activity = null;
    public SettingListActivity settingActivity = null;
    
    /**
     * Parallel arrays indexed by list row: the zone ID, a "City (Country)" label, and the zone's
     * current offset as "GMT ±hh:mm".
     */
    public String[] timezoneIds, timezoneOffsets, displayNames;
    /**
     * Label of the row that gets the check image.
     */
    public String currentCountry;
    
    public String logTag = "SmartHome";
    public String logPrefix = "TimezoneListViewClass - ";
    
    public ListView listView;
    public TimezoneAdapter adapter;
    
    public TimezoneListViewClass(LiveViewActivity _avtivity, ListView _listView) {
        super(_avtivity);
        activity = _avtivity;
    
        this.listView = _listView;
        this.listView.setOnItemClickListener(new TimezoneItemClickListener());
    }
    
    public TimezoneListViewClass(SettingListActivity _avtivity, ListView _listView) {
        super(_avtivity);
        settingActivity = _avtivity;
        
        this.listView = _listView;
        this.listView.setOnItemClickListener(new TimezoneItemClickListener());
    }
    
    public class TimezoneAdapter extends BaseAdapter {
        public LayoutInflater mInflater;
        
        public TimezoneAdapter(LiveViewActivity p){
            mInflater = (LayoutInflater)p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public TimezoneAdapter(SettingListActivity p){
            mInflater = (LayoutInflater)p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return timezoneIds != null ? timezoneIds.length : 0;
        }
        
        @Override
        public Object getItem(int position) {
            return timezoneIds != null ? timezoneIds[position] : null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row with no view reuse. The check image is only ever
            // switched on here; otherwise it keeps the layout's own visibility.
            View vi = mInflater.inflate(R.layout.light_cam_timezone_list_item, null);
            TextView text = (TextView) vi.findViewById(R.id.timezone_list_item_text);
            TextView textDetail = (TextView) vi.findViewById(R.id.timezone_list_item_detail_text);
            ImageView imgCheck = (ImageView) vi.findViewById(R.id.timezone_list_item_imgRight);
            
            if (displayNames[position] != null)
                text.setText(displayNames[position]);
            
            if (timezoneOffsets[position] != null)
                textDetail.setText(timezoneOffsets[position]);
    
            // The comparison uses the label text, so currentCountry must be in formatZoneName's
            // form, for example "Tokyo (Asia)".
            if (text.getText().toString().equals(currentCountry))
                imgCheck.setVisibility(View.VISIBLE);
            
            return vi;
        }
    }
    
    public class TimezoneItemClickListener implements AdapterView.OnItemClickListener{
        
        @Override
        public void onItemClick(final AdapterView<?> aview, final View childview, final int position, long arg3) {
            
            // Guards the invalid position value before it is used as an array index.
            if (position == -1)
                return;
            
            // The offset text is read back from the clicked row's detail view; it is the same
            // string stored in timezoneOffsets.
            TextView tv = (TextView) childview.findViewById(R.id.timezone_list_item_detail_text);
            
            if (activity != null) {
                activity.setTimezone(timezoneIds[position], tv.getText().toString(), displayNames[position]);
            } else if (settingActivity != null){
                settingActivity.setTimezone(timezoneIds[position], tv.getText().toString(), displayNames[position]);
            }
        }
    }
    
    /**
     * Splits a zone ID at its first slash: characters before it become the country, and all later
     * characters, with slashes dropped, become the city. For example, "Asia/Tokyo" gives "Tokyo
     * (Asia)" and "America/New_York" gives "New_York (United States)", while "America/Montreal"
     * stays "Montreal (America)". An ID equal to GMT in any letter case is returned unchanged.
     */
    public final String formatZoneName (String text){
        
        if (text.equalsIgnoreCase("GMT")) return text;
        
        String country = "";
        String city = "";
    
        boolean isCounty = true;
        for (int i=0; i<text.length(); i++){
            
            char ch = text.charAt(i);
            
            if (ch == '/') isCounty = false;
            
            if (ch != '/' && isCounty == true)
                country = String.format("%s%c", country, ch);
            else if (ch != '/')
                city = String.format("%s%c", city, ch);
        }
        
        if (country.equalsIgnoreCase("America") == true && city.equalsIgnoreCase("Montreal") == false && city.equalsIgnoreCase("Santa_Isabel") == false && city.equalsIgnoreCase("Shiprock") == false)
            country = "United States";
            
        return String.format("%s (%s)", city, country);
    }
    
    /**
     * Only the first comma-separated field of each line is used, as the zone ID; the label and
     * offset are derived from it.
     */
    public void readCSV (String _currentCountry) {
        
        String[] files = { "timeZone2018_new.csv" };
        // Pass 1 writes the line count of file i into counter[i + 1]. With the single file,
        // counter[1] holds its line count, and counter[0] stays 0 as the first row that pass 2
        // fills.
        int[] counter = { 0,0,0,0,0,0 };
        
        // pass 1: get line count
        for (int index = 1; index<=files.length; index++){
            
            String file = files[index-1];    // csv file
            int count = counter[index-1];    // line count
            
            InputStream is;
            BufferedReader reader;
            
            try {
                // open the input stream
                is = getResources().getAssets().open(file);
                reader = new BufferedReader(new InputStreamReader(is));
            } catch (IOException e){
                
                e.printStackTrace();
                // If the file cannot be opened, the count stays 0, the arrays are created empty
                // and the list shows no rows.
                counter[index] = count;
                continue;
            }
            
            try {
                String line = "";
                while ((line = reader.readLine()) != null){
                    
                    count++;
                }
                
            } catch (IOException e){
                // a read error just ends the count
            } finally {
                
                try{
                    
                    is.close();
                    reader.close();
                } catch (IOException ex){}
            }
    
            counter[index] = count;
        }
    
        // prepare all arrays
        timezoneOffsets = new String[counter[1]];
        timezoneIds = new String[counter[1]];
        displayNames = new String[counter[1]];
        
        // pass 2: retrieve content
        for (int index = 0; index<files.length; index++){
            
            String file = files[index];    // csv file
            int count = counter[index];    // line count
            
            InputStream is = null;
            BufferedReader reader = null;
            
            try {
                // open the input stream
                is = getResources().getAssets().open(file);
                reader = new BufferedReader(new InputStreamReader(is));
                
                String line = "";
                while ((line = reader.readLine()) != null){
                    
                    String[] fields = line.split(",");
                    
                    timezoneIds[count] = fields[0];
                    
                    displayNames[count] = formatZoneName(fields[0]);
                    
                    //Date: 当前时间获取
                    Date date = new Date();
                    // IDs that TimeZone does not recognise fall back to GMT, which gives offset 0
                    // and "GMT +00:00".
                    TimeZone timeZone = TimeZone.getTimeZone(fields[0]);
                    // The offset is in seconds for the current instant, so daylight saving is
                    // included. For example, -12600 gives z_hour -3 and z_min |(-210) % 60| = 30,
                    // printed "GMT -03:30"; 19800 gives "GMT +05:30".
                    int offset = timeZone.getOffset(date.getTime()) / 1000;
                    int z_hour = offset/3600;
                    int z_min = Math.abs(offset/60%60);
                    
                    String tzString;
                    // Negative offsets get an explicit "-" before the absolute hour, and positive
                    // offsets an explicit "+".
                    if (offset < 0)
                        tzString = String.format(Locale.getDefault(), "GMT -%02d:%02d", Math.abs(z_hour), z_min);
                    else
                        tzString = String.format(Locale.getDefault(), "GMT +%02d:%02d", z_hour, z_min);
                    
                    timezoneOffsets[count] = tzString;
                    
                    count++;
                }
                
            } catch (IOException e){
                
                e.printStackTrace();
            } finally {
                
                try{
                    
                    if (reader != null) {
                        is.close();
                        reader.close();
                    }
                } catch (IOException ex){}
            }
        }
    
        // Set before the adapter is built, so the first getView calls already see the label to
        // check.
        currentCountry = _currentCountry;
        
        // prepare adapter
        if (adapter != null) adapter = null;
        
        // The adapter reads the outer arrays directly, so it is created only after they are
        // filled; any previous adapter is simply replaced.
        if (activity != null)
            adapter = new TimezoneAdapter (activity);
        else if (settingActivity != null)
            adapter = new TimezoneAdapter (settingActivity);
            
        listView.setAdapter(adapter);
    }
    
}
