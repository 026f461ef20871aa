package com.pelrera.memorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.FacebookSignIn;
import com.pelrera.memorial.adapters.SlidingDrawerAdapter;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;
import com.pelrera.memorial.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of every screen: the shared preferences, the device id, the progress dialog, the custom
 * action bar with the navigation drawer, and a broadcast that closes every registered screen.
 */
public class BaseActivity extends AppCompatActivity {
	public static SharedPreferences prefs;
	/** Name of the screen in front, as the screens keep it. */
	public static String currActivity = "";
	/** Screen that LoginActivity opens after a successful login. */
	public static String activity_to_start = "";
	/** The device's id, sent as device_id; set by getDeviceId. */
	public static String regId = "";
	private static final String ACTION_CLOSE_ALL = "com.pelrera.memorial.CLOSE_ALL";

	ProgressDialog progressDialog;
	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
	}

	public static String getDeviceId(Context context) {
		regId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (regId == null)
			regId = "";
		return regId;
	}

	/** Custom action bar with the drawer icon and a Done button shown with the given visibility. */
	public void setTitle(CharSequence title, int visibility) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		((TextView) findViewById(R.id.txtTitle)).setText(title);
		((Button) findViewById(R.id.btnDone)).setVisibility(visibility);
		((ImageView) findViewById(R.id.imgDrawer)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDrawer();
			}
		});
	}

	/** Custom action bar with a back arrow and a Done button that reads done and runs onDone. */
	void setTitle(CharSequence title, String done, View.OnClickListener onDone) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		((TextView) findViewById(R.id.txtTitle)).setText(title);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setText(done);
		btnDone.setOnClickListener(onDone);
		ImageView imgBack = (ImageView) findViewById(R.id.imgDrawer);
		imgBack.setImageResource(R.drawable.back_icon);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Clears prefs and shows the login screen, as every screen does for an expired token. */
	void logOutExpired() {
		prefs.edit().clear().commit();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("sec_token", "sec_token");
		closeAllActivities();
		startActivity(intent);
		finish();
	}

	/** Decodes an image file scaled down for display; null if it does not decode. */
	public Bitmap decodeFile(File file) {
		return Utils.getScaledBitmap(file.getPath());
	}

	/** The file path of a picked item: a file Uri's path, or a content Uri's DATA column. */
	public String getPathFromUri(Uri uri) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				String path = cursor.moveToFirst() ? cursor.getString(0) : null;
				cursor.close();
				return path;
			}
		}
		return uri.getPath();
	}

	public void hideSoftKeyboard(Activity activity) {
		General.hideSoftKeyboard(activity);
	}

	public void registerBaseActivityReceiver() {
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE_ALL));
	}

	public void unRegisterBaseActivityReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
	}

	/** Finishes every screen that registered the receiver, at once. */
	public void closeAllActivities() {
		LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(ACTION_CLOSE_ALL));
	}

	/** Signs in through Facebook; with no account the button works again and nothing changes. */
	public void onClickFacebook(final View v) {
		FacebookSignIn.signIn(this, new FacebookSignIn.Callback() {
			@Override
			public void onSuccess(FacebookSignIn.Account account) {
				onFacebookLogin(new ArrayList<String>(Arrays.asList(account.email, "", account.id,
						account.firstName, account.lastName)));
			}

			@Override
			public void onCancel() {
				v.setEnabled(true);
			}
		});
	}

	/** Logs in with the Facebook account: email, "", fb id, first and last name. */
	protected void onFacebookLogin(ArrayList<String> account) {
	}

	/** Opens the navigation drawer: a row per screen, which opens it unless it is this screen. */
	public void onClickDrawer() {
		final int[] rows = { R.string.nav_item_home, R.string.nav_item_search, R.string.nav_item_scan_qr,
				R.string.nav_item_record_location, R.string.nav_item_join_requests,
				R.string.nav_item_contribution_requests, R.string.nav_item_notifications, R.string.nav_item_help,
				R.string.nav_item_my_profile, R.string.nav_item_logout };
		final Class<?>[] screens = { MainActivity.class, SearchMemorialActivity.class, ScanQRCodeActivity.class,
				RecordLocation.class, JoinRequestManagementActivity.class,
				RequestContributionManagementActivity.class, SettingsActivity.class, HelpAndFaqActivity.class,
				MyAccount.class, null };
		ArrayList<String> items = new ArrayList<String>();
		for (int row : rows)
			items.add(getString(row));
		new AlertDialog.Builder(this).setAdapter(new SlidingDrawerAdapter(this, items),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (screens[which] == null)
							new LogoutTask().execute();
						else if (screens[which] != BaseActivity.this.getClass())
							startActivity(new Intent(BaseActivity.this, screens[which]));
					}
				}).show();
	}

	/** Ends the session on the server, clears prefs, closes every screen and shows home. */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Soap.apiLogout(prefs.getString("user_id", ""), prefs.getString("sec_token", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			prefs.edit().clear().commit();
			closeAllActivities();
			startActivity(new Intent(BaseActivity.this, MainActivity.class));
			finish();
		}
	}
}
