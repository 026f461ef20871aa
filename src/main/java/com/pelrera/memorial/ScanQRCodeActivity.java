/*
 * Starts a QR scan: onClickScanQRCode opens DecoderActivity for a result when the device has a
 * camera, and otherwise shows a toast saying none was found. onActivityResult shows the returned
 * qr_code text in a toast. The request code ties the result to this launch, and onResume records
 * this screen in BaseActivity.currActivity.
 */
package com.pelrera.memorial;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelrera.memorial.utils.General;

public class ScanQRCodeActivity extends BaseActivity {
	private static final int REQUEST_CODE_SCAN_QR_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr_code);
		setTitle("Scan QR Code", View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.currActivity = "ScanQRCodeActivity";

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code, results that are not RESULT_OK, and results without
		// a qr_code extra are ignored.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN_QR_CODE) {
			if (data.hasExtra("qr_code")) {
				String qr_code_string = data.getExtras().getString("qr_code");
				Toast.makeText(this, qr_code_string, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initUI() {
	}

	public void onClickScanQRCode(View v) {
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Intent in = new Intent(ScanQRCodeActivity.this,
					DecoderActivity.class);
			startActivityForResult(in, REQUEST_CODE_SCAN_QR_CODE);
		} else {
			General.showToast(this, "No camera found!");
		}
	}
}
