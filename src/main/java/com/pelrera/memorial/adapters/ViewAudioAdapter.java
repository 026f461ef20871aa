/*
 * Fills a grid with one grid_item_view_audio cell per string in the list, inflating a new cell
 * each time. getView sets nothing from the list item, so every cell shows only what the layout
 * itself contains. The cell count follows the list size from construction or from the last
 * notifyDataSetChanged.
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

public class ViewAudioAdapter extends BaseAdapter {
	private Context				mContext;
	private int					count;
	private ArrayList<String>	arraAudio	= new ArrayList<String>();
	private ImageLoader			imageLoader;

	public ViewAudioAdapter(Context c, ArrayList<String> country) {
		mContext = c;
		this.arraAudio = country;
		this.count = country.size();
		this.imageLoader = new ImageLoader(c);

	}

	/**
	 * Returns the cached count, not the live list size.
	 */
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
		count = arraAudio.size();
		super.notifyDataSetChanged();
	}

	/**
	 * position is never read, so all cells are identical.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.grid_item_view_audio, parent, false);
		ImageView imgViewAudio = (ImageView) v.findViewById(R.id.imgViewAudio);
		return v;
	}

}
