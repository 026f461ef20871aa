/*
 * Collects an email, password and confirmation for a new account, checks them on the UI thread,
 * then runs apiRegistrationTask to call Soap.apiRegistration off the main thread. The task copies
 * the form in onPreExecute. It sends the request and lets ErrorMgmt judge the reply in
 * doInBackground. Back on the UI thread it stores the returned user_id and security token in prefs
 * and closes the screen after an OK dialog. The base activity's receiver is registered in onCreate
 * and unregistered in onDestroy, so the two calls stay paired over the activity's life.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAcc extends BaseActivityWithoutMenu 
{
	CheckBox chkTermsAndConBox;
	Button btnCreateAcc;
	EditText etEmail;
	EditText etPwd;
	EditText etConfPwd;
	TextView txtChkTermsAndCondition;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_an_acc);
		initUI();
		registerBaseActivityReceiver();
		btnCreateAcc.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				General.hideSoftKeyboard(CreateAcc.this);
				// The checks run in this fixed order and stop at the first failure, so one tap
				// shows at most one message; the task starts only when every check passes.
				if (!General.isConnectingToInternet(CreateAcc.this))
				{
					new AlertDialog.Builder(CreateAcc.this).setTitle(R.string.err_network_title)
					.setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null)
					.show();
				} else if (etEmail.getText().toString().trim().equals(""))
				{
					General.showToast(CreateAcc.this,getResources().getString(R.string.val_email));
				}
				else if(!General.isEmailValid(etEmail.getText().toString()))
				{
					General.showToast(CreateAcc.this, getResources().getString(R.string.val_email_format));
				} 
				else if(etPwd.getText().toString().trim().equals(""))
				{
					General.showToast(CreateAcc.this, getResources().getString(R.string.val_password));
				}
				else if(etPwd.getText().toString().length() < 6)
				{
					General.showToast(CreateAcc.this, "Password must have at least 6 characters.");
				}
				else if(etConfPwd.getText().toString().trim().equals(""))
				{
					General.showToast(CreateAcc.this, getResources().getString(R.string.val_conf_pwd));
				} 
				else if(!etConfPwd.getText().toString().equals(etPwd.getText().toString()))
				{
					General.showToast(CreateAcc.this, getResources().getString(R.string.val_match_pwd));
				} 
				else if(!chkTermsAndConBox.isChecked())
				{
					Toast.makeText(CreateAcc.this, getResources().getString(R.string.msg_terms_cond_check), Toast.LENGTH_SHORT).show();
				}
				else
				{
					new apiRegistrationTask().execute();
				}
					
			}
		});
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// setTitle rebuilds the custom action bar view, so calling it here installs the title and
		// back button again after each resume.
		setTitle("Create Account");
	}
	@Override
	public void setTitle(CharSequence title) 
	{
		super.setTitle(title);
		// Swaps the action bar content for the back-arrow layout. txtTitle and imgBack are then
		// found in that layout, so this must come before the findViewById calls.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle= (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack=(ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				finish();				
			}
		});
		txtTitle.setText(title);
	}
	private void initUI()
	{
		chkTermsAndConBox=(CheckBox) findViewById(R.id.chkTermsAndCond);
		btnCreateAcc=(Button) findViewById(R.id.btnCreateAcc);
		etEmail=(EditText) findViewById(R.id.etEmail);
		etPwd=(EditText) findViewById(R.id.etPwd);
		etConfPwd=(EditText) findViewById(R.id.etConfirmPwd);
		txtChkTermsAndCondition=(TextView) findViewById(R.id.txtChkTermsAndCondition);
		// Lets links inside the terms text respond to taps.
		txtChkTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
	
	
	
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so views
	 * are only touched in the first and last.
	 */
	private class apiRegistrationTask extends AsyncTask<Void, Void, Void>
	{
		
		private String user_id;
		private String firstName;
		private String lastName;
		private String profilePicPath;
		private String email;
		private String password;
		private String middleName;
		private String phoneNumber;
		private String country;
		private Boolean error = false;
		private String result = "";
		ProgressDialog progressDialog;
		/**
		 * Built when the task object is created in the click handler, using the base context.
		 */
		ErrorMgmt errMgmt = new ErrorMgmt(getBaseContext());
		private String message;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			user_id = "";
			firstName = "";
			lastName =  "";
			profilePicPath = "";
			// The form values are copied here on the UI thread so the worker never reads the
			// views; every other profile field is sent as an empty string.
			email =  etEmail.getText().toString();
			password =  etPwd.getText().toString();
			middleName =  "";
			phoneNumber =  "";
			country =  "";
			progressDialog=new ProgressDialog(CreateAcc.this);
			progressDialog.setMessage("Loading...");
			// Not cancelable, so the user cannot leave the form while the request runs;
			// onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				// getDeviceId runs before regId is read for the request.
				getDeviceId(CreateAcc.this);
				result = Soap.apiRegistration(user_id,
						firstName,
						lastName,
						profilePicPath,
						email,
						password,
						middleName,
						phoneNumber,
						country,
						"0",
						regId,
						"0","","","");
                // ErrorMgmt decides from the raw reply whether it is an error and supplies its
                // message.
                error = errMgmt.isError(result);
                 message = errMgmt.getMessage();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(!error)
			{
				
				try 
				{
					// A successful reply must hold a "success" object with user_id and
					// security_token. A missing key raises JSONException, which is only logged, so
					// no dialog appears.
					JSONObject res = new JSONObject(this.result);
					JSONObject c = res.getJSONObject("success");
					String user_id = c.getString("user_id");
					SharedPreferences.Editor e = prefs.edit();
					e.putString("user_id", user_id);
					e.putString("sec_token", c.getString("security_token"));
					// commit writes synchronously, so both values are stored before the dialog is
					// shown.
					e.commit();
					new AlertDialog.Builder(CreateAcc.this)
					   .setMessage(getString(R.string.msg_acc_creation_pop_up))
					   .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closing the dialog finishes the activity and returns to the previous
							// screen.
							finish();
						}
					})
					   .show();
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				
			}
			else
			{

					// Any error that ErrorMgmt reports shows the user-exists message, and the form
					// stays open.
					new AlertDialog.Builder(CreateAcc.this)
					   .setMessage(getString(R.string.msg_user_exists))
					   .setNeutralButton(getString(R.string.ok), null)
					   .show();

			}
		}
		 
	 }
	
	

}
