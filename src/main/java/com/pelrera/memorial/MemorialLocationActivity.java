/*
 * Shows a memorial's details and its locations on a map, all taken from the launching intent.
 * onCreate calls initUI before getDataFromIntent, because the latter writes to the views, and
 * initilizeMap before any marker is placed. Each location with non-zero coordinates gets a marker
 * titled with its address. The camera then moves to the first entry of the list.
 */
package com.pelrera.memorial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.utils.ImageLoader;
import com.pelrera.memorial.utils.Utils;
import com.pelrera.memorial.views.MapWrapperLayout;

import java.util.ArrayList;

public class MemorialLocationActivity extends BaseActivityWithoutMenu {

	private GoogleMap googleMap;
	/**
	 * Starts empty so a missing "memorial_locations" extra leaves nothing to draw; the extra can
	 * replace it with null.
	 */
	private ArrayList<MemorialLocation> arrMemorialLocations = new ArrayList<MemorialLocation>();
	TextView txtMemorialName,txtBirth,txtDied;
	ImageView imgMemorial;
	String memorial_name,birth_date,death_date,img_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorial_location);
		initUI();
		initilizeMap();
		getDataFromIntent(getIntent());
		// The serializable extra is cast unchecked and can hold null, so the list is checked
		// before use; without a map no marker is added and the camera stays.
		if (arrMemorialLocations != null && googleMap != null) {
			for (int i = 0; i < arrMemorialLocations.size(); i++) {
				addMarker(arrMemorialLocations.get(i));
			}
			if (arrMemorialLocations.size() > 0)
				moveCamera(arrMemorialLocations.get(0));
		}
	}

	/**
	 * Each extra is optional: an absent one leaves its field null and its view as the layout set
	 * it. Dates go through Utils.getDateInValidFormat behind "Birth : " or "Died : ". The image
	 * name is appended to a fixed base address and loaded into imgMemorial by ImageLoader.
	 */
	private void getDataFromIntent(Intent intent) {
		if (intent.hasExtra("memorial_locations")) {
			arrMemorialLocations = (ArrayList<MemorialLocation>) intent.getSerializableExtra("memorial_locations");
		}

		if (intent.hasExtra("memorial_name")) {
			memorial_name = intent.getStringExtra("memorial_name");
			txtMemorialName.setText(memorial_name);
		}
		if (intent.hasExtra("birth_date")) {
			birth_date = intent.getStringExtra("birth_date");
			txtBirth.setText("Birth : "+ Utils.getDateInValidFormat(birth_date));
		}
		if (intent.hasExtra("death_date")) {
			death_date = intent.getStringExtra("death_date");
			txtDied.setText("Died : "+Utils.getDateInValidFormat(death_date));
		}
		if (intent.hasExtra("memorial_image")) {
			img_url = intent.getStringExtra("memorial_image");
			new ImageLoader(this).DisplayImage("http://app.example/memorial_api/developer/uploads/memorial_image/" +img_url, imgMemorial);
		}
	}

	private void initUI() {
		imgMemorial = (ImageView) findViewById(R.id.imgMemorial);
		txtMemorialName = (TextView) findViewById(R.id.txtMemorialName);
		txtBirth = (TextView) findViewById(R.id.txtBirth);
		txtDied = (TextView) findViewById(R.id.txtDied);

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("Memorial Location");
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtTitle.setText(title);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initilizeMap() {
		// The map is looked up only once. If the fragment gives no map, googleMap stays null, a
		// toast is shown and onCreate adds no markers.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			MapWrapperLayout mapRL = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
			GoogleMapOptions op = new GoogleMapOptions();
			op.zOrderOnTop(true);
			SupportMapFragment.newInstance(op);

			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	private void addMarker(MemorialLocation memorialLocation) {
		// A location is skipped when either coordinate is exactly 0.0. For example lat 0.0, lng
		// 12.5 adds no marker, while lat 10.1, lng 12.5 does.
		if (memorialLocation.lat != 0.0 && memorialLocation.lng != 0.0) {

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(memorialLocation.lat,
					memorialLocation.lng));
			markerOptions.title(memorialLocation.address);
			googleMap.addMarker(markerOptions);
			markerOptions.icon(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		}
	}

	private void moveCamera(MemorialLocation memorialLocation) {
		// Zoom 12, centred on the given point. This method applies no zero check, so onCreate aims
		// at the first list entry whether or not it got a marker.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(memorialLocation.lat, memorialLocation.lng))
		.zoom(12).build();
		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

	}

}
