/*
 * Shows a set of memorial locations as draggable markers on a Google map, lets the user add,
 * delete and move them, and returns the edited list to the caller. onCreate reads the list from
 * the intent, sets up the map and shared info window once in initilizeMap, then draws each entry
 * through addMarker. Three pieces of state must stay in step: the location list, the
 * snippet-to-place map and the running marker index. Deleting from the info window removes the
 * list entry. Dragging re-geocodes the marker and rewrites its entry. Adding goes through another
 * activity and onActivityResult. onClickSubmit hands the list back.
 */
package com.pelrera.memorial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrera.memorial.listener.OnInfoWindowElemTouchListener;
import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.views.MapWrapperLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ViewMultipleLocationActivity extends BaseActivityWithoutMenu {
	private TextView txtAddress;
	private ImageView imgDelete;
	private GoogleMap googleMap;
	private ViewGroup infoWindow;
	private OnInfoWindowElemTouchListener infoButtonListener;
	/**
	 * Links the request started by the action bar button to the branch in onActivityResult that
	 * accepts its reply.
	 */
	private final int REQUEST_CODE_GET_LOCATION = 1;
	/** Next marker index. It counts every location added, so each marker's snippet names one place. */
	int marker_index_pos;
	/** The place of each marker, by its snippet. */
	HashMap<String, MemorialLocation> places = new HashMap<String, MemorialLocation>();
	
	/**
	 * The list that onClickSubmit returns. Deletes remove entries from it, and drags rewrite an
	 * entry in place through getCompleteAddressString.
	 */
	ArrayList<MemorialLocation> arrMemorialLocations;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_location);
		setTitle(getString(R.string.txt_view_location));
		
		// An empty list is the default, so later adds and submits have a list to work on when the
		// intent carries no locations.
		arrMemorialLocations = new ArrayList<MemorialLocation>();
		if (getIntent().hasExtra("memorial_location"))
			arrMemorialLocations = (ArrayList<MemorialLocation>) getIntent().getSerializableExtra("memorial_location");
		
		
		// The map must exist before the loop below, because addMarker draws nothing while
		// googleMap is null.
		initilizeMap();
		marker_index_pos = 0;
		// With no extra the list starts empty and no markers are drawn.
		if (arrMemorialLocations != null){
			// marker_index_pos was just set to 0, so i and the counter advance together. Each
			// snippet therefore equals the entry's list position at creation time, for example 0,
			// 1 and 2 for three locations.
			for(int i = marker_index_pos; i < arrMemorialLocations.size(); i++){
				// The index goes into the marker snippet; delete and drag handlers find the
				// marker's place by it.
				addMarker(arrMemorialLocations.get(i),marker_index_pos);
				marker_index_pos++;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// A cancelled pick, or any other request code, leaves the list and the map unchanged.
		if (requestCode == REQUEST_CODE_GET_LOCATION && responseCode == RESULT_OK) {
			MemorialLocation  memorialLocation = new MemorialLocation();
			// getDoubleExtra falls back to 0, so a reply missing a coordinate is still appended to
			// the list below, but addMarker draws no marker for it.
			memorialLocation.lat = data.getDoubleExtra("lat", 0);
			memorialLocation.lng = data.getDoubleExtra("lng", 0);
			memorialLocation.address = data.getStringExtra("address");
			arrMemorialLocations.add(memorialLocation);
			addMarker(memorialLocation, marker_index_pos);
			marker_index_pos++;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		Button btnDone = (Button) findViewById(R.id.btnDone);

		btnDone.setText(getString(R.string.btn_add_location));
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(ViewMultipleLocationActivity.this, AtSpecialLocation.class);
				i.putExtra("from", "ViewMultipleLocationActivity");
				startActivityForResult(i, REQUEST_CODE_GET_LOCATION);
			}
		});
		
		ImageView imgBack = (ImageView) findViewById(R.id.imgDrawer);
		imgBack.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED, so going back
				// discards every edit.
				ViewMultipleLocationActivity.super.finish();
			}
		});
		txtTitle.setText(title);
	}
	
	/**
	 * An empty list, including one emptied by deleting every marker, only shows a toast. Otherwise
	 * the whole list goes back under "memorial_location" with RESULT_OK.
	 */
	public void onClickSubmit(View v) {
		if(arrMemorialLocations.size() > 0 ) {
			Intent i = new Intent();
			i.putExtra("memorial_location", arrMemorialLocations);
			setResult(RESULT_OK, i);
			ViewMultipleLocationActivity.super.finish();
		} else {
			Toast.makeText(ViewMultipleLocationActivity.this, "Please add location", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initilizeMap() {
		// The null check limits the setup below to one run, even if this method is called again.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
			GoogleMapOptions op = new GoogleMapOptions();
			op.zOrderOnTop(true);
			SupportMapFragment.newInstance(op);
			// Without a map the method stops here, so no info window is built and later addMarker
			// calls draw nothing.
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
				return;
			}

			// Convert the map footer height from dp to pixels
			final int MAP_FOOTER_HEIGHT_DP = 59;
			// For example, at a density of 2.0 the footer is 59 × 2 + 0.5 = 118.5, which truncates
			// to 118 pixels.
			final int MAP_FOOTER_HEIGHT_PIXELS = getPixelsFromDp(this, MAP_FOOTER_HEIGHT_DP);
			mapWrapperLayout.init(googleMap, MAP_FOOTER_HEIGHT_PIXELS);

			// One info window view is inflated here and refilled for every marker in
			// getInfoContents. Only one window shows at a time.
			this.infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.marker_item_location, null);
			this.txtAddress = (TextView) this.infoWindow.findViewById(R.id.txtMarkerAddress);
			this.imgDelete = (ImageView) this.infoWindow.findViewById(R.id.imgDelete);

			// Listeners for marker info window
			this.infoButtonListener = new OnInfoWindowElemTouchListener(this.imgDelete, getResources().getDrawable(R.drawable.det_icon), getResources().getDrawable(R.drawable.det_icon)) {
				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					// The snippet leads to the marker's place, and that object is removed from the
					// list. Its position in the list does not matter.
					arrMemorialLocations.remove(places.get(marker.getSnippet()));
					marker.remove();
				 
				}
			};

			this.imgDelete.setOnTouchListener(this.infoButtonListener);
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the map's default frame, so the map calls
					// getInfoContents for the inner view.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					
					// Setting up the infoWindow with current's marker info
					txtAddress.setText(marker.getTitle());
					 
					// Tells the delete listener which marker a tap on the delete icon applies to.
					infoButtonListener.setMarker(marker);

					// We must call this to set the current marker's and infoWindow references to the MapWrapperLayout
					mapWrapperLayout.setMarkerWithInfoWindow(marker,infoWindow);
					return infoWindow;
				}
			});
		}
	}
	
	/**
	 * Converts a dp value to pixels.
	 */
	public static int getPixelsFromDp(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds a positive result to the nearest pixel instead of
	    // always down.
	    return (int) (dpValue * scale + 0.5f);
	}

	private void addMarker(final MemorialLocation memorialLocation,int marker_index_postion) {

		// A location with either coordinate exactly 0, or any location without a map, gets no
		// marker and no camera move.
		if (googleMap != null && memorialLocation.lat != 0 && memorialLocation.lng != 0) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(memorialLocation.lat,memorialLocation.lng));
			markerOptions.title(memorialLocation.address);
			markerOptions.snippet(String.valueOf(marker_index_postion));
			markerOptions.draggable(true);
			googleMap.addMarker(markerOptions);
			// The place is keyed by the same string as the snippet, so the delete and drag
			// handlers can find it from a marker.
			places.put(String.valueOf(marker_index_postion), memorialLocation);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

			// Move the map so that it is centered on the new marker.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(memorialLocation.lat, memorialLocation.lng)).zoom(12).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			// Each call replaces the map's single drag listener. All copies are identical, so the
			// last one set serves every marker.
			googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

				@Override
				public void onMarkerDragStart(Marker marker) {
					marker.hideInfoWindow();
				}

				@Override
				public void onMarkerDragEnd(Marker marker) {
					LatLng latLng = marker.getPosition();
					double lat = latLng.latitude;
					double lng = latLng.longitude;
					// The marker's place gives both the list entry to update and its loc_id,
					// which is written back unchanged. It takes the new position even when no
					// address is found for it.
					MemorialLocation place = places.get(marker.getSnippet());
					place.lat = lat;
					place.lng = lng;
					// Passes the place's current list position, found by indexOf, not its snippet.
					// After earlier deletes the two can differ, for example snippet 2 at position
					// 1.
					String address = getCompleteAddressString(lat, lng, place.address, arrMemorialLocations.indexOf(place), place.loc_id);
					marker.setTitle(address);
					marker.showInfoWindow();
				}

				@Override
				public void onMarkerDrag(Marker marker) {
				}
			});
		}
	}

	/**
	 * Reverse-geocodes one address for the point and writes the point, the address and loc_id into
	 * the list entry at the given index. It returns the joined address lines, an empty string when
	 * the geocoder returns null, or the old address when an exception is thrown before an address
	 * is built.
	 */
	private String getCompleteAddressString(double LATITUDE, double LONGITUDE, String location, int marker_index_postion, String loc_id) {
		String strAdd = "";
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
			if (addresses != null) {
				// An empty result list throws here, so control goes to the catch and the old
				// address is returned.
				Address returnedAddress = addresses.get(0);
				StringBuilder strReturnedAddress = new StringBuilder("");

				// The bound is inclusive, and each line gets a trailing newline. A maximum index
				// of 1 with lines A and B gives "A\nB\n".
				for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
					strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
				}
				strAdd = strReturnedAddress.toString();
				Log.w("My Current loction address", "" + strReturnedAddress.toString());

				if (arrMemorialLocations != null) {
					arrMemorialLocations.get(marker_index_postion).lat = LATITUDE;
					arrMemorialLocations.get(marker_index_postion).lng = LONGITUDE;
					arrMemorialLocations.get(marker_index_postion).address = strReturnedAddress.toString();
					arrMemorialLocations.get(marker_index_postion).loc_id = loc_id;
				}
			} else {
				Log.w("My Current loction address", "No Address returned!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("My Current loction address", "Canont get Address!");
			// strAdd is set only after the lines are joined. An exception while updating the list
			// entry therefore still returns the geocoded text, not the old address.
			if (strAdd == null || strAdd.equals("")) {
				strAdd = location;
			}
		}
		return strAdd;
	}
}
