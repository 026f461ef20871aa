/*
 * Lists memorials with the full name, formatted birth and death dates and a picture loaded through
 * ImageLoader from a fixed upload path plus the memorial's image name. Rows are inflated fresh
 * each time. The count is cached from the caller's list and refreshed by notifyDataSetChanged.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.R;
import com.pelrera.memorial.model.Memorial;
import com.pelrera.memorial.utils.ImageLoader;
import com.pelrera.memorial.utils.Utils;

import java.util.ArrayList;

public class MemorialAdapter extends BaseAdapter {
	private Context mContext;
	private int count;
	private ImageLoader imageLoader;
	/**
	 * Replaced by the caller's list in the constructor, so the adapter and the caller share one
	 * list.
	 */
	private ArrayList<Memorial> arrMemorial = new ArrayList<Memorial>();

	public MemorialAdapter(Context c, ArrayList<Memorial> arrMemorial) {
		mContext = c;
		this.arrMemorial = arrMemorial;
		this.count = arrMemorial.size();
		imageLoader = new ImageLoader(c);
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

	@Override
	public void notifyDataSetChanged() {
		this.count = arrMemorial.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.list_item_memorial, parent, false);
		TextView txtMemorialName = (TextView) vi.findViewById(R.id.txtMemorialName);
		TextView txtBirthDate = (TextView) vi.findViewById(R.id.txtBorn);
		TextView txtDeathDate = (TextView) vi.findViewById(R.id.txtDied);
		ImageView imgProfilePic = (ImageView) vi.findViewById(R.id.imgProfilePic);

		// Rows beyond the current list size keep the layout's default text and image.
		if ((arrMemorial.size() > 0) && (position < arrMemorial.size())) {
			Memorial memorial = arrMemorial.get(position);
			// Joins the three name parts with single spaces, so an empty middle name leaves two
			// spaces between the first and last names.
			txtMemorialName.setText(memorial.getFirst_name() + " " + memorial.getMiddle_name() + " " + memorial.getLast_name());
			txtBirthDate.setText(Utils.getDateInValidFormat(memorial.getBirth_date()));
			txtDeathDate.setText(Utils.getDateInValidFormat(memorial.getDeath_date()));
			imageLoader.DisplayImage("http://memorial-app.example/memorial_api/developer/uploads/memorial_image/" + memorial.getImage(),imgProfilePic, true);
			
		}
		return vi;
	}
}
