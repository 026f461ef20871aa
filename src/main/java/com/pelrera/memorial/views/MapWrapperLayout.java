package com.pelrera.memorial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map that hands touches to the views of an open info window, which the map
 * itself only draws as a picture.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** bottomOffsetPixels: the height of the marker below the info window. */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			MotionEvent copy = MotionEvent.obtain(ev);
			copy.offsetLocation(0, bottomOffsetPixels);
			boolean handled = infoWindow.dispatchTouchEvent(copy);
			copy.recycle();
			if (handled)
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
