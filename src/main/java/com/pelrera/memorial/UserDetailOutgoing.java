/*
 * Shows a member's profile and the current status of a join request as text. Each onResume rereads
 * the intent, starts GetUserDetailTask to load the profile and maps the status code to a label;
 * the task fills the views through updateUI. onClickApprove and onClickDisapprove run
 * ChangeStatusofJoinRequestTask, which on success stores the new code and calls finish(). finish()
 * returns RESULT_OK with whatever position and status it holds on every close, and an expired
 * security token sends the user to LoginActivity.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class UserDetailOutgoing extends BaseActivityWithoutMenu{
	TextView txtUserName;
	TextView txtEmail;
	TextView txtCountry,txtStatus;
	ImageView imgUser;
	User user;
	
	/**
	 * position and status go back to the caller through finish(); memorial_id is sent with each
	 * status change, with user_id and uid as its first two parameters.
	 */
	String user_id,uid,position,status,memorial_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_outgoing);
		setTitle("User Detail");
		initUI();
	}

	@Override
	protected void onResume() {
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
		if(getIntent().hasExtra("status")){
			this.status = getIntent().getStringExtra("status");
			// Display text only; the field keeps the raw status code
			String status = this.status;
			
			// Example: "1" is shown as Approved; codes other than "0", "1" and "2" are shown
			// unchanged.
			if(status.equals("0")){
				status = "Pending";
			}else if(status.equals("1")){
				status = "Approved";
			}else if(status.equals("2")){
				status = "Rejected";
			}
			txtStatus.setText(status);
		}
		// Read after the detail task starts, which is enough because only the status task, started
		// later by a click, sends it.
		if(getIntent().hasExtra("memorial_id"))
		{
			memorial_id = getIntent().getStringExtra("memorial_id");
		}
	}
	
	private void initUI()
	{
		imgUser = (ImageView)findViewById(R.id.imgUser);
		txtUserName = (TextView)findViewById(R.id.txtUserName);
		txtEmail  = (TextView)findViewById(R.id.txtEmail);
		txtCountry = (TextView)findViewById(R.id.txtCountry);
		txtStatus = (TextView)findViewById(R.id.txtStatus);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		
		TextView txtTitle  = (TextView)findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
		// Unlike UserDetailActivity, the back image sets no flag, so closing this way still
		// returns RESULT_OK with position and status.
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitle.setText(title);
	}
	
	/**
	 * Sends status "1" for user_id and uid through ChangeStatusofJoinRequestTask.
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
	 * Runs after GetUserDetailTask fills user; the middle name is included only when non-null and
	 * non-empty, so "Ana", "", "Ruiz" gives "Ana Ruiz". The picture is loaded from the server's
	 * uploads folder by user_image.
	 */
	private void updateUI()
	{
		String user_name = "";
		if(user.middle_name != null && !user.middle_name.equals(""))
			user_name =user.first_name+" "+user.middle_name+" "+user.last_name;
		else
			user_name =user.first_name+" "+user.last_name;
		
		txtUserName.setText(user_name);
		txtEmail.setText(user.email);
		txtCountry.setText(user.country);
		
		ImageLoader imgLoader = new ImageLoader(this);
		imgLoader.DisplayImage("http://memorial.example/memorial_api/developer/uploads/"+user.user_image,imgUser,true);
	}
	
	/**
	 * Posts the new status code for the shown member; the signed-in user's id and token come from
	 * preferences and memorial_id from the field.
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
			
			errorMgmt = new ErrorMgmt(UserDetailOutgoing.this);
			error = false;
			error_sec_token=false;

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				// Shadows the field: this is the signed-in user, while the shown member's id is
				// params[0].
				String user_id = prefs.getString("user_id", "");
				String security_token  = prefs.getString("sec_token", "");

				BaseActivity.getDeviceId(UserDetailOutgoing.this);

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
			// The token check comes first, so an expired session leads to the login dialog rather
			// than the error message; its OK clears the other screens, opens LoginActivity and
			// finishes this one.
			if(error_sec_token){
				new AlertDialog.Builder(UserDetailOutgoing.this)
				.setMessage(getString(R.string.err_sec_token))
				.setPositiveButton(UserDetailOutgoing.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UserDetailOutgoing.this, LoginActivity.class);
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
				
				new AlertDialog.Builder(UserDetailOutgoing.this)
				.setMessage(erro_message)
				.setPositiveButton(getString(R.string.ok), null)
				.show();
			}else {
				try {
					JSONObject obj = new JSONObject(res);
					// Status replies carry success as an object with an optional toast message,
					// unlike the array in the detail reply.
					JSONObject objSucc = obj.getJSONObject("success");

					if(!objSucc.isNull("message")){
						General.showToast(UserDetailOutgoing.this, objSucc.getString("message"));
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
	
	/**
	 * Fetches the member's profile by id, reading the prefs field as already loaded rather than
	 * reloading it.
	 */
	private class GetUserDetailTask extends AsyncTask<String, Void, Void>
	{
		String res = "";
		ErrorMgmt errorMgmt;
		
		boolean error,error_sec_token;
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			errorMgmt = new ErrorMgmt(UserDetailOutgoing.this);
			error = false;
			error_sec_token=false;

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				String user_id = prefs.getString("user_id", "");
				String security_token  = prefs.getString("sec_token", "");

				BaseActivity.getDeviceId(UserDetailOutgoing.this);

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
				new AlertDialog.Builder(UserDetailOutgoing.this)
				.setMessage(getString(R.string.err_sec_token))
				.setPositiveButton(UserDetailOutgoing.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UserDetailOutgoing.this, LoginActivity.class);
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
				
				new AlertDialog.Builder(UserDetailOutgoing.this)
				.setMessage(erro_message)
				.setPositiveButton(getString(R.string.ok), null)
				.show();
			}else {
				try {
					JSONObject obj = new JSONObject(res);
					// Only the first array element is read; an empty array throws JSONException,
					// which is caught and leaves the views blank.
					JSONArray array = obj.getJSONArray("success");
					JSONObject c = array.getJSONObject(0);
					
					// Keys that are missing or JSON null leave their User fields unset.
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
		// Every close returns RESULT_OK, including the back image and the login redirect; position
		// and status are added only when non-null.
		Intent intent = new Intent();
		if(position != null){
			intent.putExtra("position", position);
		}
		if(status != null){
			intent.putExtra("status", status);
		}
		setResult(RESULT_OK,intent);
		super.finish();
	}
	
}
