/*
 * Shows a screen without a title bar, built from the dialog_location layout with retake,
 * enter-address and submit buttons, where retake closes the screen.
 */
package com.pelrera.memorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class LocationDialog extends Activity {
	Button btnRetake, btnEnterAddress, btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location);
		// initUI must follow setContentView, because findViewById only finds views once the layout
		// is inflated.
		initUI();
		btnRetake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnEnterAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	private void initUI() {
		btnRetake = (Button) findViewById(R.id.btnRetake);
		btnEnterAddress = (Button) findViewById(R.id.btnEnterAddres);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}
}
