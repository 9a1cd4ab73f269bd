/*
 * Backs a ListView of cloud events with two parallel lists, times and screenshots, indexed by row
 * position. getCount follows times, so screenshots needs at least as many entries. Each row is
 * inflated once and recycled through convertView, and every field and the Play listener are bound
 * again on each call.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanex.koda.R;

import java.util.ArrayList;

/**
 * Rows of a camera's cloud events: the event time and its saved screenshot. Play opens the event
 * in the player through the activity, by the row's time and position.
 */
public class EventListAdapter extends BaseAdapter {
    public final EventListActivity activity;
    public ArrayList<String> times = new ArrayList<>();
    public ArrayList<String> screenshots = new ArrayList<>();

    public EventListAdapter(EventListActivity activity) {
        this.activity = activity;
    }

    public void updateInformation(ArrayList<String> times, ArrayList<String> screenshots) {
        // The given lists are kept as passed, not copied, and notifyDataSetChanged redraws the
        // visible rows from them.
        this.times = times;
        this.screenshots = screenshots;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.light_cam_event_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lightCam_eventList_date)).setText(times.get(position));
        // Decodes the screenshot file on each bind; if the file cannot be decoded the bitmap is
        // null and the ImageView is cleared.
        Bitmap bitmap = BitmapFactory.decodeFile(screenshots.get(position));
        ((ImageView) convertView.findViewById(R.id.lightCam_eventList_screenshot)).setImageBitmap(bitmap);
        ((Button) convertView.findViewById(R.id.lightCam_eventList_play_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is rebuilt on each bind so a recycled row plays its current
                // position, not the one it was first created for.
                activity.playPelnoZaCloudVideoByStartTime(times.get(position), position);
            }
        });
        return convertView;
    }
}
