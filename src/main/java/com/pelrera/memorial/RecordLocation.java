/*
 * Shows one button that, once tapped, is disabled, switched to the disabled drawable and opens
 * FetchLocation. onResume turns the button back on with the normal drawable, so it works again
 * each time this screen comes back to the front. The title bar is replaced by a custom view whose
 * drawer icon calls onClickDrawer. The base receiver registered in onCreate is removed in
 * onDestroy.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RecordLocation extends BaseActivity {
	Button btnRecordLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_location);
		btnRecordLocation = (Button) findViewById(R.id.btnRecordLocation);
		registerBaseActivityReceiver();
		btnRecordLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button before startActivity means further taps made while
				// FetchLocation opens start nothing more.
				btnRecordLocation.setEnabled(false);
				btnRecordLocation.setBackgroundResource(R.drawable.rec_btn_dis);
				startActivity(new Intent(RecordLocation.this,
						FetchLocation.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("Record Location");
		// onResume always follows onCreate, so btnRecordLocation is already assigned when it is
		// used here.
		btnRecordLocation.setEnabled(true);
		btnRecordLocation.setBackgroundResource(R.drawable.rec_btn);
	}

	@Override
	public void setTitle(CharSequence strTitle) {
		super.setTitle(strTitle);
		// Each call installs a fresh custom view, so the title, drawer icon and Done button below
		// are looked up again inside it.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgDrawer);
		Button btnDone = (Button) findViewById(R.id.btnDone);

		btnDone.setVisibility(View.GONE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDrawer();
			}
		});
		txtTitle.setText(strTitle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
}
