/*
 * Geocodes the typed address on a worker thread and lists up to ten matches, one text line each.
 * arrAddresses and arrAddressLines are kept in the same order, so a tapped list position gives
 * both the Address for its coordinates and the line shown for it. The chosen place leaves as lat,
 * lng and address extras, either as the result for the caller or in a new CreateMemorialActivity.
 */
package com.pelrera.memorial;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.utils.General;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds places by the address typed, through the Geocoder. The one picked goes back to
 * ViewMultipleLocationActivity when it started the search, else on to CreateMemorialActivity.
 */
public class SerchLocationByAddress extends BaseActivityWithoutMenu {
	EditText etAddress;
	ListView listAddresses;
	List<Address> arrAddresses = new ArrayList<Address>();
	/**
	 * The adapter holds this very list, so it is changed in place and never replaced.
	 */
	ArrayList<String> arrAddressLines = new ArrayList<String>();
	boolean isStartedForResultFromViewMultipleLocation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location_by_address);
		initUI();
		registerBaseActivityReceiver();
		setTitle("Search Address");
		// Comparing from the literal side gives false, not an exception, when the extra is absent.
		isStartedForResultFromViewMultipleLocation = "ViewMultipleLocationActivity".equals(getIntent().getStringExtra("from"));
	}

	private void initUI() {
		etAddress = (EditText) findViewById(R.id.etAddress);
		listAddresses = (ListView) findViewById(R.id.listAddresses);
		listAddresses.setAdapter(new ArrayAdapter<String>(this, R.layout.row_relation, R.id.txtRelation, arrAddressLines));
		etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and done keys run the search, and returning true consumes the
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					onClickSearch(v);
					return true;
				}
				return false;
			}
		});
		listAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address address = arrAddresses.get(position);
				Intent i = new Intent();
				i.putExtra("lat", address.getLatitude());
				i.putExtra("lng", address.getLongitude());
				i.putExtra("address", arrAddressLines.get(position));
				if (isStartedForResultFromViewMultipleLocation) {
					setResult(RESULT_OK, i);
				} else {
					i.setClass(SerchLocationByAddress.this, CreateMemorialActivity.class);
					startActivity(i);
				}
				// The screen finishes in both cases: either the caller receives the result, or the
				// create screen replaces this one.
				finish();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The title is drawn in the custom back bar, and its back icon closes the screen.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		((TextView) findViewById(R.id.txtTitle)).setText(title);
		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onClickSearch(View v) {
		hideSoftKeyboard(this);
		// Blank input is caught before the task starts, and the trimmed text is what gets
		// geocoded.
		if (etAddress.getText().toString().trim().equals(""))
			General.showToast(this, getString(R.string.val_address));
		else
			new SearchAddressTask().execute(etAddress.getText().toString().trim());
	}

	private class SearchAddressTask extends AsyncTask<String, Void, List<Address>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected List<Address> doInBackground(String... params) {
			try {
				// Asks for at most 10 matches. An IOException gives null, which onPostExecute
				// handles.
				return new Geocoder(SerchLocationByAddress.this, Locale.getDefault()).getFromLocationName(params[0], 10);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			super.onPostExecute(addresses);
			progressDialog.dismiss();
			// arrAddresses is replaced, but arrAddressLines is rebuilt in place so the adapter
			// sees the change.
			arrAddresses = addresses == null ? new ArrayList<Address>() : addresses;
			arrAddressLines.clear();
			for (Address address : arrAddresses) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
					line.append(i > 0 ? " " : "").append(address.getAddressLine(i));
				arrAddressLines.add(line.toString());
			}
			((ArrayAdapter<?>) listAddresses.getAdapter()).notifyDataSetChanged();
			// This also covers a failed lookup, since null became an empty list above.
			if (arrAddresses.isEmpty())
				General.showToast(SerchLocationByAddress.this, getString(R.string.msg_no_address));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
}
