/*
 * Adapts a list of plain strings to ListView rows. Each row is a freshly inflated
 * account_information_list_item whose item_title shows one string. The owning activity replaces
 * the whole list through updateInformation, which also triggers the redraw.
 */
package com.evlanex.koda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AccountInformationListAdapter extends BaseAdapter {
    public static class ViewHolder {
        public TextView itemTitle;
    }

    public LayoutInflater inflater;
    public ArrayList<String> items;

    public AccountInformationListAdapter(AccountInformationListActivity activity) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reports zero rows until updateInformation supplies a list, so the ListView asks for no
        // row views before then.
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
        // A new row is inflated on every call and convertView is ignored, so rows are not
        // recycled.
        ViewHolder holder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.account_information_list_item, null);

        holder.itemTitle = (TextView) itemView.findViewById(R.id.item_title);

        holder.itemTitle.setText(items.get(position));

        return itemView;
    }

    public void updateInformation(ArrayList<String> informations) {
        // Keeps the caller's list object itself, not a copy, so the activity and the adapter share
        // one list.
        items=informations;
        notifyDataSetChanged();
    }

}
