/*
 * Shows join requests in two tabs, incoming and outgoing, each a ListView with its own row list,
 * adapter and loading footer. Rows arrive in pages of total_request from two AsyncTasks. Each task
 * copies the shared start_from offset in onPreExecute, calls Soap in the background and appends
 * the parsed JSON rows on the main thread. Scrolling onto a footer asks for the next page.
 * Creation, switching tabs and resuming on the outgoing tab reload a list from offset 0. Tapping a
 * row opens a detail screen, whose returned position and status are written back into that row.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.adapters.JoinRequestAdapter;
import com.pelrera.memorial.model.JoinRequest;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinRequestManagementActivity extends BaseActivity {
	/**
	 * Two lists share one screen, and onClickIncoming and onClickOutgoing toggle which one is
	 * visible.
	 */
	ListView listJoinReqIncoming, listJoinReqOutgoing;
	JoinRequestAdapter joinRequestAdapterIncoming;
	JoinRequestAdapter joinRequestAdapterOutgoing;
	/**
	 * Row lists that back the two adapters and are indexed by click position; every append, clear
	 * and status update goes through them.
	 */
	ArrayList<JoinRequest> arrJoinRequestsIncoming;
	ArrayList<JoinRequest> arrJoinRequestOutgoing;
	/**
	 * This is one paging offset shared by both tabs. Each background task takes it when it starts,
	 * so every full reload resets it to 0 and every scroll-triggered load sets it to the current
	 * row count first.
	 */
	int start_from = 0;
	/**
	 * Page size sent with every request; the loaders stop paging only on an empty page, not on a
	 * short one.
	 */
	final int total_request = 15;
	/**
	 * Each list gets its own footer row at position size(), shown while a page is loading.
	 */
	View footerViewInComing;
	View footerViewOutgoing;
	Button btnIncoming, btnOutgoing;
	/**
	 * Set to false when a page comes back empty, which stops the scroll listener from asking for
	 * more; switching tabs sets it back to true.
	 */
	boolean isHavingDataToLoadIncoming = true;
	boolean isHavingDataToLoadOutGoing = true;
	/**
	 * Tell onActivityResult which list a returned position belongs to.
	 */
	private final int REQUEST_CODE_JOIN_REQUEST_INCOMING = 1;
	private final int REQUEST_CODE_JOIN_REQUEST_OUTGOING = 2;
	/**
	 * Name of the selected tab button, compared as a string by the tab handlers and by onResume.
	 */
	String currSelectedButton = "btnIncoming";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_requests);
		initUI();
		setTitle("Join Requests", View.INVISIBLE);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerViewInComing = vi.inflate(R.layout.list_footer_loading, null,
				false);
		arrJoinRequestsIncoming = new ArrayList<JoinRequest>();
		joinRequestAdapterIncoming = new JoinRequestAdapter(this,
				arrJoinRequestsIncoming);
		// The footer is added before setAdapter, which older ListView versions require, and is
		// hidden at once so an idle list shows no spinner.
		listJoinReqIncoming.addFooterView(footerViewInComing);
		footerViewInComing.setVisibility(View.GONE);
		listJoinReqIncoming.setFooterDividersEnabled(false);
		listJoinReqIncoming.setAdapter(joinRequestAdapterIncoming);

		// /////////////////Outgoings//////////////////////////////
		LayoutInflater vi1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerViewOutgoing = vi1.inflate(R.layout.list_footer_loading, null,
				false);
		arrJoinRequestOutgoing = new ArrayList<JoinRequest>();
		joinRequestAdapterOutgoing = new JoinRequestAdapter(this,
				arrJoinRequestOutgoing);
		listJoinReqOutgoing.addFooterView(footerViewOutgoing);
		footerViewOutgoing.setVisibility(View.GONE);
		listJoinReqOutgoing.setFooterDividersEnabled(false);
		listJoinReqOutgoing.setAdapter(joinRequestAdapterOutgoing);
		// Paging state is reset before the first request; only the incoming tab loads here, and
		// the outgoing one waits for its tab button or for onResume.
		start_from = 0;
		isHavingDataToLoadOutGoing = true;
		isHavingDataToLoadIncoming = true;
		currActivity = "JoinRequestManagementActivity";
		// Without a connection only a dialog is shown, and the incoming list stays empty until a
		// tab switch reloads it.
		if (General.isConnectingToInternet(this)) {
			arrJoinRequestsIncoming.clear();
			footerViewInComing.setVisibility(View.VISIBLE);
			listJoinReqIncoming.setFooterDividersEnabled(true);
			new GetJoinRequestTask().execute();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.err_network_title)
					.setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currActivity = "JoinRequestManagementActivity";
		// Resuming on the outgoing tab reloads it from offset 0. Android delivers onActivityResult
		// before onResume, so a status written back from UserDetailOutgoing is then replaced by
		// the rows the server returns.
		if (General.isConnectingToInternet(this)
				&& currSelectedButton.equals("btnOutgoing")) {
			arrJoinRequestOutgoing.clear();
			start_from = 0;
			joinRequestAdapterOutgoing.notifyDataSetChanged();
			new GetJoinRequestOutgoingTask().execute();
		}
	}

	/**
	 * Must run after setContentView, since it looks up the views and attaches the click and scroll
	 * listeners the rest of the activity uses.
	 */
	private void initUI() {
		listJoinReqIncoming = (ListView) findViewById(R.id.listJoinRequest);
		listJoinReqOutgoing = (ListView) findViewById(R.id.listJoinRequestOutgoing);
		btnIncoming = (Button) findViewById(R.id.btnIncoming);
		btnOutgoing = (Button) findViewById(R.id.btnOutgoing);
		listJoinReqIncoming
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// the loading footer has no request behind it
						if (pos >= arrJoinRequestsIncoming.size())
							return;
						JoinRequest joinRequest = arrJoinRequestsIncoming
								.get(pos);
						// The position travels as a String extra and comes back through
						// onActivityResult, which parses it to index this same list, so the row at
						// that index must still be the one that was tapped.
						Intent i = new Intent(JoinRequestManagementActivity.this,
								UserDetailActivity.class);
						i.putExtra("user_id", joinRequest.user_id);
						i.putExtra("uid", joinRequest.uid);
						i.putExtra("position", String.valueOf(pos));
						i.putExtra("status", joinRequest.status);
						i.putExtra("memorial_id", joinRequest.memorial_id);
						i.putExtra("memorial_name", joinRequest.memorialname);
						startActivityForResult(i,
								REQUEST_CODE_JOIN_REQUEST_INCOMING);
					}
				});
		listJoinReqIncoming.setOnScrollListener(new OnScrollListener() {

			// Load the next page once the list rests on the footer row
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits at index size(), so with 15 rows the condition holds when the
				// last visible position is 15; start_from then becomes 15 and the task asks for
				// rows from 15 onward.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& listJoinReqIncoming.getLastVisiblePosition() == arrJoinRequestsIncoming
								.size() && isHavingDataToLoadIncoming) {
					start_from = arrJoinRequestsIncoming.size();
					footerViewInComing.setVisibility(View.VISIBLE);
					listJoinReqIncoming.setFooterDividersEnabled(true);
					new GetJoinRequestTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listJoinReqOutgoing
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// Same footer guard as on the incoming list.
						if (pos >= arrJoinRequestOutgoing.size())
							return;
						JoinRequest joinRequest = arrJoinRequestOutgoing
								.get(pos);
						// Status "1" opens the memorial itself and expects no result; any other
						// status opens the outgoing detail screen, whose result can update this
						// row.
						if (joinRequest.status.equals("1")) {
							Intent i = new Intent(
									JoinRequestManagementActivity.this,
									ViewSelctedMemorial.class);
							i.putExtra("memorial_id", joinRequest.memorial_id);
							startActivity(i);
						} else {
							Intent i = new Intent(
									JoinRequestManagementActivity.this,
									UserDetailOutgoing.class);
							i.putExtra("user_id", joinRequest.user_id);
							i.putExtra("uid", joinRequest.uid);
							i.putExtra("position", String.valueOf(pos));
							i.putExtra("status", joinRequest.status);
							i.putExtra("memorial_id", joinRequest.memorial_id);
							startActivityForResult(i,
									REQUEST_CODE_JOIN_REQUEST_OUTGOING);
						}
					}
				});
		listJoinReqOutgoing.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& listJoinReqOutgoing.getLastVisiblePosition() == arrJoinRequestOutgoing
								.size() && isHavingDataToLoadOutGoing) {
					start_from = arrJoinRequestOutgoing.size();
					footerViewOutgoing.setVisibility(View.VISIBLE);
					listJoinReqOutgoing.setFooterDividersEnabled(true);
					new GetJoinRequestOutgoingTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Replaces the action bar with the row_action_bar custom view, so txtTitle, btnDone and
	 * imgDrawer can only be found after setCustomView. visibilityDone sets the visibility of the
	 * Done button, and onCreate passes INVISIBLE.
	 */
	@Override
	public void setTitle(CharSequence title, int visibilityDone) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setVisibility(visibilityDone);
		ImageView imgDrawer = (ImageView) findViewById(R.id.imgDrawer);
		imgDrawer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickDrawer();
			}
		});
		txtTitle.setText(title);

	}

	/**
	 * Loads one page of outgoing requests. Its fields carry results from doInBackground to
	 * onPostExecute, and from freezes start_from at launch so later changes to the shared offset
	 * do not move this request.
	 */
	private class GetJoinRequestOutgoingTask extends
			AsyncTask<Void, Void, Void> {
		String res;
		ErrorMgmt errorMgmt;
		boolean error;
		boolean err_sec_token;
		/** The offset this page was asked from. */
		int from;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			from = start_from;
			res = "";
			errorMgmt = new ErrorMgmt(JoinRequestManagementActivity.this);
			error = false;
			err_sec_token = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String user_id = prefs.getString("user_id", "");
				String sec_token = prefs.getString("sec_token", "");
				// regId is read right after getDeviceId, so that call must stay first.
				getDeviceId(JoinRequestManagementActivity.this);
				// This call takes page size then offset as ints, while Soap.getJoinRequests takes
				// offset then page size as Strings; swapping them would request the wrong rows.
				res = Soap.apiGetOutgoingRequest(user_id, regId, sec_token,
						total_request, from);

				// If the call throws, res stays empty and both flags stay false, so onPostExecute
				// takes the parse branch, where the JSONException is only logged.
				error = errorMgmt.isError(res);
				err_sec_token = errorMgmt.isSecTokenExpired(res);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A page is dropped when rows came in after it was asked for, so none is added twice.
			if (from != arrJoinRequestOutgoing.size())
				return;
			// Index of the last row shown before this page; for example, with 15 rows it is 14,
			// and setSelection brings the list back there after the new adapter resets the scroll.
			int lastIndexPos = arrJoinRequestOutgoing.size() - 1;
			// An expired token stops here: the dialog's OK button sends the user to LoginActivity
			// and closes this screen, and no rows or paging flags change.
			if (err_sec_token) {
				new AlertDialog.Builder(JoinRequestManagementActivity.this)
						.setMessage(getString(R.string.err_sec_token))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												JoinRequestManagementActivity.this,
												LoginActivity.class);
										intent.putExtra("sec_token",
												"sec_token");
										closeAllActivities();
										startActivity(intent);
										finish();
									}
								}).show();
				footerViewOutgoing.setVisibility(View.GONE);
				listJoinReqOutgoing.setFooterDividersEnabled(false);
				return;
			}

			if (error) {
				// Only a failed request leaves no message.
				if (errorMgmt.getMessage().equals("")) {
					General.showToast(JoinRequestManagementActivity.this, getString(R.string.err_network_));
				}
				// Unlike the incoming task, an error leaves isHavingDataToLoadOutGoing as it was,
				// so the next scroll onto the footer tries again.
				footerViewOutgoing.setVisibility(View.GONE);
				listJoinReqOutgoing.setFooterDividersEnabled(false);
			} else {
				try {
					JSONObject obj = new JSONObject(res);

					JSONArray arrSucc = obj.getJSONArray("success");
					// Only an empty page ends paging. A second page of 7 rows leaves the flag
					// true, the next scroll asks from offset 22, and only that empty reply stops
					// it.
					if (arrSucc.length() == 0) {
						isHavingDataToLoadOutGoing = false;
					} else {
						isHavingDataToLoadOutGoing = true;
					}
					for (int i = 0; i < arrSucc.length(); i++) {
						JoinRequest joinRequest = new JoinRequest();
						JSONObject c = arrSucc.getJSONObject(i);
						// Each field is set only when its key is present and not JSON null;
						// otherwise that JoinRequest field keeps whatever the class gives it.
						if (!c.isNull("uid"))
							joinRequest.uid = c.getString("uid");
						if (!c.isNull("memorial_id"))
							joinRequest.memorial_id = c.getString("memorial_id");
						if (!c.isNull("admin_user_id"))
							joinRequest.admin_user_id = c
									.getString("admin_user_id");
						if (!c.isNull("user_id"))
							joinRequest.user_id = c.getString("user_id");
						if (!c.isNull("status"))
							joinRequest.status = c.getString("status");
						if (!c.isNull("username"))
							joinRequest.username = c.getString("username");
						if (!c.isNull("memorialname"))
							joinRequest.memorialname = c
									.getString("memorialname");
						if (!c.isNull("image"))
							joinRequest.image = c.getString("image");
						arrJoinRequestOutgoing.add(joinRequest);
					}
					// A fresh adapter over the same list is set instead of notifying the old one,
					// which is why lastIndexPos is needed to restore the position.
					joinRequestAdapterOutgoing = new JoinRequestAdapter(
							JoinRequestManagementActivity.this,
							arrJoinRequestOutgoing);
					listJoinReqOutgoing
							.setAdapter(joinRequestAdapterOutgoing);
					footerViewOutgoing.setVisibility(View.GONE);
					listJoinReqOutgoing.setFooterDividersEnabled(false);
					listJoinReqOutgoing.setSelection(lastIndexPos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads one page of incoming requests the same way the outgoing task does, with its own flags
	 * and with from captured at launch.
	 */
	private class GetJoinRequestTask extends AsyncTask<Void, Void, Void> {
		String res;
		ErrorMgmt errorMgmt;
		boolean error;
		boolean error_sec_token;
		/** The offset this page was asked from. */
		int from;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			from = start_from;
			res = "";
			errorMgmt = new ErrorMgmt(JoinRequestManagementActivity.this);
			error = false;
			error_sec_token = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String user_id = prefs.getString("user_id", "");
				String sec_token = prefs.getString("sec_token", "");
				getDeviceId(JoinRequestManagementActivity.this);
				// Offset goes first, then page size, both as Strings.
				res = Soap.getJoinRequests(user_id, regId, sec_token,
						String.valueOf(from),
						String.valueOf(total_request));
				error = errorMgmt.isError(res);
				error_sec_token = errorMgmt.isSecTokenExpired(res);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Drops a page whose offset no longer matches the row count; for example, a page asked
			// from 15 is ignored if a tab switch has since cleared the list to 0.
			if (from != arrJoinRequestsIncoming.size())
				return;
			int lastIndexPos = arrJoinRequestsIncoming.size() - 1;
			if (error_sec_token) {
				new AlertDialog.Builder(JoinRequestManagementActivity.this)
						.setMessage(getString(R.string.err_sec_token))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												JoinRequestManagementActivity.this,
												LoginActivity.class);
										intent.putExtra("sec_token",
												"sec_token");
										closeAllActivities();
										startActivity(intent);
										finish();
									}
								}).show();
				footerViewInComing.setVisibility(View.GONE);
				listJoinReqIncoming.setFooterDividersEnabled(false);
				return;
			}
			if (error) {
				// Only a failed request leaves no message.
				if (errorMgmt.getMessage().equals("")) {
					General.showToast(JoinRequestManagementActivity.this, getString(R.string.err_network_));
				}
				footerViewInComing.setVisibility(View.GONE);
				listJoinReqIncoming.setFooterDividersEnabled(false);
				// An error also ends incoming paging until a tab switch sets the flag back to
				// true.
				isHavingDataToLoadIncoming = false;
			} else {
				try {
					JSONObject obj = new JSONObject(res);

					JSONArray arrSucc = obj.getJSONArray("success");
					if (arrSucc.length() == 0) {
						isHavingDataToLoadIncoming = false;
					} else {
						isHavingDataToLoadIncoming = true;
					}
					for (int i = 0; i < arrSucc.length(); i++) {
						JoinRequest joinRequest = new JoinRequest();
						JSONObject c = arrSucc.getJSONObject(i);
						if (!c.isNull("uid"))
							joinRequest.uid = c.getString("uid");
						if (!c.isNull("memorial_id"))
							joinRequest.memorial_id = c.getString("memorial_id");
						if (!c.isNull("admin_user_id"))
							joinRequest.admin_user_id = c
									.getString("admin_user_id");
						if (!c.isNull("user_id"))
							joinRequest.user_id = c.getString("user_id");
						if (!c.isNull("status"))
							joinRequest.status = c.getString("status");
						if (!c.isNull("username"))
							joinRequest.username = c.getString("username");
						if (!c.isNull("memorialname"))
							joinRequest.memorialname = c
									.getString("memorialname");
						if (!c.isNull("image"))
							joinRequest.image = c.getString("image");
						arrJoinRequestsIncoming.add(joinRequest);
					}
					joinRequestAdapterIncoming = new JoinRequestAdapter(
							JoinRequestManagementActivity.this,
							arrJoinRequestsIncoming);
					listJoinReqIncoming.setAdapter(joinRequestAdapterIncoming);
					footerViewInComing.setVisibility(View.GONE);
					listJoinReqIncoming.setFooterDividersEnabled(false);
					listJoinReqIncoming.setSelection(lastIndexPos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the status returned by a detail screen into the row at the returned position, in the
	 * list chosen by requestCode; any result other than RESULT_OK changes nothing. Parsing the
	 * status to an int and back normalises it, so "01" is stored as "1".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_JOIN_REQUEST_INCOMING
				&& resultCode == RESULT_OK) {
			if (data.hasExtra("position")) {
				int positionAction = Integer.parseInt(data
						.getStringExtra("position"));
				if (data.hasExtra("status")) {
					int statusAction = Integer.parseInt(data
							.getStringExtra("status"));
					JoinRequest joinRequest = arrJoinRequestsIncoming
							.get(positionAction);
					joinRequest.status = String.valueOf(statusAction);
					arrJoinRequestsIncoming.set(positionAction,
							joinRequest);
					joinRequestAdapterIncoming.notifyDataSetChanged();
				}
			}
		} else if (requestCode == REQUEST_CODE_JOIN_REQUEST_OUTGOING
				&& resultCode == RESULT_OK) {
			if (data.hasExtra("position")) {
				int positionAction = Integer.parseInt(data
						.getStringExtra("position"));
				if (data.hasExtra("status")) {
					int statusAction = Integer.parseInt(data
							.getStringExtra("status"));
					JoinRequest joinRequest = arrJoinRequestOutgoing
							.get(positionAction);
					joinRequest.status = String.valueOf(statusAction);
					arrJoinRequestOutgoing.set(positionAction, joinRequest);
					joinRequestAdapterOutgoing.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Acts only when switching from the other tab, so tapping the selected tab does nothing. The
	 * list is cleared and its adapter notified before the request so old rows vanish at once, and
	 * paging restarts from 0.
	 */
	public void onClickIncoming(View v) {
		if (!currSelectedButton.equals("btnIncoming")) {
			currSelectedButton = "btnIncoming";
			btnIncoming.setBackgroundResource(R.drawable.btn_l_tap);
			btnOutgoing.setBackgroundResource(R.drawable.btn_r);
			listJoinReqOutgoing.setVisibility(View.GONE);
			listJoinReqIncoming.setVisibility(View.VISIBLE);
			arrJoinRequestsIncoming.clear();
			joinRequestAdapterIncoming.notifyDataSetChanged();
			isHavingDataToLoadIncoming = true;
			start_from = 0;
			if (General.isConnectingToInternet(this)) {
				new GetJoinRequestTask().execute();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.err_network_title)
						.setMessage(R.string.err_network_)
						.setPositiveButton(getString(R.string.ok), null).show();
			}
		}
	}

	/**
	 * Mirror of onClickIncoming for the outgoing list; onResume also reloads this list whenever
	 * the activity returns while it is selected.
	 */
	public void onClickOutgoing(View v) {
		if (!currSelectedButton.equals("btnOutgoing")) {
			currSelectedButton = "btnOutgoing";
			btnIncoming.setBackgroundResource(R.drawable.btn_l);
			btnOutgoing.setBackgroundResource(R.drawable.btn_r_tap);
			listJoinReqIncoming.setVisibility(View.GONE);
			listJoinReqOutgoing.setVisibility(View.VISIBLE);
			isHavingDataToLoadOutGoing = true;
			start_from = 0;
			arrJoinRequestOutgoing.clear();
			joinRequestAdapterOutgoing.notifyDataSetChanged();
			if (General.isConnectingToInternet(this)) {
				new GetJoinRequestOutgoingTask().execute();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.err_network_title)
						.setMessage(R.string.err_network_)
						.setPositiveButton(getString(R.string.ok), null).show();
			}
		}
	}
}
