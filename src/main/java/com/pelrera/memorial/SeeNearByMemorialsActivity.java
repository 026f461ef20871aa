/*
 * Shows a map with a red marker for one memorial described by separate intent extras, plus a
 * marker for each location of every memorial in a serialized list extra, and opens a detail screen
 * when a marker's info window is tapped. onCreate reads the extras into fields, obtains the map,
 * starts image download tasks and then adds markers. Each added marker is stored as a key in a map
 * whose value is the Memorial that onInfoWindowClick looks up. The info window adapter and click
 * listener are registered by the eight-argument addMarker.
 */
package com.pelrera.memorial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrera.memorial.adapters.MemorialInfoWindowAdapter;
import com.pelrera.memorial.interfaces.FileDownloadListener;
import com.pelrera.memorial.model.Memorial;
import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.utils.GetFileTask;

import java.util.ArrayList;
import java.util.HashMap;

// class used for view near by memorial
public class SeeNearByMemorialsActivity extends BaseActivityWithoutMenu implements
		GoogleMap.OnInfoWindowClickListener {

	/**
	 * Stays null until initilizeMap gets it from the fragment; onCreate stops before adding
	 * markers while it is still null.
	 */
	private GoogleMap googleMap;
	private ArrayList<Memorial> arrMemorials;
	/**
	 * Keys are the Marker objects returned by the map, values the Memorial whose id is handed on
	 * when that marker's info window is clicked.
	 */
	private HashMap<Marker, Memorial> hmapLocationInfoVSMarker = new HashMap<Marker, Memorial>();
	/**
	 * This field and the ones below describe the single memorial; each keeps null, or 0 for lat
	 * and lng, when its extra is absent.
	 */
	String memorial_id;
	String address;
	double lat, lng;
	String memorial_name;
	String memorial_img_url;
	String birth_date;
	String death_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_near_by_memorial);
		setTitle("Memorials Nearby");
		// Must run first, since the download and marker steps read the fields it fills.
		getDataFromIntent(getIntent());
		// Any exception from map creation is only logged; googleMap then stays null and the early
		// return below applies.
		try {
			initilizeMap();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a map there is nothing to mark.
		if (googleMap == null)
			return;
		downloadAllImages(memorial_id, memorial_img_url, arrMemorials);
		hmapLocationInfoVSMarker.clear();
		addMarker(lat, lng, address, birth_date, death_date, memorial_img_url,
				memorial_name, memorial_id);
		// Ensures the camera moves only to the first listed memorial that passes the location
		// check.
		boolean isFirstTimeInLoop = true;
		if (arrMemorials != null) {
			for (int i = 0; i < arrMemorials.size(); i++) {
				Memorial memorial = arrMemorials.get(i);
				// Skips a memorial whose first location has an empty address or both coordinates
				// zero; get(0) assumes each memorial has at least one location with a non-null
				// address.
				if ((memorial.getArrMemorialLocations().get(0).address
						.equals(""))
						|| ((memorial.getArrMemorialLocations().get(0).lat == 0) && (memorial
								.getArrMemorialLocations().get(0).lng == 0)))
					continue;
				// Every location of a kept memorial is marked, not just the first, though
				// addMarker still drops any with a zero coordinate.
				for (int j = 0; j < memorial.getArrMemorialLocations().size(); j++) {
					MemorialLocation memorialLocation = memorial
							.getArrMemorialLocations().get(j);
					double lat = memorialLocation.lat;
					double lng = memorialLocation.lng;
					String location = memorialLocation.address;
					addMarker(lat, lng, location, memorial);
				}
				if (isFirstTimeInLoop) {
					// Centres on the memorial's first location at zoom level 6.
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(memorial
									.getArrMemorialLocations().get(0).lat,
									memorial.getArrMemorialLocations().get(0).lng))
							.zoom(6).build();
					googleMap
							.animateCamera(CameraUpdateFactory
									.newCameraPosition(cameraPosition));
					isFirstTimeInLoop = false;
				}
			}
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// findViewById below only finds txtTitle and imgBack once this custom action bar layout is
		// set.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitle.setText(title);

	}

	/**
	 * function to load map If map is not created it will create it for you
	 * */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initilizeMap() {
		// Fetches the map only once.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	// function parse intent data
	private void getDataFromIntent(Intent intent) {
		// Each field is assigned only when its extra exists, so missing extras leave the previous
		// value.
		if (intent.hasExtra("memorial_id")) {
			memorial_id = intent.getStringExtra("memorial_id");
		}
		if (intent.hasExtra("lat")) {
			lat = intent.getDoubleExtra("lat", 0);
		}
		if (intent.hasExtra("lng")) {
			lng = intent.getDoubleExtra("lng", 0);
		}
		if (intent.hasExtra("address")) {
			address = intent.getStringExtra("address");
		}
		if (intent.hasExtra("memorial_name")) {
			memorial_name = intent.getStringExtra("memorial_name");
		}
		if (intent.hasExtra("memorial")) {
			// Unchecked cast; the extra must hold an ArrayList of Memorial.
			arrMemorials = (ArrayList<Memorial>) intent
					.getSerializableExtra("memorial");
		}
		if (intent.hasExtra("birth_date")) {
			birth_date = intent.getStringExtra("birth_date");
		}
		if (intent.hasExtra("death_date")) {
			death_date = intent.getStringExtra("death_date");
		}
		if (intent.hasExtra("memorial_img_url")) {
			memorial_img_url = intent.getStringExtra("memorial_img_url");
		}

	}

	// function adds Marker to the map
	private void addMarker(double lat, double lng, String address,
			String birth_date, String death_date, String memorial_img_url,
			String memorial_name, String memorial_id) {

		// Either coordinate being zero skips the marker, so lat 0 with lng 12.5 adds nothing, a
		// stricter test than the loop's check that needs both to be zero.
		if ((lat == 0) || (lng == 0))
			return;
		// The snippet joins name, birth date, death date, image and id with commas, e.g. "Ann
		// Lee,1900,1980,a.jpg,7".
		MarkerOptions markerOptions = new MarkerOptions()
				.position(new LatLng(lat, lng))
				.title(address)
				.snippet(
						memorial_name + "," + birth_date + "," + death_date
								+ "," + memorial_img_url + "," + memorial_id);
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		Memorial memorial = new Memorial();
		memorial.setMemorial_id(memorial_id);
		memorial.setBirth_date("Birth : " + birth_date);
		memorial.setDeath_date("Deatth : " + death_date);
		// Splits on single spaces and keeps at most two words: "Mary Ann Smith" gives first name
		// "Mary" and last name "Ann".
		String[] name = memorial_name.split(" ");
		memorial.setFirst_name(name[0]);
		memorial.setLast_name(name.length > 1 ? name[1] : "");
		memorial.setImage(memorial_img_url);
		// The marker returned by the map becomes the key for the click lookup.
		hmapLocationInfoVSMarker.put(googleMap.addMarker(markerOptions), memorial);

		MemorialInfoWindowAdapter memorialInfoWindowAdapter = new MemorialInfoWindowAdapter(
				this);
		// The adapter and listener apply map-wide, so they also serve markers added later by the
		// other overload.
		googleMap.setInfoWindowAdapter(memorialInfoWindowAdapter);
		googleMap.setOnInfoWindowClickListener(this);
	}

	// function adds Marker to the map
	private void addMarker(double lat, double lng, String address,
			Memorial memorial) {
		if ((lat == 0) || (lng == 0))
			return;
		// Rebuilds the name from first and last name with one space between them.
		String memorial_name = memorial.getFirst_name() + " "
				+ memorial.getLast_name();
		String birth_date = memorial.getBirth_date();
		String death_date = memorial.getDeath_date();
		String memorial_img_url = memorial.getImage();
		MarkerOptions markerOptions = new MarkerOptions()
				.position(new LatLng(lat, lng))
				.title(address)
				.snippet(
						memorial_name + "," + birth_date + "," + death_date
								+ "," + memorial_img_url + ","
								+ memorial.getMemorial_id());
		Marker marker = googleMap.addMarker(markerOptions);
		// Stores the list's own Memorial object, not a copy built from fields.
		hmapLocationInfoVSMarker.put(marker, memorial);
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		MemorialInfoWindowAdapter memorialInfoWindowAdapter = new MemorialInfoWindowAdapter(
				this);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicks on markers absent from the map, or mapped to null, do nothing.
		if (hmapLocationInfoVSMarker.containsKey(marker)) {
			Memorial memorial = hmapLocationInfoVSMarker.get(marker);
			if (memorial == null)
				return;
			Intent intent = new Intent(this, ViewSelctedMemorial.class);
			// Only the id is passed; the next screen receives nothing else about the memorial.
			intent.putExtra("memorial_id", memorial.getMemorial_id());
			startActivity(intent);
		}

	}

	// function to download all images
	public void downloadAllImages(final String memorial_id,
			String memorial_img_url, ArrayList<Memorial> arrMemorials) {
		// The dialog is shown and dismissed within this same call, around queuing the tasks.
		progressDialog.show();
		// Each task gets the image path appended to a base location and saves it under
		// "memorial_marker_image" plus the memorial id; the downloaded file name passed back is
		// ignored.
		new GetFileTask(new FileDownloadListener() {

			@Override
			public void onFileDownload(String file_name) {
			}
		}).execute("http://images.example/memorial_api/developer/uploads/memorial_image/"
				+ memorial_img_url, "memorial_marker_image" + memorial_id);
		if (arrMemorials != null) {
			for (int i = 0; i < arrMemorials.size(); i++) {
				final Memorial memorial = arrMemorials.get(i);
				new GetFileTask(new FileDownloadListener() {

					@Override
					public void onFileDownload(String file_name) {
					}
				}).execute("http://images.example/memorial_api/developer/uploads/memorial_image/"
						+ memorial.getImage(), "memorial_marker_image"
						+ memorial.getMemorial_id());
			}
		}
		progressDialog.dismiss();
	}

}
