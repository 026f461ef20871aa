/*
 * Supplies a custom info window for Google Map markers. The window shows the address of the
 * memorial location the marker stands for, plus a delete icon. The marker's snippet is parsed as
 * an index into the location list, and tapping the icon passes that same index to the delete
 * listener. Because of this, the list order must match the snippets that were set when the markers
 * were added.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelrera.memorial.R;
import com.pelrera.memorial.interfaces.MarkerDeleteListener;
import com.pelrera.memorial.model.MemorialLocation;

import java.util.ArrayList;

public class MemorialLocationAdapter implements GoogleMap.InfoWindowAdapter {

	Context						mContext;
	LayoutInflater				inflater				= null;
	ArrayList<MemorialLocation>	arrMemorialLocations;
	MarkerDeleteListener		markerDeleteListener	= null;
	/**
	 * Holds the marker whose window was built last; it is overwritten on every getInfoWindow call,
	 * even when the marker is null.
	 */
	Marker						mSelectedMarker;

	public MemorialLocationAdapter(Context c, ArrayList<MemorialLocation> arrLocations, MarkerDeleteListener listener) {
		this.mContext = c;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrMemorialLocations = arrLocations;
		markerDeleteListener = listener;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		this.mSelectedMarker = marker;
		// Getting view from the layout file marker_item_location
		View v = inflater.inflate(R.layout.marker_item_location, null);
		if (marker != null) {
			ImageView imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
			TextView txtMarkerAddress = (TextView) v.findViewById(R.id.txtMarkerAddress);
			// The marker snippet holds the index of its location in the list
			final int position = Integer.parseInt(marker.getSnippet());
			txtMarkerAddress.setText(arrMemorialLocations.get(position).address);

			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					markerDeleteListener.onMarkerDelete(position);
				}
			});
		}
		return v;
	}

	/**
	 * The map asks for contents only when getInfoWindow returns null, and getInfoWindow always
	 * returns an inflated view here.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

}
