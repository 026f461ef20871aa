/*
 * Fills a grid with one image cell per file name in the list, each loaded by ImageLoader from the
 * memorial_media upload folder. The count is a snapshot of the list size. notifyDataSetChanged
 * refreshes it before the superclass notifies, so names added to the list appear only after that
 * call.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrera.memorial.R;
import com.pelrera.memorial.utils.ImageLoader;

import java.util.ArrayList;

public class ViewImageAdapter extends BaseAdapter {
    private Context mContext;
    private int count;
    private ArrayList<String> arrImage = new ArrayList<String>();
    private ImageLoader imageLoader;

    public ViewImageAdapter(Context c, ArrayList<String> country) {
        mContext = c;
        this.arrImage = country;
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

    public void notifyDataSetChanged() {
        count = arrImage.size();
        super.notifyDataSetChanged();
    }

    /**
     * A new cell is inflated on every call, and convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.grid_item_view_image, parent, false);
        ImageView imgViewImage = (ImageView) v.findViewById(R.id.imgViewImage);

        if (arrImage.size() > 0 && position < arrImage.size()) {
            // Each entry is appended directly to the folder prefix, so entries must be bare names
            // relative to memorial_media. Here false is passed as the last argument, while the
            // profile pictures elsewhere pass true.
            imageLoader.DisplayImage("http://memorial-host.example/memorial_api/developer/uploads/memorial_media/"
                    + this.arrImage.get(position), imgViewImage, false);
        }
        return v;
    }

}
