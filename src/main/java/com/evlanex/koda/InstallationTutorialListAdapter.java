/*
 * Supplies the rows of the tutorial list. Each row shows one title from the list given to
 * updateInformation, plus a button that passes that title back to the owning activity's
 * startInstallationVideo. The constructor measures the real screen height once, and every row is
 * sized to one eighth of that height. getCount and getItem treat a list that has not been set yet
 * as empty.
 */
package com.evlanex.koda;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class InstallationTutorialListAdapter extends BaseAdapter
{

    public LayoutInflater inflater;
    public ArrayList<String> items;
    public InstallationTutorialListActivity activity;
    /**
     * Row height in pixels, fixed at construction. For example, a real height of 2400 px gives
     * rows of 300 px.
     */
    public int itemHeight = 0;

    public InstallationTutorialListAdapter(InstallationTutorialListActivity activity)
    {
        inflater = (LayoutInflater) activity .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        // 取得螢幕解析度
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including system bar areas, so the row
        // height is based on the whole screen.
        display.getRealMetrics(metrics);

        itemHeight = (int) (metrics.heightPixels * (1.0 / 8.0));
    }

    public int getCount()
    {
        // A list not yet set counts as 0 rows, so the ListView shows nothing before
        // updateInformation is called.
        int n = 0;
        if (items != null)
        {
            n = items.size();
        }
        return n;
    }

    public Object getItem(int position)
    {
        Object o = null;
        if (items != null)
        {
            o = items.get(position);
        }

        return o;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertview, ViewGroup parent)
    {
        // Each call inflates a fresh row. The holder only groups the two views looked up for this
        // one call.
        ViewHolder holder = new ViewHolder();
        View vi = inflater.inflate(R.layout.help_guide_list_item, null);  // 绑定item layout
        holder.itemTitle = (TextView) vi.findViewById(R.id.item_title);
        holder.itemButton = (Button) vi.findViewById(R.id.item_button);

        // 調整尺寸
        vi.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                itemHeight
        ));

        holder.itemTitle.setText(items.get(position));
        // The listener stores only the position. The title is fetched from items at click time, so
        // it follows the list current when tapped.
        holder.itemButton.setOnClickListener(new ItemButtonClickListener(position));

        return vi;
    }

    public void updateInformation(ArrayList<String> items)
    {
        // The reference is stored directly, and notifyDataSetChanged makes the ListView ask for
        // its count and rows again.
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ViewHolder
    {
        public TextView itemTitle;
        public Button itemButton;
    }

    // 判別按了listview 哪一個按鈕
    public class ItemButtonClickListener implements View.OnClickListener
    {
        public int position = 0;
        public ItemButtonClickListener(int position)
        {
            this.position = position;
        }
        @Override
        public void onClick(View v)
        {
            activity.startInstallationVideo(items.get(position));
        }
    }
}
