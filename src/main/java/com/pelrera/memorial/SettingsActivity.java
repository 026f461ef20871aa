/*
 * Screen where the user picks a notification interval and sends it to a SOAP service in the
 * background. onCreate fills a spinner with seven fixed labels, and each user selection after the
 * first callback starts ChangeSettingsTask with the chosen day count. The task reads user_id and
 * sec_token from prefs and calls Soap.notificationDays off the UI thread. Back on the UI thread,
 * it either clears prefs and returns to login when the token has expired, shows an error dialog,
 * or shows a success toast.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrera.memorial.adapters.SettingsAdapter;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class SettingsActivity extends BaseActivity {

	Spinner spNotification;

	SettingsAdapter spNotificationAdapter;
	
	/**
	 * The index plus one is sent as the day count, so "Weekly" at index 6 is sent as 7.
	 */
	String[] arrNotificationDetail = { "1-Day", "2-Days", "3-Days", "4-Days",
			"5-Days", "6-Days", "Weekly" };

	/**
	 * Starts true so that the spinner's own initial selection callback sends nothing to the
	 * server.
	 */
	boolean isFirstTime=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currActivity = "SettingsActivity";
		setContentView(R.layout.activity_settings);
		initUI();
		// View.GONE hides the Done button in the custom action bar.
		setTitle("Notifications", View.GONE);
		isFirstTime=true;
		spNotificationAdapter = new SettingsAdapter(SettingsActivity.this,
				arrNotificationDetail);
		spNotification.setAdapter(spNotificationAdapter);
		
		spNotification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the zero-based index to a day count; for example, position 2 ("3-Days")
				// becomes 3.
				int pos = position + 1;

				if (General.isConnectingToInternet(SettingsActivity.this)) {
					// the spinner reports its initial selection once; skip that call
					if(isFirstTime){
						isFirstTime=false;
					}else
					new ChangeSettingsTask().execute(pos);
				} else {
					// An initial selection seen offline is skipped as well.
					isFirstTime=false;
					new AlertDialog.Builder(SettingsActivity.this)
							.setTitle(R.string.err_network_title)
							.setMessage(R.string.err_network_)
							.setPositiveButton(getString(R.string.ok), null)
							.show();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	private void initUI() {
		spNotification = (Spinner) findViewById(R.id.spNotification);
	}

	/**
	 * Fields carry results from doInBackground to onPostExecute, which runs on the UI thread and
	 * may touch dialogs.
	 */
	private class ChangeSettingsTask extends AsyncTask<Integer, Void, Void> {

		ErrorMgmt errMgmt;
		boolean error;
		boolean err_sec_token;
		String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errMgmt = new ErrorMgmt(SettingsActivity.this);
			error = false;
			err_sec_token = false;
			res = "";
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				String user_id = prefs.getString("user_id", "");
				String sec_token = prefs.getString("sec_token", "");
				String days = String.valueOf(params[0]);

				getDeviceId(SettingsActivity.this);

				res = Soap.notificationDays(user_id, regId, sec_token, days);
				// Both checks inspect the same response string, so one reply can set both flags.
				error = errMgmt.isError(res);
				err_sec_token = errMgmt.isSecTokenExpired(res);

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

			// An expired token is checked first, so it takes priority over the generic error
			// dialog.
			if (err_sec_token) {
				// Clearing every preference removes the stored user_id and sec_token along with
				// everything else.
				prefs.edit().clear().commit();
				new AlertDialog.Builder(SettingsActivity.this)
						.setMessage("Security Token Expired")
						.setNeutralButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												SettingsActivity.this,
												LoginActivity.class);
										intent.putExtra("sec_token",
												"sec_token");
										closeAllActivities();
										startActivity(intent);
										finish();
									}
								}).show();
			} else if (error) {
				String msg = errMgmt.getMessage();
				// A null or empty message from ErrorMgmt falls back to this fixed text.
				if (msg == null || msg.equals(""))
					msg = "Got Failed during Delete Account Please try again";

				new AlertDialog.Builder(SettingsActivity.this)
						.setMessage(msg)
						.setPositiveButton(getString(R.string.ok), null).show();
			} else {
				General.showToast(SettingsActivity.this,
						getString(R.string.msg_notification_update));

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		currActivity = "SettingsActivity";

	}

	/**
	 * Public with a single View parameter, the signature a layout's onClick attribute requires;
	 * opens the policy URL in whichever app handles ACTION_VIEW.
	 */
	public void onClickPrivacy(View v) {

		String url = "http://www.example-app.example/privacy-policy/";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	@Override
	public void setTitle(CharSequence title, int visibility) {
		super.setTitle(title);

		// Replaces the standard title with the custom view, so super.setTitle's text is not what
		// is shown; txtTitle is set explicitly below.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		getSupportActionBar().setCustomView(R.layout.row_action_bar);

		// These lookups run after setCustomView because the views exist only once row_action_bar
		// is inflated.
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setVisibility(visibility);

		ImageView imgDrawer = (ImageView) findViewById(R.id.imgDrawer);
		imgDrawer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickDrawer();
			}
		});

		txtTitle.setText(title);

	}
}
