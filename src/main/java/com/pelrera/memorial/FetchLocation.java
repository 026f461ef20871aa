/*
 * Shows the device's current position on a map and turns it into one address text that the user
 * can submit. onCreate checks the network and the location providers, then fetchCurrentLocation
 * starts a GrabLocationTask whose callback stores lat and lng and calls addMarker, which
 * reverse-geocodes the point, adds the text to arrAddresses and drops a draggable marker. Dragging
 * the marker geocodes again through getCompleteAddressString, which can replace the list entry and
 * the stored coordinates. Submit, the back arrow and finish send lat, lng and the single address
 * either back to the caller as a result or on to CreateMemorialActivity, depending on the intent
 * extras "from" and "activity_to_start".
 */
package com.pelrera.memorial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.pelrera.memorial.listener.LocationUpdateListener;
import com.pelrera.memorial.locationfetcher.GrabLocationTask;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchLocation extends BaseActivityWithoutMenu {

	Button btnRetake, btnEnterAddress, btnSubmit;
	/**
	 * Address texts chosen so far, filled by addMarker and getCompleteAddressString and emptied by
	 * onClickRetake; the submit handler demands exactly one entry, and both it and finish send
	 * entry 0.
	 */
	ArrayList<String> arrAddresses = new ArrayList<String>();

	/**
	 * Coordinates of the last location fix or of the last dragged marker position; they travel
	 * with the address when the screen hands its result on.
	 */
	double lat, lng;
	/**
	 * address, city and country hold the lines of the last addMarker geocode; locationEntered
	 * receives the last text built by getCompleteAddressString.
	 */
	String address, city, country, locationEntered;
	String addressText;
	LatLng latLng;
	/**
	 * Mode taken from the "activity_to_start" extra; only "CreateMemorialActivity" changes
	 * behaviour, making submit and finish return a result instead of starting a new screen. It
	 * starts as "" so the equals checks work when the extra is absent.
	 */
	String activity_to_statrt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fetch_location);

		initUI();
		registerBaseActivityReceiver();

		// A caller that names itself ViewMultipleLocationActivity wants the location back as a
		// result; in the submit handler this flag is checked before activity_to_start.
		if (getIntent().hasExtra("from")
				&& getIntent().getStringExtra("from").equals(
						"ViewMultipleLocationActivity")) {
			isStartedForResultFromViewMultipleLocation = true;
		}

		// Map setup, the location request and the submit listener are only set up with a
		// connection; offline, submit gets no listener and only the error dialog appears.
		if (General.isConnectingToInternet(this)) {
			activity_to_statrt = "";
			if (getIntent().hasExtra("activity_to_start")) {
				activity_to_statrt = getIntent().getStringExtra(
						"activity_to_start");
			}
			// Map failures are logged and ignored, so location fetching still runs without a map.
			try {
				initilizeMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With neither the GPS nor the network provider on, the user is offered the settings
			// screen; onActivityResult then retries the fetch.
			if (canGetLocation()) {
				fetchCurrentLocation();
			} else {
				showSettingsAlert();
			}

			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Result mode: exactly one address must be present. super.finish is called
					// directly, so the overridden finish and its CreateMemorialActivity branch are
					// skipped.
					if (isStartedForResultFromViewMultipleLocation) {
						if (arrAddresses.size() == 0) {
							General.showToast(FetchLocation.this,
									"Please select at least one location");

						} else if (arrAddresses.size() == 1) {

							Intent intent = new Intent();
							address = arrAddresses.get(0);
							intent.putExtra("lat", lat);
							intent.putExtra("lng", lng);
							intent.putExtra("address", address);
							setResult(RESULT_OK, intent);
							FetchLocation.super.finish();
						} else {
							General.showToast(FetchLocation.this,
									"Please select only one location");
						}

					}

					else if ((activity_to_statrt
							.equals("CreateMemorialActivity"))) {
						finish();
					} else if (arrAddresses != null) {
						if (arrAddresses.size() == 0) {
							General.showToast(FetchLocation.this,
									"Please select at least one location");
						} else if (arrAddresses.size() == 1) {
							Intent i = new Intent(FetchLocation.this,
									CreateMemorialActivity.class);
							address = arrAddresses.get(0);
							i.putExtra("lat", lat);
							i.putExtra("lng", lng);
							i.putExtra("address", address);
							startActivity(i);
						} else {
							General.showToast(FetchLocation.this,
									"Please select only one location");
						}
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								FetchLocation.this);
						alert.setMessage(getString(R.string.msg_location))
								.setNeutralButton(getString(R.string.ok), null)
								.show();
					}
				}

			});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.err_network_title)
					.setMessage(R.string.err_network_).setPositiveButton(
							getString(R.string.ok), null).show();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current one in the shared BaseActivity field.
		BaseActivity.currActivity = "FetchLocation";
		// Retries map creation on every resume; initilizeMap does nothing once googleMap is set.
		initilizeMap();
		setTitle("Memorial Location");
	};

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Runs for any result, not only the settings request, and fetches again only if a provider
		// is now on.
		if (canGetLocation()) {
			fetchCurrentLocation();
		}
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void finish() {
		// In CreateMemorialActivity mode, closing the screen returns the first address with lat
		// and lng; with no address yet the dialog is shown and the activity stays open.
		if (activity_to_statrt.equals("CreateMemorialActivity")) {
			Intent i = new Intent();
			if (arrAddresses.size() > 0) {
				address = arrAddresses.get(0);
				i.putExtra("lat", lat);
				i.putExtra("lng", lng);
				i.putExtra("address", address);
				setResult(RESULT_OK, i);
				FetchLocation.super.finish();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage(getString(R.string.msg_location))
						.setNeutralButton(getString(R.string.ok), null).show();
			}
		} else {
			super.finish();
		}

	}

	@Override
	public void setTitle(CharSequence title) {

		super.setTitle(title);
		// Replaces the action bar with a custom layout holding a back arrow and the title; the
		// arrow goes through the overridden finish, so it obeys the CreateMemorialActivity rule.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FetchLocation.this.finish();
			}
		});
		txtTitle.setText(title);

	}

	private void initUI() {
		btnRetake = (Button) findViewById(R.id.btnRetake);
		btnEnterAddress = (Button) findViewById(R.id.btnEnterAddres);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initilizeMap() {
		// getMap() may return null. The toast is the only signal, and googleMap stays null; the
		// fix and the address are still taken, without a marker.
		if (googleMap == null) {

			MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
			googleMap = mapFragment.getMap();
			GoogleMapOptions op = new GoogleMapOptions();
			op.zOrderOnTop(true);

			SupportMapFragment.newInstance(op);

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Drops the current addresses and markers before asking for a new fix, so the next addMarker
	 * starts from an empty list.
	 */
	public void onClickRetake(View v) {
		arrAddresses.clear();
		if (googleMap != null)
			googleMap.clear();
		if (General.isConnectingToInternet(this)) {
			fetchCurrentLocation();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.err_network_title)
					.setMessage(R.string.err_network_).setPositiveButton(
							getString(R.string.ok), null).show();

		}

	}

	public void onClickEnterAddress(View v) {
		// FLAG_ACTIVITY_FORWARD_RESULT makes the search screen answer this screen's caller, so
		// this screen finishes instead of waiting; that finish call goes through the override
		// above.
		if (isStartedForResultFromViewMultipleLocation) {
			Intent i = new Intent(this, SerchLocationByAddress.class);
			i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			i.putExtra("from", "ViewMultipleLocationActivity");
			startActivity(i);
			finish();
		} else {
			// Otherwise the search screen opens on top and this one stays underneath.
			startActivity(new Intent(this, SerchLocationByAddress.class));
		}

	}

	/**
	 * Reverse-geocodes one point with the default locale, asking for at most one Address, and
	 * records its first three address lines.
	 */
	public void addMarker(double lat, double lng) {
		List<Address> addresses = null;
		String title = "";
		try {
			/* Geocoder class for Address Information */
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			addresses = geocoder.getFromLocation(lat, lng, 1);

			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getAddressLine(1);
				country = addresses.get(0).getAddressLine(2);
				// All three lines null counts as no result: manual entry is offered, and nothing
				// is added or drawn.
				if (address == null && city == null && country == null) {
					new AlertDialog.Builder(this)
							.setMessage(
									"Google could not determine your location at this time, please enter address manually or try again later")
							.setNegativeButton(getString(R.string.cancel), null)
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(FetchLocation.this, SerchLocationByAddress.class));
										}
									}).show();
					return;
				} else {
					// Appends the lines that are given. onClickRetake and the drag handler clear
					// the list, and submit rejects more than one entry.
					for (String line : new String[] { address, city, country })
						if (!Utils.isNullOrBlank(line))
							title += (title.equals("") ? "" : "\n") + line;
					// For the lines "12 Main St", null and "Spain", the marker title becomes "12
					// Main St\nSpain" and the stored entry "12 Main St Spain".
					arrAddresses.add(title.replace("\n", " "));
				}

			}

			// A zero in either coordinate, or no map, skips the marker, the camera move and the
			// first-time hint. An empty geocoder result still draws the marker.
			if (lat != 0 && lng != 0 && googleMap != null) {
				MarkerOptions marker = new MarkerOptions().position(
						new LatLng(lat, lng)).title(title).draggable(true);
				googleMap.addMarker(marker);

				// The listener is set on the map, not on the marker, so each call replaces the
				// previous listener and it serves every marker.
				googleMap
						.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

							@Override
							public void onMarkerDragStart(Marker marker) {
								marker.hideInfoWindow();
							}

							@Override
							public void onMarkerDragEnd(Marker marker) {
								// These locals shadow the fields; getCompleteAddressString is what
								// writes the new position into the fields lat and lng.
								LatLng latLng = marker.getPosition();
								double lat = latLng.latitude;
								double lng = latLng.longitude;

								// The current title is passed as the fallback, so a failed lookup
								// leaves the marker label unchanged.
								String address = getCompleteAddressString(lat,
										lng, marker.getTitle());
								marker.setTitle(address);
								marker.showInfoWindow();

							}

							@Override
							public void onMarkerDrag(Marker marker) {

							}
						});

				marker.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				// Moves the view to the point at zoom level 12.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(lat, lng)).zoom(12).build();
				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
				// The one-time drag hint appears only after a marker was placed.
				getDataFromPrefs();
			}

		} catch (IOException e) {
			// Geocoder throws IOException when its service cannot be reached; the same
			// manual-entry dialog is shown and no marker is drawn.
			e.printStackTrace();
			new AlertDialog.Builder(this)
					.setMessage(
							"Google could not determine your location at this time, please enter address manually or try again later")
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											FetchLocation.this,
											SerchLocationByAddress.class));
								}
							}).show();

		}

	}

	private void getDataFromPrefs() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to true, so the hint shows on the first placed marker only; commit
		// then writes false synchronously.
		boolean isCreatingMemorialVeryFirstTime = prefs.getBoolean(
				"creating_memorial_first_time", true);
		if (isCreatingMemorialVeryFirstTime) {
			new AlertDialog.Builder(this).setMessage(
					"Touch and move pin to required location")
					.setNeutralButton(getString(R.string.ok), null).show();
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("creating_memorial_first_time", false);
			e.commit();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	/**
	 * Null until initilizeMap obtains a map; each drawing call sits behind a null check.
	 */
	private GoogleMap googleMap;
	MarkerOptions markerOptions;

	/**
	 * Request code for the location settings screen; onActivityResult does not check it.
	 */
	public static final int REQUEST_CODE_FETCH_LOCATION_UPDATE_SETTINGS = 1;
	boolean isStartedForResultFromViewMultipleLocation = false;

	private void fetchCurrentLocation() {
		// Only location updates are handled; the connection callbacks are empty.
		GrabLocationTask grabLocationTask = new GrabLocationTask(this,
				new LocationUpdateListener() {

					@Override
					public void onConnectionSuspended(int cause) {

					}

					@Override
					public void onConnected(Bundle bundle,
							GoogleApiClient mGoogleApiClient) {

					}

					@Override
					public void onLocationChanged(Location location) {
						// Each fix clears the map and places a fresh marker; a null location only
						// shows a toast.
						if (location != null) {
							if (googleMap != null)
								googleMap.clear();
							lat = location.getLatitude();
							lng = location.getLongitude();
							addMarker(lat, lng);
						} else {
							Toast.makeText(FetchLocation.this,
									"No location detected.",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onConnectionFailed(
							ConnectionResult connectionResult) {

					}
				}, true);

		// Starts the request; results arrive through onLocationChanged.
		grabLocationTask.connect();

	}

	private boolean canGetLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Either provider being enabled is enough.
		return isGPSEnabled || isNetworkEnabled;
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog
				.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On Pressing Setting button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Opened for a result so that returning from settings runs
						// onActivityResult and a new fetch.
						startActivityForResult(
								intent,
								REQUEST_CODE_FETCH_LOCATION_UPDATE_SETTINGS);

					}
				});

		// On pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Called after a marker drag: reverse-geocodes the new point, stores it as the only address
	 * and as the new lat and lng, and returns the text for the marker title. Non-blank lines are
	 * joined with spaces, so "12 Main St", "Madrid" and null give "12 Main St Madrid " with a
	 * trailing space.
	 */
	private String getCompleteAddressString(double LATITUDE, double LONGITUDE,
			String location) {
		String strAdd = "";
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(LATITUDE,
					LONGITUDE, 1);
			// An empty list makes get(0) throw; the catch below then returns the caller's text,
			// with lat and lng already updated.
			if (addresses != null) {
				lat = LATITUDE;
				lng = LONGITUDE;
				String address = addresses.get(0).getAddressLine(0);
				String city = addresses.get(0).getAddressLine(1);
				String country = addresses.get(0).getAddressLine(2);

				if (!Utils.isNullOrBlank(address))
					strAdd = strAdd + address + " ";
				if (!Utils.isNullOrBlank(city))
					strAdd = strAdd + city + " ";
				if (!Utils.isNullOrBlank(country))
					strAdd = strAdd + country;
				// Only a non-empty text replaces arrAddresses; an all-blank lookup returns "" and
				// keeps the previous entry.
				if (!(strAdd == null) && !strAdd.equals("")) {
					arrAddresses.clear();
					arrAddresses.add(strAdd);
					location = strAdd;
				}
				Log.w("My Current loction address", "" + strAdd);
				locationEntered = strAdd;

			} else {
				Log.w("My Current loction address", "No Address returned!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("My Current loction address", "Canont get Address!");
			// On failure the previous marker title is returned, so the label stays as it was.
			if (strAdd == null || strAdd.equals("")) {
				strAdd = location;
			}
		}

		return strAdd;
	}

}
