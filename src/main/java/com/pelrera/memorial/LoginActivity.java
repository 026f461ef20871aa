/*
 * Signs a user in with email and password, or with an account list received through
 * onFacebookLogin. It then stores the returned profile and opens the next screen. onClickSignIn
 * validates the form and starts an apiLoginTask, as onFacebookLogin does. The task calls Soap in
 * doInBackground. In onPostExecute it writes the profile to prefs, sets General.USER_NAME and
 * picks the next screen from activity_to_start and the flogin flag. activity_to_start comes from
 * the launching intent and is cleared once used.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	EditText etEmail, etPassword;
	Button btnFacebook, btnGooglePlus, btnTwitter;
	TextView txtForgotPassword;
	TextView txtNeedAcc;
	String sec_token_message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currActivity = "LoginActivity";
		setContentView(R.layout.activity_login);

		initUI();


		//GET INPUT
		if (getIntent().hasExtra("activity_to_start")) {
			activity_to_start = getIntent().getStringExtra("activity_to_start");
		}

		// Only the exact value "sec_token" closes the other activities and empties both fields;
		// any other value is stored in sec_token_message and otherwise ignored.
		if(getIntent().hasExtra("sec_token"))
		{
			sec_token_message = getIntent().getStringExtra("sec_token");
			if(sec_token_message.equals("sec_token"))
			{
				closeAllActivities();
				etEmail.setText("");
				etPassword.setText("");
			}
		}


		btnFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until onResume re-enables it, so repeated taps start
				// the login flow only once.
				btnFacebook.setEnabled(false);
				onClickFacebook(v);
			}
		});
		txtNeedAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account-creation screen replaces this one; finish() takes the login screen
				// off the back stack.
				Intent i = new Intent(LoginActivity.this,
						com.pelrera.memorial.CreateAcc.class);
				startActivity(i);
				finish();

			}
		});
		txtForgotPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotPassword();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("Keep Their Memory Alive", View.INVISIBLE);
		btnFacebook.setEnabled(true);
	}

	private void initUI() {
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPwd);
		btnFacebook = (Button)findViewById(R.id.facebook_button);
		btnGooglePlus = (Button)findViewById(R.id.google_plus_button);
		btnTwitter = (Button)findViewById(R.id.twitter_button);
		txtNeedAcc = (TextView) findViewById(R.id.txtNeedAccount);
		txtNeedAcc.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		txtForgotPassword.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void forgotPassword() {
		Intent i = new Intent(this, ForgotPassActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onFacebookLogin(ArrayList<String> account) {
		new apiLoginTask().execute(account);
	}

	public void onClickSignIn(View v) {
		hideSoftKeyboard(this);
		String email = etEmail.getText().toString();
		String password = etPassword.getText().toString();

		ArrayList<String> data = new ArrayList<String>();
		data.add(email);
		data.add(password);
		if (email.equals("")) {
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.val_email),
					Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.val_password),
					Toast.LENGTH_SHORT).show();
		} else if (!General.isEmailValid(email)) {
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.err_email),
					Toast.LENGTH_SHORT).show();
		} else if (General.isConnectingToInternet(this)) {
			new apiLoginTask().execute(data);
		} else {
			// Offline: a dialog is shown instead of a toast, and no task is started.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.err_network_title);
			builder.setMessage(R.string.err_network_).setPositiveButton(
					getString(R.string.ok), null);
			builder.show();
		}

	}

	/**
	 * Fields are set on the background thread and read in onPostExecute. A failed request leaves
	 * res null, and onPostExecute shows the network message.
	 */
	private class apiLoginTask extends
	AsyncTask<ArrayList<String>, Void, Void> {
		String res;
		ErrorMgmt errorMgmt;
		/**
		 * Stays false when the request throws, so the null check on res is what tells a failed
		 * request apart from a success.
		 */
		boolean error;
		/**
		 * Each sign-in creates a new task, so the error text built here always starts empty.
		 */
		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(ArrayList<String>... params) {
			try {
				// Called before regId is read for the request.
				getDeviceId(LoginActivity.this);
				ArrayList<String> data = params[0];

				// A Facebook account (see onFacebookLogin) logs in through user/fblogin.
				res = data.size() > 2 ? Soap.apiFacebookLogin(data.get(2), data.get(3), data.get(4), data.get(0), "",
						"", "", "0", regId, "1", "") : Soap.login(data.get(0), data.get(1), regId, "0");
				// Only reached when the call returned; on IOException errorMgmt stays null and
				// error stays false.
				errorMgmt = new ErrorMgmt(getBaseContext());
				error = errorMgmt.isError(res);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (error == false && res != null) {
				JSONObject c;
				try {
					c = new JSONObject(res);

					// A missing key makes getString throw JSONException, which is caught below;
					// when that happens before commit() nothing is stored in prefs and no screen
					// opens, though USER_NAME may already be reset.
					String flogin = c.getString("flogin");

					// USER_NAME is reset on every login. last_name is appended with no
					// separator, e.g. "Ann" + "Lee" gives "AnnLee".
					General.USER_NAME = "";
					if (!c.isNull("first_name")) {
						General.USER_NAME = (c.getString("first_name"));
					}
					if (!c.isNull("last_name")) {
						General.USER_NAME += (c.getString("last_name"));
					}
					SharedPreferences.Editor e = prefs.edit();
					e.putString("user_id", c.getString("user_id"));
					e.putString("user_fname", c.getString("first_name"));
					e.putString("user_mname", c.getString("middle_name"));
					e.putString("user_lname", c.getString("last_name"));
					e.putString("email", c.getString("email"));
					e.putString("user_country", c.getString("country"));
					e.putString("user_image", c.getString("user_image"));
					e.putString("tel_no", c.getString("telephone_no"));
					e.putString("login_type", c.getString("login_type"));
					e.putString("sec_token",c.getString("security_token"));
					// MainActivity.onResume reads this flag to hide its login link.
					e.putBoolean("is_logged_in", true);
					e.commit();
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.msg_login_successful),
									Toast.LENGTH_SHORT).show();

					// activity_to_start is cleared before leaving so a later login does not reuse
					// it; each routed branch also finishes this screen.
					if (activity_to_start.equals("SearchMemorialActivity")) {
						activity_to_start = "";
						Intent i = new Intent(LoginActivity.this,
								SearchMemorialActivity.class);
						i.putExtra("activity_to_start",
								"SearchMemorialActivity");
						startActivity(i);
						finish();
					} else if (activity_to_start
							.equals("ViewSelctedMemorial")) {
						activity_to_start = "";
						Intent i = new Intent(LoginActivity.this,
								ViewSelctedMemorial.class);
						// The memorial id is passed on only if the launching intent carried one.
						if (getIntent().hasExtra("memorial_id")) {
							i.putExtra("memorial_id", getIntent()
									.getStringExtra("memorial_id"));
						}
						startActivity(i);
						finish();
					}

					else {
						// flogin "0" sends the user to MainActivity with the typed email and
						// password and login_type "0"; any other value opens MyAccount.
						if (flogin.equals("0")) {
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							intent.putExtra("CreateAcc", "CreateAcc");
							intent.putExtra("email", etEmail.getText().toString());
							intent.putExtra("password", etPassword.getText().toString());
							intent.putExtra("first_name", "");
							intent.putExtra("last_name", "");
							intent.putExtra("country", "");
							intent.putExtra("login_type", "0");
							intent.putExtra("user_id", c.getString("user_id"));
							startActivity(intent);

						} else {
							Intent i = new Intent(LoginActivity.this,
									MyAccount.class);
							startActivity(i);
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (res == null) {
				// A failed request gives no response and no message to read.
				General.showToast(getBaseContext(), getString(R.string.err_network_));
			} else if (errorMgmt != null) {
				try {
					// The error text is a JSON array whose strings are joined with no separator,
					// so ["Bad", "input"] shows "Badinput". ["Login Failed"], in any letter case,
					// becomes "Login has failed. Please try again".
					JSONArray arr = new JSONArray(errorMgmt.getMessage());
					for (int i = 0; i < arr.length(); i++) {
						message += arr.getString(i);
					}
					if(message.equalsIgnoreCase("Login Failed"))
					{
						message = "Login has failed. Please try again";
					}
					General.showToast(getBaseContext(), message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
