/*
 * Fetches and lists the members of one memorial's community, and opens a member's detail screen
 * when a row is tapped. onCreate builds the list view, reads memorial_id from the launching intent
 * and starts ViewCommunityTask. The task sends the stored user_id and sec_token with memorial_id
 * through Soap.apiViewCommunity off the UI thread. Back on the UI thread it either reports an
 * error, handles an expired token by sending the user to login, or fills arrCommunityUsers and
 * attaches a ViewCommunityAdapter built from it. The row click listener then indexes that same
 * list.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.adapters.ViewCommunityAdapter;
import com.pelrera.memorial.model.CommunityUser;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCommunityActivity extends BaseActivityWithoutMenu {	
	
	//UI
	ListView listCommunityUsers;
	
	ViewCommunityAdapter viewCommunityAdapter;
	/**
	 * Filled in onPostExecute and read by the row click listener. The adapter is built from this
	 * exact list, so a click position can index it directly.
	 */
	ArrayList<CommunityUser> arrCommunityUsers;
	
	/**
	 * Stays null when the launching intent has no "memorial_id" extra, and is sent to the request
	 * unchanged.
	 */
	String memorial_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_community);
		setTitle("View Community");
		initUI();
		getDataFromIntent(getIntent());
		
		// initUI and getDataFromIntent must run first: onPostExecute attaches the adapter to
		// listCommunityUsers, and doInBackground sends memorial_id.
		new ViewCommunityTask().execute();
	}
	
	private void initUI() {
		
		listCommunityUsers = (ListView) findViewById(R.id.listCommunityUsers);
		listCommunityUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				CommunityUser communityUser = arrCommunityUsers.get(pos);
				Intent i = new Intent(ViewCommunityActivity.this, ViewCommunityUserActivity.class);
				// ViewCommunityUserActivity reads this same "user_id" key and requests that
				// member's details with it.
				i.putExtra("user_id", communityUser.user_id);
				startActivity(i);
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);		

		// Replaces the action bar contents with a custom layout; the title text and back image
		// below are looked up from that layout, so they exist only after this call.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack=(ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txtTitle.setText(title);		
		
	}
	
	private void getDataFromIntent(Intent intent){
		
		if (intent.hasExtra("memorial_id")) {
			memorial_id = intent.getStringExtra("memorial_id");
		}
	}
	
	
	/**
	 * Runs one community request: the progress dialog is shown before it, the call is made on a
	 * background thread, and the JSON is handled back on the UI thread.
	 */
	private class ViewCommunityTask extends AsyncTask<Void, Void, Void>{
		
		String res;
		ErrorMgmt errorMgmt;
		boolean error;
		boolean err_sec_token;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			errorMgmt=new ErrorMgmt(ViewCommunityActivity.this);
			error=false;
			err_sec_token=false;
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				// prefs lives in the base activity; assigning it here lets onPostExecute clear it
				// when the token has expired. A missing stored user_id or sec_token is sent as an
				// empty string.
				prefs=PreferenceManager.getDefaultSharedPreferences(ViewCommunityActivity.this);						    
				String user_id=prefs.getString("user_id", "");
				String sec_token=prefs.getString("sec_token", "");
				res=Soap.apiViewCommunity(user_id, regId,sec_token,memorial_id);
				error=errorMgmt.isError(res);
				err_sec_token=errorMgmt.isSecTokenExpired(res);
			} catch (ClientProtocolException e) {
				// Exceptions are only logged, leaving res null.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A failed request gives no response to read.
			if(res == null){
				General.showToast(getBaseContext(), getString(R.string.err_network_));
				return;
			}
			
			try {
				JSONObject obj_res=new JSONObject(res);
				// isNull is true both for a missing key and for JSON null, so a response with no
				// error object takes the success branch. An error object without a message shows
				// nothing.
				if(!obj_res.isNull("error")){
					if(!obj_res.getJSONObject("error").isNull("message"))
					{
						String msg=obj_res.getJSONObject("error").getString("message");
						// Matched ignoring case. On a match every stored preference is cleared,
						// not just the token, and OK closes the other activities before opening
						// LoginActivity.
						if(msg.equalsIgnoreCase("Security Token Expired"))
						{
							prefs.edit().clear().commit();
							new AlertDialog.Builder(ViewCommunityActivity.this)
							.setMessage("Security Token Expired")
							.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									Intent intent=new Intent(ViewCommunityActivity.this,LoginActivity.class);
					            	intent.putExtra("sec_token", "sec_token");
					            	closeAllActivities();
									startActivity(intent);
									finish();
							}
							}).show();
						}
						else
						{
							General.showToast(getBaseContext(), msg);
						 
						}
					}
				}
				else
				{
					try {					
					
						arrCommunityUsers = new ArrayList<CommunityUser>();					
						// Users are expected under success.message as an array; an empty array
						// gives an empty list and an empty adapter.
						JSONArray arrMsg = obj_res.getJSONObject("success").getJSONArray("message");
					
						for (int i = 0; i < arrMsg.length(); i++) {
							JSONObject c = arrMsg.getJSONObject(i);
						
							CommunityUser communityUser = new CommunityUser();
							// Each field is copied only when present and not null, so missing ones
							// keep CommunityUser's defaults.
							if (!c.isNull("user_id"))
								communityUser.user_id = c.getString("user_id");
						
							if (!c.isNull("first_name"))
								communityUser.first_name = c.getString("first_name");
						
							if (!c.isNull("middle_name"))
								communityUser.middle_name = c.getString("middle_name");
						
							if (!c.isNull("last_name"))
								communityUser.last_name = c.getString("last_name");
						
							if (!c.isNull("user_image"))
								communityUser.user_image = c.getString("user_image");
						
							if (!c.isNull("email"))
								communityUser.email = c.getString("email");
						
							if (!c.isNull("image_url"))
								communityUser.image_url = c.getString("image_url");
						
							if (!c.isNull("telephone_no"))
								communityUser.telephone_no = c.getString("telephone_no");
						
							if (!c.isNull("country"))
								communityUser.country = c.getString("country");
						
							arrCommunityUsers.add(communityUser);
					}					
					
					viewCommunityAdapter = new ViewCommunityAdapter(ViewCommunityActivity.this,	arrCommunityUsers);
					listCommunityUsers.setAdapter(viewCommunityAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				// Unparseable JSON is only logged, and the list is left without an adapter.
				e.printStackTrace();
			}
		}
	}
}
