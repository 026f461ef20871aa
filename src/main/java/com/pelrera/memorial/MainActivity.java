/*
 * Home screen that lets the user search memorials or, through the login link, start creating one.
 * The link is shown only while prefs reports no login. onCreate registers the base activity
 * receiver and onDestroy unregisters it, so the two calls stay paired over the activity's life.
 * onCreate also logs a Base64 SHA-1 hash of each signing certificate of the package.
 */
package com.pelrera.memorial;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.MessageDigest;

public class MainActivity extends BaseActivity {

	Button btnCreateMemorial, btnSearchForMemorial;
	TextView txtLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainscreen);
		initUI();
		registerBaseActivityReceiver();
		currActivity = "MainActivity";
		try {
			// Failures here are only printed; the screen works without the hash.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.pelrera.memorial",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// digest() resets the digest, so it is computed only once
				String keyHash = Base64.encodeToString(md.digest(),
						Base64.DEFAULT);
				Log.d("KeyHash:", keyHash);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// The login link runs the create-memorial handler, which opens LoginActivity for a user
		// who is not logged in.
		txtLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickCreateMemorial(v);
			}
		});
		
		btnSearchForMemorial.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickSearchMemorial(v);
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("Keep Their Memory Alive", View.INVISIBLE);
		// currActivity is restored here because both click handlers blank it before leaving this
		// screen.
		currActivity = "MainActivity";
		if(prefs.getBoolean("is_logged_in", false)){
			txtLogin.setVisibility(View.INVISIBLE);
		}else{
			txtLogin.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtTitle.setText(title);
	}

	private void initUI() {
		txtLogin = (TextView) findViewById(R.id.txtLogin);
		txtLogin.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnCreateMemorial = (Button) findViewById(R.id.btnCreateMemorial);
		btnSearchForMemorial = (Button) findViewById(R.id.btnSearchForMemorial);
	}
	
	
	/**
	 * ON CLICK EVENT
	 * */
	
	public void onClickCreateMemorial(View v)
	{
			currActivity = "";
		// is_logged_in, which LoginActivity sets true after a successful sign-in, decides between
		// the login screen and AtSpecialLocation.
		if (!prefs.getBoolean("is_logged_in", false)) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent(this, AtSpecialLocation.class);
			startActivity(i);
		}
	}
	
	public void onClickSearchMemorial(View v)
	{
		currActivity = "";
		Intent i = new Intent(this, SearchMemorialActivity.class);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
	
}
