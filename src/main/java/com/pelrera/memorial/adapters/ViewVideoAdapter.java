/*
 * Fills a grid with one grid_item_view_video cell per string in the list. No cell reads its
 * string, so each one shows only the layout's own content. The count follows the list size at
 * construction or at the last notifyDataSetChanged, which recounts before notifying observers.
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

public class ViewVideoAdapter extends BaseAdapter {
	private Context				mContext;
	private int					count;
	private ArrayList<String>	arrayVideo	= new ArrayList<String>();
	private ImageLoader			imageLoader;

	/**
	 * The list is kept by reference, not copied, so later changes to the caller's list are what
	 * notifyDataSetChanged counts.
	 */
	public ViewVideoAdapter(Context c, ArrayList<String> country) {
		mContext = c;
		this.arrayVideo = country;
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
		count = arrayVideo.size();
		super.notifyDataSetChanged();
	}

	/**
	 * position is never read, so every cell comes out the same.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.grid_item_view_video, parent, false);
		ImageView imgViewVideo = (ImageView) v.findViewById(R.id.imgViewVideo);
		return v;
	}

}
