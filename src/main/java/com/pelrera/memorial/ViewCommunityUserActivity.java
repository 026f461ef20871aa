/*
 * Shows one community member's name, email, country and photo. onCreate reads the member's id from
 * the intent's "user_id" extra and, if the device has a connection, starts GetUserDetailTask with
 * it. The task sends the logged-in user's stored credentials with that id through
 * Soap.getUserDetail. On the UI thread it then either handles an expired token, shows an error
 * message, or parses the first "success" entry into user and calls updateUI to fill the views.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.model.User;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.ImageLoader;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCommunityUserActivity extends BaseActivityWithoutMenu {

	/**
	 * The member being viewed, which is passed to the task as params[0]. This is distinct from the
	 * logged-in user id that the task reads from preferences.
	 */
	String user_id;
	
	//UI
	TextView txtName;
	TextView txtEmail;
	TextView txtCountry;
	ImageView imgUser;
	
	User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_community_user);
		setTitle("User Detail");
		initUI();
		getDataFromIntent(getIntent());
		// Without a connection only a dialog is shown and no request is made.
		if(General.isConnectingToInternet(this)){			
			// initUI and getDataFromIntent run first because the task needs user_id, and updateUI
			// writes to these views.
			new GetUserDetailTask().execute(user_id);
		}
		else{
			new AlertDialog.Builder(this)
			.setTitle(R.string.err_network_title)
			.setMessage(R.string.err_network_)
			.setPositiveButton(getString(R.string.ok),null).show();
		}
	}
	
	private void getDataFromIntent(Intent intent){
		
		if (intent.hasExtra("user_id")) {
			user_id = intent.getStringExtra("user_id");
		}
	}
	
	private void initUI() {

		txtName = (TextView) findViewById(R.id.txtUserName);		
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtCountry = (TextView) findViewById(R.id.txtCountry);
		imgUser = (ImageView) findViewById(R.id.imgUser);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);		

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
	
	private void updateUI(){
		
		String user_name;
		// The middle name is skipped when it is null or empty. For example, "Sam", "" and "Reyes"
		// give "Sam Reyes", and "Sam", "Jo", "Reyes" give "Sam Jo Reyes".
		if(user.middle_name==null || user.middle_name.equals(""))
			user_name = user.first_name + " " + user.last_name;
		else
			user_name = user.first_name + " " + user.middle_name + " " + user.last_name;
		
		txtName.setText(user_name);
		
		txtEmail.setText(user.email);
		txtCountry.setText(user.country);
	
		ImageLoader imgLoader = new ImageLoader(this);
		// The member's stored image file name is appended to a fixed upload path.
		String url="http://photos.example/memorial_api/developer/uploads/"+user.user_image;
		imgLoader.DisplayImage(url, imgUser, true);
	}
	
	private class GetUserDetailTask extends AsyncTask<String, Void, Void>{
		
		boolean error;
		ErrorMgmt errorMgmt;
		boolean error_sec_token;
		
		String res="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorMgmt=new ErrorMgmt(ViewCommunityUserActivity.this);
			error=false;
			error_sec_token=false;
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				prefs=PreferenceManager.getDefaultSharedPreferences(ViewCommunityUserActivity.this);						    
				// This local user_id shadows the field. It is the logged-in user sent for
				// authentication, while params[0] is the member to look up.
				String user_id=prefs.getString("user_id", "");
				String security_token=prefs.getString("sec_token", "");
				
				// Called before the request, which sends regId along with the token.
				getDeviceId(ViewCommunityUserActivity.this);
				
				res = Soap.getUserDetail(user_id, regId, security_token,params[0]);
				
				error=errorMgmt.isError(res);
				error_sec_token=errorMgmt.isSecTokenExpired(res);
				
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
			
			progressDialog.dismiss();
			// An expired token takes priority over every other outcome. Unlike
			// ViewCommunityActivity, the stored preferences are not cleared before going to login.
			if(error_sec_token){
				new AlertDialog.Builder(ViewCommunityUserActivity.this)
				.setMessage(getString(R.string.err_sec_token))
				.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(ViewCommunityUserActivity.this,LoginActivity.class);
		            	intent.putExtra("sec_token", "sec_token");
		            	closeAllActivities();
						startActivity(intent);
						finish();
					}
				}).show();
			}
			else{
				if(!error){
					try {
						
						JSONObject jsonObj = new JSONObject(res);
						// Here "success" is an array and only its first element is read. An empty
						// array throws JSONException, which is only logged, so nothing is shown.
						JSONArray arrMsg = jsonObj.getJSONArray("success");
						
						JSONObject c = arrMsg.getJSONObject(0);
						
						user = new User();
						c.isNull("user_id");
						
						// Fields that are missing or null keep User's defaults.
						if(!c.isNull("first_name"))
							user.first_name=c.getString("first_name");
						
						if(!c.isNull("middle_name"))
							user.middle_name=c.getString("middle_name");
						
						if(!c.isNull("last_name"))
							user.last_name=c.getString("last_name");
						
						if(!c.isNull("user_image"))
							user.user_image=c.getString("user_image");
						
						if(!c.isNull("email"))
							user.email=c.getString("email");
						
						if(!c.isNull("image_url"))
							user.image_url=c.getString("image_url");
						
						if(!c.isNull("telephone_no"))
							user.telephone_no=c.getString("telephone_no");
						
						if(!c.isNull("country"))
							user.country=c.getString("country");
						
						// Reached only after every field has parsed, so the views are never filled
						// from a partly built User.
						updateUI();
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					
					// The message held by errorMgmt is shown; an empty one is replaced with a
					// fixed fallback text.
					String erro_message=errorMgmt.getMessage();
					if(erro_message.equals(""))
						erro_message="Got Failed to get User Detail";
					
					new AlertDialog.Builder(ViewCommunityUserActivity.this)
					.setMessage(erro_message)
					.setPositiveButton(getString(R.string.ok),null).show();
				}
				
				
			}
		}
	}
}
