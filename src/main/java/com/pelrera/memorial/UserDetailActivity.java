/*
 * Shows one member's request to join a memorial community and lets the signed-in user approve or
 * reject it. Each onResume rereads the launching intent, starts GetUserDetailTask to fetch the
 * member's profile and sets the buttons from the request status; the task's onPostExecute fills
 * the views through updateUI. Either button runs ChangeStatusofJoinRequestTask, which on success
 * stores the new status and calls finish(). finish() returns position and status to the caller
 * unless the title bar's back image closed the screen, and an expired security token sends the
 * user to LoginActivity.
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
import android.widget.Button;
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

public class UserDetailActivity extends BaseActivityWithoutMenu{

	/**
	 * Bound in initUI and shown or hidden in onResume by request status, so initUI must run before
	 * the first onResume; onCreate keeps that order.
	 */
	Button btnApprove,btnDisaprrove;
	
	TextView txtUserName;
	TextView txtEmail;
	TextView txtCountry;
	ImageView imgUser;
	User user;
	
	/**
	 * user_id is the member shown and is sent first in the status call, uid second; position and
	 * status go back to the caller through finish(), and memorial_id is sent with each status
	 * change.
	 */
	String user_id,uid,position,status,memorial_id,memorial_name;
	/**
	 * Set by the back image in the custom title bar so finish() skips setResult and the caller
	 * gets no position or status.
	 */
	boolean isFinishFromBackButton = false;
	/**
	 * True only for status "1"; picks the heading wording in updateUI.
	 */
	boolean isJoined = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_incoming);
		getDataFromIntent(getIntent());
		setTitle("User Detail");
		initUI();
		
	}
	
	private void getDataFromIntent(Intent intent)
	{
		if(intent.hasExtra("memorial_name")){
			memorial_name = intent.getStringExtra("memorial_name");
		}
	}

	@Override
	protected void onResume() {
		// Reset so that only a back-image press after this resume keeps finish() from setting a
		// result.
		isFinishFromBackButton = false;
		super.onResume();
		// Runs on each resume, so the profile is fetched again whenever the screen returns;
		// without a network only a dialog is shown.
		if(getIntent().hasExtra("user_id")){
			user_id = getIntent().getStringExtra("user_id");
			
			if(General.isConnectingToInternet(this)){
				new GetUserDetailTask().execute(user_id);
			}else {
				new AlertDialog.Builder(this)
				.setTitle(R.string.err_network_title)
				.setMessage(R.string.err_network_)
				.setPositiveButton(getString(R.string.ok), null)
				.show();
			}
		}
		
		if(getIntent().hasExtra("uid")){
			uid = getIntent().getStringExtra("uid");
		}
		
		if(getIntent().hasExtra("position")){
			position = getIntent().getStringExtra("position");
		}
		if(getIntent().hasExtra("memorial_id")){
			memorial_id = getIntent().getStringExtra("memorial_id");
		}
		// The task started above reports back later on the UI thread, after this method returns,
		// so isJoined is already set when updateUI builds the heading. Example: "1" hides Approve
		// and keeps Disapprove; "0" shows both; "2" shows only Approve. Any other value leaves the
		// buttons and isJoined as they were.
		if(getIntent().hasExtra("status")){
			status = getIntent().getStringExtra("status");
			
			if(status.equals("0")){
				isJoined = false;
				btnApprove.setVisibility(View.VISIBLE);
				btnDisaprrove.setVisibility(View.VISIBLE);
			}else if(status.equals("1")){
				isJoined = true;
				btnApprove.setVisibility(View.GONE);
				btnDisaprrove.setVisibility(View.VISIBLE);
			}else if(status.equals("2")){
				isJoined = false;
				btnApprove.setVisibility(View.VISIBLE);
				btnDisaprrove.setVisibility(View.GONE);
			}
		}
		
		
	}
	
	private void initUI()
	{
		imgUser = (ImageView)findViewById(R.id.imgUser);
		txtUserName = (TextView)findViewById(R.id.txtUserName);
		txtEmail  = (TextView)findViewById(R.id.txtEmail);
		txtCountry = (TextView)findViewById(R.id.txtCountry);
		btnApprove = (Button)findViewById(R.id.btnApprove);
		btnDisaprrove = (Button)findViewById(R.id.btnDisaprrove);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		
		TextView txtTitle  = (TextView)findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFinishFromBackButton = true;
				finish();
			}
		});
		txtTitle.setText(title);
	}
	
	/**
	 * Sends status "1" for user_id and uid; results are handled in ChangeStatusofJoinRequestTask.
	 */
	public void onClickApprove(View v)
	{
		if(General.isConnectingToInternet(this)){
			 new ChangeStatusofJoinRequestTask().execute(user_id,uid,"1");
		}else {
			new AlertDialog.Builder(this)
			.setTitle(R.string.err_network_title)
			.setMessage(R.string.err_network_)
			.setPositiveButton(getString(R.string.ok), null)
			.show();
		}
	}
	
	
	/**
	 * As onClickApprove, but sends status "2".
	 */
	public void onClickDisapprove(View v)
	{
		if(General.isConnectingToInternet(this)){
			new ChangeStatusofJoinRequestTask().execute(user_id,uid,"2");
		} else {
			new AlertDialog.Builder(this)
			.setTitle(R.string.err_network_title)
			.setMessage(R.string.err_network_)
			.setPositiveButton(getString(R.string.ok), null)
			.show();
		}
	}
	
	/**
	 * Runs only after GetUserDetailTask fills user. The middle name is used only when non-null and
	 * non-empty: "Ana", "", "Ruiz" gives "Ana Ruiz", while middle "M" gives "Ana M Ruiz". The
	 * picture is loaded from the server's uploads folder by user_image.
	 */
	private void updateUI()
	{
		String user_name = "";
		if(user.middle_name != null && !user.middle_name.equals(""))
			user_name =user.first_name+" "+user.middle_name+" "+user.last_name;
		else
			user_name =user.first_name+" "+user.last_name;
		
		if(isJoined){
			txtUserName.setText(user_name+"'s join request has been approved for "+memorial_name);
		} else {
			txtUserName.setText(user_name+" has requested to join the Memorial Community for "+memorial_name);
		}
		
		
		txtEmail.setText(user.email);
		txtCountry.setText(user.country);
		
		ImageLoader imgLoader = new ImageLoader(this);
		imgLoader.DisplayImage("http://memorial.example/memorial_api/developer/uploads/"+user.user_image,imgUser,true);
	}
	
	/**
	 * Parameters are the shown member's id, uid and the new status code; the signed-in user's id
	 * and token come from preferences and memorial_id from the field.
	 */
	private class ChangeStatusofJoinRequestTask extends AsyncTask<String, Void, Void>
	{
		String res = "";
		String requested_status;
		ErrorMgmt errorMgmt;
		
		boolean error,error_sec_token;
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			errorMgmt = new ErrorMgmt(UserDetailActivity.this);
			error = false;
			error_sec_token=false;

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				// Shadows the activity field: this is the signed-in user, while the shown member's
				// id arrives as params[0].
				String user_id = prefs.getString("user_id", "");
				String security_token  = prefs.getString("sec_token", "");

				BaseActivity.getDeviceId(UserDetailActivity.this);

				// A failed request gives null, which isError counts as an error.
				res = Soap.changeStatusofJoinReq(user_id, regId, security_token, params[0], params[1], params[2],memorial_id);
				error = errorMgmt.isError(res);
				error_sec_token = errorMgmt.isSecTokenExpired(res);
				requested_status = params[2];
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
			// The token check comes before the general error flag, so it wins when both are set.
			// Its OK closes the other screens, opens LoginActivity and finishes this one, which
			// still returns RESULT_OK with position and status.
			if(error_sec_token){
				new AlertDialog.Builder(UserDetailActivity.this)
				.setMessage(getString(R.string.err_sec_token))
				.setPositiveButton(UserDetailActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UserDetailActivity.this, LoginActivity.class);
						intent.putExtra("sec_token", "sec_token");
						closeAllActivities();
						startActivity(intent);
						finish();
					}
				})
				.show();
			}else if(error){
				String erro_message= errorMgmt.getMessage();
				
				// An empty server message falls back to fixed text so the dialog is never blank.
				if(erro_message.equals("")){
					erro_message = "Got Failed";
				}
				
				new AlertDialog.Builder(UserDetailActivity.this)
				.setMessage(erro_message)
				.setPositiveButton(getString(R.string.ok), null)
				.show();
			}else {
				try {
					// A status reply carries success as an object whose optional message is shown
					// as a toast.
					JSONObject obj = new JSONObject(res);
					JSONObject objSucc = obj.getJSONObject("success");

					if(!objSucc.isNull("message")){
						General.showToast(UserDetailActivity.this, objSucc.getString("message"));
					}
					// Only an accepted change becomes the status that finish() hands back with
					// the position.
					status = requested_status;
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private class GetUserDetailTask extends AsyncTask<String, Void, Void>
	{
		String res = "";
		ErrorMgmt errorMgmt;
		
		boolean error,error_sec_token;
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			errorMgmt = new ErrorMgmt(UserDetailActivity.this);
			error = false;
			error_sec_token=false;

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				// Loads preferences into the shared prefs field, which
				// ChangeStatusofJoinRequestTask also reads.
				prefs = PreferenceManager.getDefaultSharedPreferences(UserDetailActivity.this);
				String user_id = prefs.getString("user_id", "");
				String security_token  = prefs.getString("sec_token", "");

				BaseActivity.getDeviceId(UserDetailActivity.this);

				res = Soap.getUserDetail(user_id, regId, security_token,params[0]);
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
			
			progressDialog.dismiss();
			
			if(error_sec_token){
				new AlertDialog.Builder(UserDetailActivity.this)
				.setMessage(getString(R.string.err_sec_token))
				.setPositiveButton(UserDetailActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UserDetailActivity.this, LoginActivity.class);
						intent.putExtra("sec_token", "sec_token");
						closeAllActivities();
						startActivity(intent);
						finish();
					}
				})
				.show();
			}else if(error){
				String erro_message= errorMgmt.getMessage();
				
				if(erro_message.equals("")){
					erro_message = "Got Failed to get User Detail";
				}
				
				new AlertDialog.Builder(UserDetailActivity.this)
				.setMessage(erro_message)
				.setPositiveButton(getString(R.string.ok), null)
				.show();
			}else {
				try {
					JSONObject obj = new JSONObject(res);
					// Here success is an array and only its first element is read; an empty array
					// throws JSONException, which is caught and leaves the views blank.
					JSONArray array = obj.getJSONArray("success");
					JSONObject c = array.getJSONObject(0);
					
					// A fresh User each time; any key that is missing or JSON null leaves its
					// field unset.
					user = new User();
					c.isNull("user_id");
					if(!c.isNull("first_name")){
						user.first_name = c.getString("first_name");
					}
					if(!c.isNull("middle_name")){
						user.middle_name = c.getString("middle_name");
					}
					if(!c.isNull("last_name")){
						user.last_name = c.getString("last_name");
					}
					if(!c.isNull("user_image")){
						user.user_image = c.getString("user_image");
					}
					if(!c.isNull("email")){
						user.email = c.getString("email");
					}
					if(!c.isNull("image_url")){
						user.image_url = c.getString("image_url");
					}
					if(!c.isNull("telephone_no")){
						user.telephone_no = c.getString("telephone_no");
					}
					if(!c.isNull("country")){
						user.country = c.getString("country");
					}
					updateUI();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	public void finish() {
		// Only a close through the back image skips setResult; a successful status change and the
		// login redirect return RESULT_OK. position and status are added only when non-null.
		if(!isFinishFromBackButton)
		{
			Intent intent = new Intent();
			if(position != null){
				intent.putExtra("position", position);
			}
			if(status != null){
				intent.putExtra("status", status);
			}
			setResult(RESULT_OK,intent);
		}
		super.finish();
	}
	
}
