/*
 * Builds navigation drawer rows from a list of labels. Labels equal to the logout or my-profile
 * strings depend on the is_logged_in flag, which is read from BaseActivity.prefs each time a row
 * is built. When the flag is false, a blank layout takes that row's place. The count stays
 * unchanged either way, so the list keeps one slot for the hidden entry.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrera.memorial.BaseActivity;
import com.pelrera.memorial.R;

import java.util.ArrayList;

public class SlidingDrawerAdapter extends BaseAdapter {
    private Context mContext;
    private int count;
    private ArrayList<String> listDrawerItem = new ArrayList<String>();

    public SlidingDrawerAdapter(Context c, ArrayList<String> country) {
        mContext = c;
        this.listDrawerItem = country;
        this.count = country.size();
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

    /**
     * Recounting before super notifies means the redraw uses the current number of labels.
     */
    public void notifyDataSetChanged() {
        count = listDrawerItem.size();
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String memorial;
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.drawer_item, parent, false);

        TextView txtName = (TextView) v.findViewById(R.id.txtNavItem);
        if (listDrawerItem.size() > 0 && position < listDrawerItem.size()) {
            memorial = this.listDrawerItem.get(position);
            txtName.setText(memorial);
            // Logout and profile entries are only shown to logged-in users
            if (memorial.equals(mContext.getString(R.string.nav_item_logout)) || memorial.equals(mContext.getString(R.string.nav_item_my_profile))) {
                // The flag defaults to false, so a missing preference hides both entries.
                // BaseActivity.prefs must already be set when the drawer builds its rows.
                if (BaseActivity.prefs.getBoolean("is_logged_in", false)) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                    // The view returned is this freshly inflated blank_layout, so the list draws
                    // the blank layout in place of the labelled row.
                    v = vi.inflate(R.layout.blank_layout, parent, false);
                }
            }

        }

        return v;
    }

}
