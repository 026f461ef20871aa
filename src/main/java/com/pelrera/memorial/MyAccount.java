/*
 * Loads the stored profile from prefs into the form when the screen is created, sends edits to the
 * server on a worker thread, and writes the server's copy of the profile back into prefs. A picked
 * photo is held as a local path in photoPath until a save succeeds. Both tasks follow the same
 * order: widget values are read in onPreExecute, the call runs in doInBackground, and
 * onPostExecute checks for an expired token first, then for a server error, and only then acts on
 * success. Deleting the account clears every pref and restarts at MainActivity.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrera.memorial.adapters.CountryAdapter;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.ImageLoader;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The signed-in user's profile, kept in prefs: names, telephone, country and photo are edited and
 * saved through user/userupdate; the account can be deleted.
 */
public class MyAccount extends BaseActivity {
	/**
	 * Request code matched in onActivityResult, so only the gallery pick fills photoPath.
	 */
	private static final int REQUEST_CODE_PICK_PHOTO = 1;
	ImageView imgUser;
	EditText etFirstName, etMiddleName, etLastName, etTelephone;
	TextView txtEmail;
	Spinner spCountry;
	String[] arrCountries;
	/** Local path of a newly picked photo; "" keeps the current one. */
	String photoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initUI();
		// Registered here and unregistered in onDestroy, so the pair spans the activity's whole
		// life.
		registerBaseActivityReceiver();
		setTitle("My Profile", View.GONE);
		showProfile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so it names this screen whenever the screen comes back to the
		// front.
		currActivity = "MyAccount";
	}

	private void initUI() {
		imgUser = (ImageView) findViewById(R.id.imgUser);
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		etMiddleName = (EditText) findViewById(R.id.etMiddleName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		etTelephone = (EditText) findViewById(R.id.etTelephone);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		spCountry = (Spinner) findViewById(R.id.spCountry);
		arrCountries = getResources().getStringArray(R.array.countries);
		spCountry.setAdapter(new CountryAdapter(this, arrCountries));
	}

	private void showProfile() {
		etFirstName.setText(prefs.getString("user_fname", ""));
		etMiddleName.setText(prefs.getString("user_mname", ""));
		etLastName.setText(prefs.getString("user_lname", ""));
		etTelephone.setText(prefs.getString("tel_no", ""));
		txtEmail.setText(prefs.getString("email", ""));
		// indexOf gives -1 when the stored country is not in the resource array, for example with
		// an empty pref. Math.max turns that into 0, so the first country is selected instead of
		// an invalid position.
		int country = Arrays.asList(arrCountries).indexOf(prefs.getString("user_country", ""));
		spCountry.setSelection(Math.max(country, 0));
		// The photo is loaded only when a file name is stored, and that name is appended to the
		// fixed upload folder URL.
		if (!prefs.getString("user_image", "").equals(""))
			new ImageLoader(this).DisplayImage("http://photos.example/memorial_api/developer/uploads/"
					+ prefs.getString("user_image", ""), imgUser, true);
	}

	public void onClickPhoto(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				REQUEST_CODE_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing result leaves photoPath unchanged, so the saved photo
		// stays as it was.
		if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			photoPath = getPathFromUri(data.getData());
			imgUser.setImageBitmap(decodeFile(new java.io.File(photoPath)));
		}
	}

	public void onClickSave(View v) {
		hideSoftKeyboard(this);
		// When offline, no request is made and only the network alert is shown.
		if (General.isConnectingToInternet(this))
			new UpdateProfileTask().execute();
		else
			new AlertDialog.Builder(this).setTitle(R.string.err_network_title).setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null).show();
	}

	public void onClickDeleteAccount(View v) {
		// The delete call runs only after the user confirms with yes; no just closes the dialog.
		new AlertDialog.Builder(this).setMessage(getString(R.string.msg_delete_account))
				.setNegativeButton(getString(R.string.no), null)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteAccountTask().execute();
					}
				}).show();
	}

	/**
	 * Sends the edited profile and, on success, fills the profile prefs with the values the server
	 * returns rather than those typed.
	 */
	private class UpdateProfileTask extends AsyncTask<Void, Void, Void> {
		ErrorMgmt errorMgmt;
		boolean error, err_sec_token;
		String res, first_name, middle_name, last_name, telephone_no, country;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorMgmt = new ErrorMgmt(MyAccount.this);
			// Widget values are copied here, on the UI thread, because doInBackground runs on a
			// worker thread and must not touch the views.
			first_name = etFirstName.getText().toString().trim();
			middle_name = etMiddleName.getText().toString().trim();
			last_name = etLastName.getText().toString().trim();
			telephone_no = etTelephone.getText().toString().trim();
			// The spinner position indexes the same array the adapter was built from, so it maps
			// straight back to the country string.
			country = arrCountries[spCountry.getSelectedItemPosition()];
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getDeviceId(MyAccount.this);
				res = Soap.updateUser(prefs.getString("user_id", ""), regId, prefs.getString("sec_token", ""), first_name,
						last_name, photoPath, "", middle_name, telephone_no, country, prefs.getString("login_type", "0"));
				// Both checks read the same response through ErrorMgmt, which reports a token
				// error only through isSecTokenExpired. For example, {"error":{"message":"Security
				// Token Expired"}} gives error false and err_sec_token true, which leads to
				// logOutExpired.
				error = errorMgmt.isError(res);
				err_sec_token = errorMgmt.isSecTokenExpired(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (err_sec_token) {
				logOutExpired();
			} else if (error) {
				new AlertDialog.Builder(MyAccount.this).setMessage(errorMgmt.getMessage())
						.setPositiveButton(getString(R.string.ok), null).show();
			} else {
				try {
					// If a key is missing, getString throws JSONException before commit is
					// reached, so the edits are dropped and prefs keep their old values.
					JSONObject c = new JSONObject(res).getJSONObject("success");
					SharedPreferences.Editor e = prefs.edit();
					e.putString("user_fname", c.getString("first_name"));
					e.putString("user_mname", c.getString("middle_name"));
					e.putString("user_lname", c.getString("last_name"));
					e.putString("tel_no", c.getString("telephone_no"));
					e.putString("user_country", c.getString("country"));
					e.putString("user_image", c.getString("user_image"));
					e.commit();
					// Cleared after the save, so a later save keeps the photo just uploaded
					// instead of sending this path again.
					photoPath = "";
					General.USER_NAME = c.getString("first_name") + c.getString("last_name");
					General.showToast(MyAccount.this, getString(R.string.msg_profile_saved));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
		ErrorMgmt errorMgmt;
		boolean error, err_sec_token;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorMgmt = new ErrorMgmt(MyAccount.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getDeviceId(MyAccount.this);
				String res = Soap.DeleteUser(prefs.getString("user_id", ""), regId, prefs.getString("sec_token", ""));
				error = errorMgmt.isError(res);
				err_sec_token = errorMgmt.isSecTokenExpired(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (err_sec_token) {
				logOutExpired();
			} else if (error) {
				String msg = errorMgmt.getMessage();
				// ErrorMgmt treats a response that is not JSON as an error with an empty message,
				// so the fixed text is shown in that case.
				new AlertDialog.Builder(MyAccount.this)
						.setMessage(msg.equals("") ? "Got Failed during Delete Account Please try again" : msg)
						.setPositiveButton(getString(R.string.ok), null).show();
			} else {
				// Every pref is removed, including user_id and sec_token, before the other screens
				// are closed and MainActivity is started.
				prefs.edit().clear().commit();
				closeAllActivities();
				startActivity(new Intent(MyAccount.this, MainActivity.class));
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
}
