/*
 * Lists contribution requests from the server one page at a time and shows a loading footer while
 * a page is being fetched. onResume clears the list, resets the offset and starts
 * GetContributionTask. When the list comes to rest with the footer in view, the scroll listener
 * fetches the next page, unless the last page came back empty. Each task reads its page on a
 * background thread, then on the main thread appends it to arrContribution, advances range_from
 * and rebuilds the adapter. A tapped row opens ViewContribution, and an expired security token
 * clears the saved preferences and sends the user to LoginActivity.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.adapters.RequestAdapter;
import com.pelrera.memorial.model.Contribution;
import com.pelrera.memorial.model.Family;
import com.pelrera.memorial.model.Hobbies;
import com.pelrera.memorial.model.Legacy;
import com.pelrera.memorial.model.WorkingLife;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestContributionManagementActivity extends BaseActivity {
	/**
	 * Holds the rows of every page loaded since the last onResume; the adapter and the click
	 * listener both index into it, and it is only cleared or appended to on the main thread.
	 */
	ArrayList<Contribution> arrContribution = new ArrayList<Contribution>();
	ListView listRequest;
	RequestAdapter requestAdapter;
	/**
	 * Loading row at the end of the list: made visible before a fetch and set invisible once a
	 * page has been applied.
	 */
	View footerView;
	/**
	 * Page size sent to the server, while range_from is the offset: the rows the server has sent,
	 * kept or not; after two full pages range_from is 10.
	 */
	final int total_record = 5;
	int range_from = 0;
	/**
	 * Set false when the server returns an empty page, which stops the scroll listener from asking
	 * for more; onResume sets it true again. doInBackground writes it on the background thread.
	 */
	boolean isHavingData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currActivity = "RequestContributionManagementActivity";
		setContentView(R.layout.activity_request_management);
		BaseActivity.currActivity = "RequestContributionManagementActivity";
		listRequest = (ListView) findViewById(R.id.listRequest);
		registerBaseActivityReceiver();
		// The rows are reloaded from scratch in onResume, which always follows onCreate, so
		// onCreate only builds the views.
		arrContribution.clear();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerView = inflater.inflate(R.layout.list_footer_loading,
				null, false);
		requestAdapter = new RequestAdapter(this, arrContribution);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listRequest.addFooterView(footerView);
		listRequest.setFooterDividersEnabled(true);
		footerView.setVisibility(View.VISIBLE);
		listRequest.setAdapter(requestAdapter);
		listRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// the loading footer has no contribution behind it
				if (position >= arrContribution.size())
					return;
				// List positions match arrContribution indexes because the footer is the only
				// extra row and it comes last.
				Intent intent = new Intent(RequestContributionManagementActivity.this, ViewContribution.class);
				intent.putExtra("contribution", arrContribution.get(position));
				// currActivity is cleared before ViewContribution opens and in finish(), and
				// onResume sets it again, so it holds this screen's name only while the screen is
				// in front.
				currActivity = "";
				startActivity(intent);
			}
		});
		listRequest.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE, so a fetch is considered only when scrolling stops, not
				// on every scroll step.
				if (scrollState == 0)
					if (isHavingData) {
						// The footer sits at position arrContribution.size(), so this holds when
						// the footer is the last visible row; with 5 rows loaded, the footer is at
						// position 5.
						if (listRequest.getLastVisiblePosition() == arrContribution.size()) {
							if (General.isConnectingToInternet(RequestContributionManagementActivity.this)) {
								// range_from already counts the rows the server has sent, so no
								// page is asked for twice.
								footerView.setVisibility(View.VISIBLE);
								listRequest.setFooterDividersEnabled(true);
								new GetContributionTask().execute();
							} else {
								// Without a connection no task starts and range_from stays where
								// it was, so the same page is asked for again on the next idle
								// scroll with the footer in view.
								new AlertDialog.Builder(RequestContributionManagementActivity.this).setTitle(R.string.err_network_title)
								.setMessage(R.string.err_network_)
								.setPositiveButton(getString(R.string.ok), null).show();
							}
						}
					}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		setTitle(getString(R.string.requests));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Everything is reset here, the flag, the rows, the adapter and the offset, so returning
		// from ViewContribution reloads from the first page instead of appending.
		isHavingData = true;
		
		arrContribution.clear();
		footerView.setVisibility(View.VISIBLE);
		listRequest.setFooterDividersEnabled(true);
		
		requestAdapter = new RequestAdapter(this, arrContribution);
		listRequest.setAdapter(requestAdapter);
		
		range_from = 0;
		currActivity = "RequestContributionManagementActivity";
		// When this check fails no task runs, and the footer stays visible over an empty list
		// until a later onResume or an idle scroll with the footer in view.
		if (General.isConnectingToInternet(this))
			new GetContributionTask().execute();
		else {
			new AlertDialog.Builder(this).setTitle(
					R.string.err_network_title)
					.setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	/**
	 * Fetches one page at the offset captured in onPreExecute, parses it into page on a background
	 * thread and applies it in onPostExecute on the main thread; an AsyncTask runs only once, so
	 * each fetch uses a new instance.
	 */
	private class GetContributionTask extends AsyncTask<Void, Void, Void> {
		ErrorMgmt errorMgmt;
		/**
		 * Set in doInBackground from the token check; onPostExecute then clears the preferences
		 * and shows the login prompt.
		 */
		boolean error_sec_token;
		int lastIndexPos;
		/** The offset asked for, the rows the server sent, and the rows kept from them. */
		int from, received;
		ArrayList<Contribution> page = new ArrayList<Contribution>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorMgmt = new ErrorMgmt(RequestContributionManagementActivity.this);
			error_sec_token = false;
			// The offset is read on the main thread before the work starts; onPostExecute compares
			// it with range_from to tell a current page from a stale one.
			from = range_from;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String user_id = prefs.getString("user_id", "");
				String sec_token = prefs.getString("sec_token", "");
				// getDeviceId runs before BaseActivity.regId is read on the next line, and its
				// return value is not used.
				BaseActivity.getDeviceId(RequestContributionManagementActivity.this);
				// Sends the page size total_record (5) and the offset from, both as strings;
				// result is the raw reply text.
				String result = Soap.apiContributionList(user_id, BaseActivity.regId, sec_token, String.valueOf(total_record), String.valueOf(from));
				// The assignment inside the condition records the token check for onPostExecute
				// and also skips parsing when the token has expired, which leaves page empty and
				// received at 0.
				if (!(error_sec_token = errorMgmt.isSecTokenExpired(result))) {
					JSONArray objResult = new JSONArray(result);
					// Only an empty array marks the end of the data; any non-empty page, even one
					// shorter than 5 rows, lets scrolling ask for more.
					if (objResult.length() == 0)
						isHavingData = false;
					else
						isHavingData = true;
					// received is set before any row is parsed. If a row throws, the loop ends
					// there: the rows before it stay in page, and range_from still moves past the
					// whole array.
					received = objResult.length();
					for (int i = 0; i < objResult.length(); i++) {
						// Each field is copied only when its key exists and is not JSON null;
						// otherwise the Contribution keeps its default. getInt on a value that is
						// not a number throws, which ends the page as described above.
						Contribution contribution = new Contribution();
						JSONObject objcontribution = objResult.getJSONObject(i);
						if (!objcontribution.isNull("memorial_id"))contribution.memorial_id = objcontribution.getInt("memorial_id");
						if (!objcontribution.isNull("status"))contribution.status = objcontribution.getInt("status");
						if (!objcontribution.isNull("is_contribut"))contribution.is_contribut = objcontribution.getInt("is_contribut");
						if (!objcontribution.isNull("date"))contribution.date = objcontribution.getString("date");
						if (!objcontribution.isNull("contributor_id"))contribution.contributor_id = objcontribution.getInt("contributor_id");
						if (!objcontribution.isNull("contribution_id"))contribution.contribution_id = objcontribution.getInt("contribution_id");
						if (!objcontribution.isNull("contribution_name"))contribution.contribution_name = objcontribution.getString("contribution_name");
						if (!objcontribution.isNull("memorial_name"))contribution.memorial_name = objcontribution.getString("memorial_name");
						if (!objcontribution.isNull("memorial_image")) contribution.memorial_image = objcontribution.getString("memorial_image");
						if (!objcontribution.isNull("cover_image"))contribution.cover_image = objcontribution.getString("cover_image");
						if (!objcontribution.isNull("contributor_image"))contribution.contributor_image = objcontribution.getString("contributor_image");
						if (!objcontribution.isNull("contributor_image"))contribution.contributor_image = objcontribution.getString("contributor_image");
						// The nested contribution object may hold up to four sections: family,
						// hobbies, working_life and legacy. Each is read the same way into its own
						// model object, which is created only when that section is present.
						if (!objcontribution.isNull("contribution")) {
							JSONObject ObjectContribution = objcontribution.getJSONObject("contribution");
							if (!ObjectContribution.isNull("family")) {
								contribution.objFamily = new Family();
								JSONObject objFamily = ObjectContribution.getJSONObject("family");
								if (!objFamily.isNull("media_id"))contribution.objFamily.media_id = objFamily.getString("media_id");
								if (!objFamily.isNull("memorial_id"))contribution.objFamily.memorial_id = objFamily.getString("memorial_id");
								if (!objFamily.isNull("user_id"))contribution.objFamily.user_id = objFamily.getString("user_id");
								if (!objFamily.isNull("contribution_text"))contribution.objFamily.contribution_text = objFamily.getString("contribution_text");
								// The availability flag is set true only for a non-empty string
								// and false for an empty one; an absent or null key leaves both
								// the field and the flag at their defaults. video and media_image
								// below follow the same rule.
								if (!objFamily.isNull("media"))
								{
									contribution.objFamily.media = objFamily.getString("media");
									if(objFamily.getString("media")!=null && !objFamily.getString("media").equals("")){
										contribution.isFamilyAudioAvail=true;
									} else {
										contribution.isFamilyAudioAvail=false;
									}
								}
								if (!objFamily.isNull("video")) {
									contribution.objFamily.video = objFamily.getString("video");
									if(objFamily.getString("video")!=null && !objFamily.getString("video").equals("")){
										contribution.isFamilyVideoAvail=true;
									} else {
										contribution.isFamilyVideoAvail=false;
									}
								}
								if (!objFamily.isNull("media_image")) {
									contribution.objFamily.media_image = objFamily.getString("media_image");
									if(objFamily.getString("media_image")!=null && !objFamily.getString("media_image").equals("")){
										contribution.isFamilyImageAvail=true;
									} else {
										contribution.isFamilyImageAvail=false;
									}
								}
								if (!objFamily.isNull("tag"))contribution.objFamily.tag = objFamily.getString("tag");
								if (!objFamily.isNull("status"))contribution.objFamily.status = objFamily.getString("status");
								if (!objFamily.isNull("is_contribut"))contribution.objFamily.is_contribut = objFamily.getString("is_contribut");
								if (!objFamily.isNull("date"))contribution.objFamily.date = objFamily.getString("date");
								if (!objFamily.isNull("contribution_name"))contribution.objFamily.contribution_name = objFamily.getString("contribution_name");
							}
							// Same steps as the family section, into objHobbies and the isHobbies
							// flags.
							if (!ObjectContribution.isNull("hobbies")) {
								contribution.objHobbies = new Hobbies();
								JSONObject objHobbies = ObjectContribution.getJSONObject("hobbies");
								if (!objHobbies.isNull("media_id"))contribution.objHobbies.media_id = objHobbies.getString("media_id");
								if (!objHobbies.isNull("memorial_id"))contribution.objHobbies.memorial_id = objHobbies.getString("memorial_id");
								if (!objHobbies.isNull("user_id"))contribution.objHobbies.user_id = objHobbies.getString("user_id");
								if (!objHobbies.isNull("contribution_text"))contribution.objHobbies.contribution_text = objHobbies.getString("contribution_text");
								if (!objHobbies.isNull("media"))
								{
									contribution.objHobbies.media = objHobbies.getString("media");
									if(objHobbies.getString("media")!=null && !objHobbies.getString("media").equals("")){
										contribution.isHobbiesAudioAvail=true;
									} else {
										contribution.isHobbiesAudioAvail=false;
									}
								}
								if (!objHobbies.isNull("video")) {
									contribution.objHobbies.video = objHobbies.getString("video");
									if(objHobbies.getString("video")!=null && !objHobbies.getString("video").equals("")){
										contribution.isHobbiesVideoAvail=true;
									} else {
										contribution.isHobbiesVideoAvail=false;
									}
								}
								if (!objHobbies.isNull("media_image")) {
									contribution.objHobbies.media_image = objHobbies.getString("media_image");
									if(objHobbies.getString("media_image")!=null && !objHobbies.getString("media_image").equals("")){
										contribution.isHobbiesImageAvail=true;
									} else {
										contribution.isHobbiesImageAvail=false;
									}
								}
								if (!objHobbies.isNull("tag"))contribution.objHobbies.tag = objHobbies.getString("tag");
								if (!objHobbies.isNull("status"))contribution.objHobbies.status = objHobbies.getString("status");
								if (!objHobbies.isNull("is_contribut"))contribution.objHobbies.is_contribut = objHobbies.getString("is_contribut");
								if (!objHobbies.isNull("date"))contribution.objHobbies.date = objHobbies.getString("date");
								if (!objHobbies.isNull("contribution_name"))contribution.objHobbies.contribution_name = objHobbies.getString("contribution_name");
							}
							// Same steps as the family section, into objWorkingLife and the
							// isWorkingLife flags.
							if (!ObjectContribution.isNull("working_life")) {
								contribution.objWorkingLife = new WorkingLife();
								JSONObject objWorkingLife = ObjectContribution.getJSONObject("working_life");
								if (!objWorkingLife.isNull("media_id"))contribution.objWorkingLife.media_id = objWorkingLife.getString("media_id");
								if (!objWorkingLife.isNull("memorial_id"))contribution.objWorkingLife.memorial_id = objWorkingLife.getString("memorial_id");
								if (!objWorkingLife.isNull("user_id"))contribution.objWorkingLife.user_id = objWorkingLife.getString("user_id");
								if (!objWorkingLife.isNull("contribution_text"))contribution.objWorkingLife.contribution_text = objWorkingLife.getString("contribution_text");
								if (!objWorkingLife.isNull("media"))
								{
									contribution.objWorkingLife.media = objWorkingLife.getString("media");
									if(objWorkingLife.getString("media")!=null  && !objWorkingLife.getString("media").equals("")){
										contribution.isWorkingLifeAudioAvail=true;	
									} else {
										contribution.isWorkingLifeAudioAvail=false;	
									}
								}
								if (!objWorkingLife.isNull("video")) {
									contribution.objWorkingLife.video = objWorkingLife.getString("video");
									if(objWorkingLife.getString("video")!=null && !objWorkingLife.getString("video").equals("")){
										contribution.isWorkingLifeVideoAvail=true;	
									} else {
										contribution.isWorkingLifeVideoAvail=false;
									}
								}
								if (!objWorkingLife.isNull("media_image")) {
									contribution.objWorkingLife.media_image = objWorkingLife.getString("media_image");
									if(objWorkingLife.getString("media_image")!=null && !objWorkingLife.getString("media_image").equals("")){
										contribution.isWorkingLifeImageAvail=true;	
									} else {
										contribution.isWorkingLifeImageAvail=false;
									}
								}
								if (!objWorkingLife.isNull("tag"))contribution.objWorkingLife.tag = objWorkingLife.getString("tag");
								if (!objWorkingLife.isNull("status"))contribution.objWorkingLife.status = objWorkingLife.getString("status");
								if (!objWorkingLife.isNull("is_contribut"))contribution.objWorkingLife.is_contribut = objWorkingLife.getString("is_contribut");
								if (!objWorkingLife.isNull("date"))contribution.objWorkingLife.date = objWorkingLife.getString("date");
								if (!objWorkingLife.isNull("contribution_name"))contribution.objWorkingLife.contribution_name = objWorkingLife.getString("contribution_name");
							}
							// Same steps as the family section, into objLegacy and the isLeagcy
							// flags.
							if (!ObjectContribution.isNull("legacy")) {
								contribution.objLegacy = new Legacy();
								JSONObject objLegacy = ObjectContribution.getJSONObject("legacy");
								if (!objLegacy.isNull("media_id"))contribution.objLegacy.media_id = objLegacy.getString("media_id");
								if (!objLegacy.isNull("memorial_id"))contribution.objLegacy.memorial_id = objLegacy.getString("memorial_id");
								if (!objLegacy.isNull("user_id"))contribution.objLegacy.user_id = objLegacy.getString("user_id");
								if (!objLegacy.isNull("contribution_text"))contribution.objLegacy.contribution_text = objLegacy.getString("contribution_text");
								if (!objLegacy.isNull("media"))
								{
									contribution.objLegacy.media = objLegacy.getString("media");
									if(objLegacy.getString("media")!=null  && !objLegacy.getString("media").equals("")){
										contribution.isLeagcyAudioAvail=true;		
									} else {
										contribution.isLeagcyAudioAvail=false;
									}
								}
								if (!objLegacy.isNull("video")) {
									contribution.objLegacy.video = objLegacy.getString("video");
									if(objLegacy.getString("video")!=null  && !objLegacy.getString("video").equals("")){
										contribution.isLeagcyVideoAvail=true;		
									}else {
										contribution.isLeagcyVideoAvail=false;
									}
								}
								if (!objLegacy.isNull("media_image")) {
									contribution.objLegacy.media_image = objLegacy.getString("media_image");
									if(objLegacy.getString("media_image")!=null && !objLegacy.getString("media_image").equals("")){
										contribution.isLeagcyImageAvail=true;		
									} else {
										contribution.isLeagcyImageAvail=false;
									}
								}
								if (!objLegacy.isNull("tag"))contribution.objLegacy.tag = objLegacy.getString("tag");
								if (!objLegacy.isNull("status"))contribution.objLegacy.status = objLegacy.getString("status");
								if (!objLegacy.isNull("is_contribut"))contribution.objLegacy.is_contribut = objLegacy.getString("is_contribut");
								if (!objLegacy.isNull("date"))contribution.objLegacy.date = objLegacy.getString("date");
								if (!objLegacy.isNull("contribution_name"))contribution.objLegacy.contribution_name = objLegacy.getString("contribution_name");
							}
							// Rows are kept for onPostExecute, which appends them on the main
							// thread to what earlier pages loaded.
							page.add(contribution);
						}
					}
					// Logged only when the token check passed and the whole array parsed without
					// an exception.
					Log.i("request", result);
				}
			} catch (Exception ex) {
				// Any failure, in the call or in the parse, is only printed; onPostExecute still
				// runs with whatever page and received hold at that point.
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A page asked for before another one came in (or before onResume started again) is
			// dropped, so no row is added twice.
			if (from != range_from)
				return;
			// Marks where this page's rows begin so the list can scroll to them. With 5 rows
			// already loaded, the new page starts at 5.
			lastIndexPos = arrContribution.size();
			// The adapter and the click listener use this same list object, so positions tapped
			// later reach the appended rows.
			arrContribution.addAll(page);
			// range_from advances by what the server sent, so a second task still holding the old
			// offset fails the check above. With two tasks both at offset 5, the first moves
			// range_from to 10, and the second sees 5 != 10 and returns.
			range_from += received;
			// The footer is hidden after every applied page, even an empty or failed one; the
			// scroll listener shows it again before the next fetch.
			footerView.setVisibility(View.INVISIBLE);
			listRequest.setFooterDividersEnabled(false);
			// A new adapter over the same list is set for each page, and the list then moves to
			// lastIndexPos, so the user lands on the first new row rather than the top.
			requestAdapter = new RequestAdapter(RequestContributionManagementActivity.this, arrContribution);
			listRequest.setAdapter(requestAdapter);
			listRequest.setSelection(lastIndexPos);
			// ////////// Error Management//////////
			if (error_sec_token) {
				// All saved preferences are cleared before the prompt, including the user_id and
				// sec_token that doInBackground reads, so later requests no longer find the saved
				// values.
				prefs.edit().clear().commit();
				new AlertDialog.Builder(RequestContributionManagementActivity.this)
						.setMessage("Security Token Expired")
						.setNeutralButton(getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent(RequestContributionManagementActivity.this, LoginActivity.class);
								startActivity(intent);
								// finish() is overridden below, so this also clears currActivity.
								RequestContributionManagementActivity.this.finish();
							}
						}).show();
			}
		}
	}

	@Override
	public void setTitle(CharSequence strTitle) {
		super.setTitle(strTitle);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgDrawer);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		// This screen shows no Done button; the drawer icon calls onClickDrawer.
		btnDone.setVisibility(View.GONE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDrawer();
			}
		});

		txtTitle.setText(strTitle);
	}

	@Override
	public void finish() {
		super.finish();
		// Cleared after super.finish(), so currActivity is empty once this screen has been closed
		// through finish().
		currActivity = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerBaseActivityReceiver call in onCreate.
		unRegisterBaseActivityReceiver();
	}
}
