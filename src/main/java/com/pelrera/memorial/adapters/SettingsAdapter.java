/*
 * Shows a fixed array of strings as one notification row per entry. An array's length cannot
 * change and the field is never reassigned after the constructor, so count always equals the
 * length that was given. notifyDataSetChanged recomputes count after the superclass notifies,
 * which leaves the value the same.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrera.memorial.R;

public class SettingsAdapter extends BaseAdapter {
    private Context mContext;
    private int count;
    private String[] arrNotificationData;

    public SettingsAdapter(Context c, String[] country) {
        mContext = c;
        this.arrNotificationData = country;
        this.count = country.length;
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        count = arrNotificationData.length;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String country;
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.list_item_notification, parent, false);
        TextView txtSettingsNotification = (TextView) v.findViewById(R.id.txtSettingsNotification);
        // For any position past the array's end, the row is returned with its default text rather
        // than throwing.
        if (arrNotificationData.length > 0 && position < arrNotificationData.length) {
            country = this.arrNotificationData[position];
            txtSettingsNotification.setText(country);
        }
        return v;
    }

}
