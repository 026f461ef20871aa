/*
 * Shows each string of a fixed array as one row, inflating a fresh row view for every position.
 * The count is taken from the array length, and that array is set only in the constructor.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrera.memorial.R;

public class CountryAdapter extends BaseAdapter {
	private Context mContext;
	private String[] country;
	private int count;

	public CountryAdapter(Context c, String[] country) {
		mContext = c;
		this.country = country;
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

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Since country is assigned only in the constructor, this recomputes the same length each
		// time.
		this.count = country.length;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.row_country, parent, false);

		TextView txtCountry = (TextView) vi.findViewById(R.id.txtCountry);

		// Positions outside the array leave the row's text unset instead of throwing.
		if ((country.length > 0)&&(position < country.length)) {
			String _country = country[position];
			txtCountry.setText(_country);
		}
		return vi;
	}
}
