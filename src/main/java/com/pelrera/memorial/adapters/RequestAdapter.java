/*
 * Shows contribution requests in a list. Each row gives the memorial name and the contributor
 * name, loads the memorial picture through ImageLoader, and styles an action button according to
 * the request's status code. The list is held by reference and the row count is a snapshot of its
 * size. A caller therefore changes the list and then calls notifyDataSetChanged, which recounts
 * before notifying observers.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.R;
import com.pelrera.memorial.model.Contribution;
import com.pelrera.memorial.utils.ImageLoader;

import java.util.ArrayList;

public class RequestAdapter extends BaseAdapter {
    private Context mContext;
    private int count;
    private ArrayList<Contribution> arrMemorial = new ArrayList<Contribution>();
    /**
     * A single loader, built with the adapter's context, serves every row image.
     */
    private ImageLoader imageLoader;

    public RequestAdapter(Context c, ArrayList<Contribution> country) {
        mContext = c;
        this.arrMemorial = country;
        this.count = country.size();
        this.imageLoader = new ImageLoader(c);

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
     * Recounting before super notifies means the redraw sees the current list size.
     */
    public void notifyDataSetChanged() {
        count = arrMemorial.size();
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Contribution memorial;
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.request_item_memorial, parent, false);
        TextView txtMemorialName = (TextView) v.findViewById(R.id.txtMemorialName);
        TextView txtContributorName = (TextView) v.findViewById(R.id.txtContributionName);
        ImageView imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
        Button btnAction = (Button) v.findViewById(R.id.btnAction);

        // Positions past the end of the list keep the layout's default text, image and button.
        if (arrMemorial.size() > 0 && position < arrMemorial.size()) {
            memorial = this.arrMemorial.get(position);
            txtMemorialName.setText(memorial.memorial_name);
            txtContributorName.setText(memorial.contribution_name);
            // The image URL is the fixed memorial_image upload folder followed by the item's
            // memorial_image file name, and true is passed as the last argument.
            imageLoader.DisplayImage("http://memorial-host.example/memorial_api/developer/uploads/memorial_image/"
                    + memorial.memorial_image, imgProfilePic, true);
            // Status 0 gives the pending label and background, 1 gives approved and 2 gives
            // rejected. Any other value, for example 3, hides the button with INVISIBLE, so it
            // still takes up its space in the row.
            if (memorial.status == 0) {
                btnAction.setText(mContext.getString(R.string.pending));
                btnAction.setBackgroundResource(R.drawable.peniding);
            } else if (memorial.status == 1) {
                btnAction.setText(mContext.getString(R.string.approved));
                btnAction.setBackgroundResource(R.drawable.approved);
            } else if (memorial.status == 2) {
                btnAction.setText(mContext.getString(R.string.rejected));
                btnAction.setBackgroundResource(R.drawable.rejected);
            } else {
                btnAction.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

}
