/*
 * Builds a map info window for memorial markers from data packed into the marker's snippet. It
 * sets the name, birth and death dates, and an image read from the temp image folder when that
 * file exists. It also remembers the last marker shown, so refreshInfoWindow can redraw its
 * window.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelrera.memorial.R;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.ImageLoader;
import com.pelrera.memorial.utils.Utils;

import java.io.File;

public class MemorialInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	/**
	 * The marker whose window was built most recently. refreshInfoWindow uses it.
	 */
	Marker mSelectedMarker;
	LayoutInflater inflater = null;
	Context mContext;
	ImageLoader imgLoader;

	public MemorialInfoWindowAdapter(Context mContext) {
		this.mContext = mContext;
		imgLoader = new ImageLoader(mContext);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Because getInfoWindow never returns null, the map does not use this method.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		mSelectedMarker = marker;
		View view = inflater.inflate(R.layout.marker_item_memorial, null);
		if (marker != null) {
			ImageView imgMemorial = (ImageView) view.findViewById(R.id.imgMemorial);
			TextView txtMemorialName = (TextView) view.findViewById(R.id.txtMemorialName);
			TextView txtBirthDate = (TextView) view.findViewById(R.id.txtBirth);
			TextView txtDiedDate = (TextView) view.findViewById(R.id.txtDied);
			// The snippet is split on commas: field 0 is the name, 1 the birth date, 2 the death
			// date and 4 the image file suffix. Field 3 is not read here. A snippet with fewer
			// than five fields throws, and a name containing a comma shifts every field.
			String[] memorialData = marker.getSnippet().split(",");
			txtMemorialName.setText(memorialData[0]);
			txtBirthDate.setText("Birth : " + Utils.getDateInValidFormat(memorialData[1]));
			txtDiedDate.setText("Death : " + Utils.getDateInValidFormat(memorialData[2]));
			File imagePathMemorial = new File(General.TempImagePath + File.separator + "memorial_marker_image" + memorialData[4]);
			// When the file is missing, or fails to decode, the layout's default image stays.
			if (imagePathMemorial.exists()) {
				Bitmap bmp = Utils.getScaledBitmap(General.TempImagePath + File.separator + "memorial_marker_image" + memorialData[4]);
				if (bmp != null) {
					imgMemorial.setImageBitmap(bmp);
				}
			}
		}
		return view;
	}

	/**
	 * The map draws an info window as a snapshot, so showing it again is what makes a changed
	 * image appear. Nothing happens before any window has been built.
	 */
	public void refreshInfoWindow() {
		if (mSelectedMarker != null) {
			mSelectedMarker.showInfoWindow();
		}
	}
}
