/*
 * Renders help titles as rows of one fixed height, each with a button that reports back to
 * HelpGuideListActivity. The height is computed once, at construction, from the screen size. A
 * click is resolved when it happens: the row's title is looked up in the current list and passed
 * to startHelpGuide.
 */
package com.evlanex.koda;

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

public class HelpGuideListAdapter extends BaseAdapter {
    public static class ViewHolder {
        public TextView itemTitle;
        public Button itemButton;
    }

    public LayoutInflater inflater;
    public ArrayList<String> items;
    public HelpGuideListActivity activity;
    public int itemHeight;

    public HelpGuideListAdapter(HelpGuideListActivity activity) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        // Uses the full physical display height, system bars included, divided by eight. Example:
        // a 2400-pixel-tall screen gives 300-pixel rows, and the int cast truncates any fraction
        // toward zero.
        itemHeight = (int) (dm.heightPixels / 8f);
    }

    @Override
    public int getCount() {
        // Zero rows until updateInformation supplies a list.
        if (items!=null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (items!=null) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Each call inflates a new row and ignores convertView, so a new click listener is
        // attached every time a row is drawn.
        View itemView = inflater.inflate(R.layout.help_guide_list_item, null);

        holder.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
        holder.itemButton = (Button) itemView.findViewById(R.id.item_button);

        // Forces every row to the precomputed height, whatever its content.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        holder.itemTitle.setText(items.get(position));
        holder.itemButton.setOnClickListener(new ItemButtonClickListener(position));

        return itemView;
    }

    public void updateInformation(ArrayList<String> informations) {
        items=informations;
        notifyDataSetChanged();
    }

    public class ItemButtonClickListener implements View.OnClickListener {
        public int position;

        public ItemButtonClickListener(int eventActionItemPosition){
            super();
            position = eventActionItemPosition;
        }

        @Override
        public void onClick(View v) {
            // Reads the title at click time from the current list, so a list swapped in by
            // updateInformation decides the destination.
            String item = items.get(position);
            activity.startHelpGuide(item);
        }
    }


}
