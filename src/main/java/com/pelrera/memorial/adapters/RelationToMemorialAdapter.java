/*
 * Lists relation strings, one text row each. The row count is cached from the list size when the
 * adapter is built and is refreshed only by notifyDataSetChanged, so a caller that edits the list
 * must call that method before the view sees the new size.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrera.memorial.R;

import java.util.ArrayList;

public class RelationToMemorialAdapter extends BaseAdapter {
    private Context mContext;
    private int count;
    private ArrayList<String> relation = new ArrayList<String>();

    public RelationToMemorialAdapter(Context c, ArrayList<String> country) {
        mContext = c;
        this.relation = country;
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
     * Recounting before super notifies means the redraw that super triggers reads the updated
     * size.
     */
    public void notifyDataSetChanged() {
        count = relation.size();
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String memorial;
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View v = vi.inflate(R.layout.row_relation, parent, false);

        TextView txtRelation = (TextView) v.findViewById(R.id.txtRelation);

        // If the list shrank without a notify, positions past its end keep the layout's default
        // text instead of throwing.
        if (relation.size() > 0 && position < relation.size()) {
            memorial = this.relation.get(position);
            txtRelation.setText(memorial);
        }

        return v;
    }

}
