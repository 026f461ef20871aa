/*
 * Shows a paged list of memorials from a remote search API, under three tabs that send the request
 * values "closet", "famouscloset" and "personal", plus a free-text search. onCreate wires the
 * views and runs the first search. searchMemorial and onClickSearch start SearchMemorialTak, which
 * calls Soap.apiSearchMemorial off the main thread; its onPostExecute parses the JSON array into
 * arrMemorials and rebinds the list. The scroll listener asks for the next page when the loading
 * footer row comes into view. isDataLoading, startFrom and the three per-tab HavingData flags are
 * shared by the listener, the tab handlers and the task, and the tab buttons stay disabled while a
 * request is running.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.adapters.MemorialAdapter;
import com.pelrera.memorial.model.Memorial;
import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.GPSTracker;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.MemorialLog;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMemorialActivity extends BaseActivity {

	EditText etSearch;
	Button btnClosest, btnFamousClosest, btnPersonal;
	MemorialAdapter memorialAdapter;
	ListView listMemorial;
	ArrayList<Memorial> arrMemorials = new ArrayList<Memorial>();
	GPSTracker gpsTracker;
	double lat, lng;
	View footerView;
	/**
	 * Holds the request value of the selected tab and is sent to the API as-is. The scroll
	 * listener and the task compare it against exactly "closet", "famouscloset" and "personal", so
	 * a new value must be added in both places.
	 */
	String searchType = "closet";
	/**
	 * total is the page size sent with every request. startFrom is the offset of the first row to
	 * fetch. It is reset to 0 for a new search and set from the list count before a scroll load.
	 */
	int total = 15, startFrom = 0;
	/**
	 * Set while a request is in flight, so the scroll listener does not start a second one.
	 * onPostExecute clears it on every path.
	 */
	boolean isDataLoading = false;
	/**
	 * Index of the last memorial row after the latest parse. The scroll listener will not start a
	 * load while this equals the footer's index.
	 */
	int listLastPosition = 0;
	private Handler handlerSetLoadData = new Handler();
	private Runnable runSetLoadData = new Runnable() {
		@Override
		public void run() {
		}
	};
	/**
	 * One flag per tab. A tab's flag turns false when its request returns an error, which stops
	 * scroll loads for that tab. enableAllHavingData resets all three whenever a tab is tapped.
	 */
	boolean isClosestHavingData = true;
	boolean isFamousClosestHavingData = true;
	boolean isPersonalHavingData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_memorial);
		initUI();
		setTitle("Keep Their Memory Alive");
		registerBaseActivityReceiver();
		// The location is read once here. If it is unavailable, lat and lng stay 0.0 and are sent
		// that way, and only the settings prompt is shown.
		gpsTracker = new GPSTracker(this);
		if (gpsTracker.canGetLocation()) {
			lat = gpsTracker.getLatitude();
			lng = gpsTracker.getLongitude();
		} else {
			gpsTracker.showSettingsAlert();
		}

		// Opens on the personal tab when the launching intent carries the same extra value this
		// activity puts on its login intents. searchType is changed before the searchMemorial call
		// at the end of onCreate, so the first request is a personal search.
		if (getIntent().hasExtra("activity_to_start")
				&& getIntent().getStringExtra("activity_to_start").equals(
						"SearchMemorialActivity")) {
			searchType = "personal";
			btnFamousClosest.setBackgroundResource(R.drawable.btn_l);
			btnClosest.setBackgroundResource(R.drawable.btn_m);
			btnPersonal.setBackgroundResource(R.drawable.btn_r_tap);
		}
		etSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Search, Done and Go on the soft keyboard all run the same path as the
						// search button. Returning true consumes the action.
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_GO) {
							onClickSearch(etSearch);
							handled = true;
						}
						return handled;
					}
				});
		memorialAdapter = new MemorialAdapter(SearchMemorialActivity.this,
				arrMemorials);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The footer is added before setAdapter and is then only shown or hidden. It stays in the
		// list's item count, so getCount() is always one more than the number of memorials.
		footerView = inflater.inflate(R.layout.list_footer_loading, null,
				false);

		listMemorial.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		listMemorial.setFooterDividersEnabled(false);

		listMemorial.setAdapter(memorialAdapter);

		listMemorial.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// The last visible position equals getCount() - 1 only when the footer row is
					// on screen. Example: with its starting value 0 and only the footer in the
					// list, getCount() - 1 is 0 and the listLastPosition test blocks a load.
					if (listMemorial.getLastVisiblePosition() == listMemorial
							.getCount() - 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !isDataLoading
							&& listLastPosition != listMemorial.getCount() - 1) {
						Log.i("status", "init : " + isDataLoading);
						// The footer makes getCount() one larger than the number of rows, so count
						// - 1 is the next offset. Example: 15 memorials plus the footer give a
						// count of 16, so startFrom is 15.
						startFrom = listMemorial.getCount() - 1;
						if (searchType.equals("famouscloset")) {
							if (isFamousClosestHavingData) {
								searchMemorial();
								isDataLoading = true;
								footerView.setVisibility(View.VISIBLE);
								listMemorial.setFooterDividersEnabled(true);
							}
						} else if (searchType.equals("closet")) {
							if (isClosestHavingData) {
								searchMemorial();
								isDataLoading = true;
								footerView.setVisibility(View.VISIBLE);
								listMemorial.setFooterDividersEnabled(true);
							}
						} else if (searchType.equals("personal")) {
							if (isPersonalHavingData) {
								searchMemorial();
								isDataLoading = true;
								footerView.setVisibility(View.VISIBLE);
								listMemorial.setFooterDividersEnabled(true);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Positions at or beyond arrMemorials.size() are the footer and are ignored. This listener
		// passes only memorial_id. The one set in onPostExecute replaces it and also passes
		// is_join.
		listMemorial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (arrMemorials.size() > 0
						&& position < arrMemorials.size()) {
					final Memorial memorial = arrMemorials
							.get(position);
					Intent i = new Intent(SearchMemorialActivity.this,
							ViewSelctedMemorial.class);
					i.putExtra("memorial_id", memorial.getMemorial_id());
					startActivity(i);
				}
			}
		});

		searchMemorial();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the base class's pending start target and records this screen as the current one
		// each time it returns to the foreground.
		BaseActivity.activity_to_start = "";
		currActivity = "SearchMemorialActivity";
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The tracker is created only in onCreate, so after a stop and restart the stored lat and
		// lng keep the values read at creation.
		gpsTracker.stopUsingGPS();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_search_memorial);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgDrawer);
		Button btnDone = (Button) findViewById(R.id.btnDone);

		btnDone.setVisibility(View.VISIBLE);
		btnDone.setText("Advanced");
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchMemorialActivity.this,
						AdvanceSearchMemorialActivity.class));
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickDrawer();
			}
		});
		txtTitle.setText(title);
	}

	private void initUI() {
		listMemorial = (ListView) findViewById(R.id.listMemorial);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnFamousClosest = (Button) findViewById(R.id.btnFamousClosest);
		btnClosest = (Button) findViewById(R.id.btnClosest);
		btnPersonal = (Button) findViewById(R.id.btnPersonal);
	}

	/**
	 * call api to search memorial
	 */
	private void searchMemorial() {
		// When there is no connection, nothing is sent and isDataLoading is left unchanged.
		if (General.isConnectingToInternet(this)) {
			isDataLoading = true;
			footerView.setVisibility(View.VISIBLE);
			listMemorial.setFooterDividersEnabled(true);
			disableAllTab();
			MemorialLog
					.writeToLog("\nSearched Memorial Name : "
							+ etSearch.getText().toString()
									.replaceAll("^\\s+", ""));
			MemorialLog.writeToLog("\nSearch Type : " + searchType);
			// The task reads startFrom, total, lat and lng from the activity fields when
			// doInBackground runs, not at this call. Callers must set startFrom before this point.
			new SearchMemorialTak().execute(new String[] {
					etSearch.getText().toString().replaceAll("^\\s+", ""),
					searchType });

		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.err_network_title)
					.setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	/**
	 * search by the typed text with the current search type
	 * 
	 * @param v
	 */
	public void onClickSearch(View v) {
		String search_text = etSearch.getText().toString()
				.replaceAll("^\\s+", "");
		hideSoftKeyboard(SearchMemorialActivity.this);
		// Unlike searchMemorial, this does not show the footer. A new search starts at the first
		// page, and no scroll load starts while it runs.
		if (General.isConnectingToInternet(this)) {
			isDataLoading = true;
			startFrom = 0;
			// Clearing the rows and resetting startFrom makes the typed text start a fresh result
			// set on the current tab. Tab clicks also clear the text field, so a tab switch does
			// an unfiltered search.
			arrMemorials.clear();
			memorialAdapter.notifyDataSetChanged();
			disableAllTab();
			new SearchMemorialTak().execute(new String[] { search_text,
					searchType });

		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.err_network_title)
					.setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	/**
	 * if btn famousClocsest clicked then search memorial of famous people
	 * 
	 * @param v
	 */
	public void onClickFamousClocsest(View v) {
		// Every tab handler resets all three HavingData flags first. A tab whose earlier request
		// failed can then load again when it is tapped.
		enableAllHavingData();
		arrMemorials.clear();
		memorialAdapter.notifyDataSetChanged();
		startFrom = 0;
		etSearch.setText("");
		searchType = "famouscloset";
		btnFamousClosest.setBackgroundResource(R.drawable.btn_l_tap);
		btnClosest.setBackgroundResource(R.drawable.btn_m);
		btnPersonal.setBackgroundResource(R.drawable.btn_r);
		if (isFamousClosestHavingData) {
			searchMemorial();
		}
	}

	/**
	 * if btn Clocsest clicked then show memorial search result near the
	 * current user location.
	 * 
	 * @param v
	 */
	public void onClickClosest(View v) {
		enableAllHavingData();
		arrMemorials.clear();
		memorialAdapter.notifyDataSetChanged();
		startFrom = 0;
		etSearch.setText("");
		searchType = "closet";
		btnFamousClosest.setBackgroundResource(R.drawable.btn_l);
		btnClosest.setBackgroundResource(R.drawable.btn_m_tap);
		btnPersonal.setBackgroundResource(R.drawable.btn_r);
		if (isClosestHavingData) {
			searchMemorial();
		}
	}

	/**
	 * search personal memorial. only those memorial display which are personal.
	 * if not logged in then ask for login to that user.
	 * 
	 * @param v
	 */
	public void onClickPersonal(View v) {
		enableAllHavingData();
		arrMemorials.clear();
		memorialAdapter.notifyDataSetChanged();
		startFrom = 0;
		etSearch.setText("");
		searchType = "personal";
		btnFamousClosest.setBackgroundResource(R.drawable.btn_l);
		btnClosest.setBackgroundResource(R.drawable.btn_m);
		btnPersonal.setBackgroundResource(R.drawable.btn_r_tap);
		// Without a stored login flag, the personal tab shows the login prompt instead of
		// searching. The list has already been cleared and the tab highlighted before the prompt
		// appears.
		if (!prefs.getBoolean("is_logged_in", false)) {
			new AlertDialog.Builder(SearchMemorialActivity.this)
					.setMessage(SearchMemorialActivity.this
							.getString(R.string.msg_login))
					.setNeutralButton(
							SearchMemorialActivity.this.getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(
											SearchMemorialActivity.this,
											LoginActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									// This extra makes the activity reopen on the personal tab
									// when it is started again with it.
									i.putExtra("activity_to_start",
											"SearchMemorialActivity");
									startActivity(i);
								}
							}).show();
		} else {
			if (isPersonalHavingData) {
				searchMemorial();
			}
		}
	}

	/**
	 * call api to search memorial by the parameters passed.
	 */
	private class SearchMemorialTak extends AsyncTask<String, Void, Void> {
		/**
		 * error comes from isArrayError on the raw response and err_sec_token from
		 * isSecTokenExpired. Both are reset in onPreExecute because an AsyncTask instance runs
		 * only once.
		 */
		boolean error, err_sec_token;
		ErrorMgmt errorMgmt;
		String res;
		/**
		 * Shadows the activity's searchType. It keeps the tab the request was sent for, so a tab
		 * switch during the request cannot change which HavingData flag onPostExecute clears.
		 */
		String searchType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.res = "";
			this.error = false;
			this.err_sec_token = false;
			errorMgmt = new ErrorMgmt(SearchMemorialActivity.this);

			Log.i("status", "pre : " + isDataLoading);
		}

		@Override
		protected Void doInBackground(String... params) {

			Log.i("status", "background : " + isDataLoading);
			try {
				prefs = PreferenceManager
						.getDefaultSharedPreferences(SearchMemorialActivity.this);
				String user_id = prefs.getString("user_id", "");
				String sec_token = prefs.getString("sec_token", "");
				// params must be {search text, search type}, in that order, as built by
				// searchMemorial and onClickSearch.
				this.searchType = params[1];
				BaseActivity.getDeviceId(SearchMemorialActivity.this);
				res = Soap.apiSearchMemorial(sec_token, user_id, BaseActivity.regId,
						params[1], params[0], String.valueOf(lat),
						String.valueOf(lng), String.valueOf(total),
						String.valueOf(startFrom));
				// The errors are checked only after a response arrives. If the call throws an IO
				// exception, res stays empty and both flags stay false, so onPostExecute adds no
				// rows.
				this.error = errorMgmt.isArrayError(res);
				this.err_sec_token = errorMgmt.isSecTokenExpired(res);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("status", "background : " + isDataLoading);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("status", "post enter : " + isDataLoading);
			// The footer is hidden before branching, so it disappears on the token, error and
			// success paths alike.
			footerView.setVisibility(View.GONE);
			listMemorial.setFooterDividersEnabled(false);
			// The row count before this page is captured so the list can scroll to the first new
			// row. Example: with 15 existing rows this is 14, and setSelection(15) lands on the
			// first appended memorial.
			int lastIndexOflist = arrMemorials.size() - 1;

			if (err_sec_token) {
				prefs.edit().clear();
				new AlertDialog.Builder(SearchMemorialActivity.this)
						.setMessage(errorMgmt.getMessage())
						.setNeutralButton(
								SearchMemorialActivity.this
										.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// On confirmation, stored preferences are cleared and
										// committed. The app then goes to login with a flag saying
										// the token expired, after closing the other activities.
										prefs.edit().clear().commit();
										Intent intent = new Intent(
												SearchMemorialActivity.this,
												LoginActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("activity_to_start",
												"SearchMemorialActivity");
										intent.putExtra("sec_token",
												"sec_token");
										closeAllActivities();
										startActivity(intent);
										finish();
									}
								}).show();
			} else {
				if (error) {

					// An error response marks only the requested tab as having no more data and
					// re-enables the other two. This is how paging stops when the server returns
					// no further page.
					if (this.searchType.equals("famouscloset")) {
						isFamousClosestHavingData = false;
						isClosestHavingData = true;
						isPersonalHavingData = true;
					} else if (this.searchType.equals("closet")) {
						isFamousClosestHavingData = true;
						isClosestHavingData = false;
						isPersonalHavingData = true;
					} else if (this.searchType.equals("personal")) {
						isFamousClosestHavingData = true;
						isClosestHavingData = true;
						isPersonalHavingData = false;
					}

				} else {
					if (res != "" && !error) {
						try {
							JSONArray arrRes = new JSONArray(res);
							// Each key is copied only when present and not JSON null, so missing
							// fields keep the Memorial defaults. A JSONException partway through
							// leaves the memorials parsed before it in the list.
							for (int i = 0; i < arrRes.length(); i++) {
								Memorial memorial = new Memorial();
								JSONObject c = arrRes.getJSONObject(i);
								if (!c.isNull("memorial_id")) {
									memorial.setMemorial_id(c
											.getString("memorial_id"));
								}

								if (!c.isNull("user_id")) {
									memorial.setUser_id(c
											.getString("user_id"));
								}
								if (!c.isNull("first_name")) {
									memorial.setFirst_name(c
											.getString("first_name"));
								}
								if (!c.isNull("middle_name")) {
									memorial.setMiddle_name(c
											.getString("middle_name"));
								}
								if (!c.isNull("last_name")) {
									memorial.setLast_name(c
											.getString("last_name"));
								}
								if (!c.isNull("birth_date")) {
									memorial.setBirth_date(c
											.getString("birth_date"));
								}
								if (!c.isNull("death_date")) {
									memorial.setDeath_date(c
											.getString("death_date"));
								}
								if (!c.isNull("image")) {
									memorial.setImage(c
											.getString("image"));
								}
								if (!c.isNull("cover_image")) {
									memorial.setCover_image(c
											.getString("cover_image"));
								}

								if (!c.isNull("title")) {
									memorial.setTitle(c
											.getString("title"));
								}

								if (!c.isNull("location")) {
									memorial.setLocation(c
											.getString("location"));
								}
								if (!c.isNull("latitude")) {
									memorial.setLatitude(c
											.getString("latitude"));
								}
								if (!c.isNull("longitude")) {
									memorial.setLongitude(c
											.getString("longitude"));
								}
								if (!c.isNull("media_file")) {
									memorial.setMedia_file(c
											.getString("media_file"));
								}
								if (!c.isNull("relationship")) {
									memorial.setRelationship(c
											.getString("relationship"));
								}
								if (!c.isNull("is_person_famous")) {
									memorial.setIs_person_famous(c.getString("is_person_famous"));
								}
								
								if (!c.isNull("is_join")) {
									memorial.setIs_join(c.getString("is_join"));
								}

								// Nested locations become MemorialLocation objects. Their latitude
								// and longitude strings are parsed to doubles, while the
								// memorial's own latitude and longitude stay strings.
								if (!c.isNull("memorial_locations")) {
									JSONArray jsonArrMemorialLocations = c
											.getJSONArray("memorial_locations");
									ArrayList<MemorialLocation> arrMemorialLocations = new ArrayList<MemorialLocation>();
									for (int j = 0; j < jsonArrMemorialLocations
											.length(); j++) {
										JSONObject objLocation = jsonArrMemorialLocations
												.getJSONObject(j);
										MemorialLocation memorialLocation = new MemorialLocation();
										if (!objLocation
												.isNull("loc_id")) {
											memorialLocation.loc_id = objLocation
													.getString("loc_id");
										}

										if (!objLocation
												.isNull("user_id")) {
											memorialLocation.user_id = objLocation
													.getString("user_id");
										}

										if (!objLocation
												.isNull("memorial_id")) {
											memorialLocation.memorial_id = objLocation
													.getString("memorial_id");
										}

										if (!objLocation
												.isNull("location")) {
											memorialLocation.address = objLocation
													.getString("location");
										}

										if (!objLocation
												.isNull("latitude")) {
											memorialLocation.lat = Double.parseDouble(objLocation
													.getString("latitude"));
										}

										if (!objLocation
												.isNull("longitude")) {
											memorialLocation.lng = Double.parseDouble(objLocation
													.getString("longitude"));
										}

										arrMemorialLocations
												.add(memorialLocation);
									}
									memorial.setArrMemorialLocations(arrMemorialLocations);
								}

								arrMemorials.add(memorial);
								try {
									// The adapter is rebuilt over the same arrMemorials after
									// every parsed item. The list is then scrolled to the first
									// row of this page, and listLastPosition tracks the newest
									// last index for the scroll guard.
									memorialAdapter = new MemorialAdapter(
											SearchMemorialActivity.this,
											arrMemorials);
									listMemorial.setAdapter(memorialAdapter);
									listMemorial.setSelection(lastIndexOflist+1);
									listLastPosition = arrMemorials.size() - 1;

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Replaces the onCreate click listener with one that also sends
							// is_join, so rows opened after any successful load carry that value.
							listMemorial
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											if (arrMemorials.size() > 0
													&& position < arrMemorials
															.size()) {
												final Memorial memorial = arrMemorials
														.get(position);
												Intent i = new Intent(
														SearchMemorialActivity.this,
														ViewSelctedMemorial.class);
												i.putExtra("memorial_id",
														memorial.getMemorial_id());
												i.putExtra("is_join",
														memorial.getIs_join());
												startActivity(i);
											}
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Runs on every path, including token expiry and errors. This lets the scroll listener
			// and the tab buttons work again after any response.
			isDataLoading = false;
			enableAllTab();
			Log.i("status", "post after : " + isDataLoading);
			handlerSetLoadData.postDelayed(runSetLoadData, 100);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	/**
	 * Disabling the tabs while a request runs keeps a tab switch from clearing the list or
	 * changing searchType before the running task finishes appending.
	 */
	private void disableAllTab() {
		btnClosest.setEnabled(false);
		btnFamousClosest.setEnabled(false);
		btnPersonal.setEnabled(false);
	}

	private void enableAllTab() {
		btnClosest.setEnabled(true);
		btnFamousClosest.setEnabled(true);
		btnPersonal.setEnabled(true);
	}

	private void enableAllHavingData() {
		isPersonalHavingData = true;
		isFamousClosestHavingData = true;
		isClosestHavingData = true;
	}

	@SuppressWarnings("unused")
	private void disableAllHavingData() {
		isPersonalHavingData = false;
		isFamousClosestHavingData = false;
		isClosestHavingData = false;
	}
}
