/*
 * Collects one contribution to an existing memorial and sends it in the background. onCreate reads
 * the SingleMemorial from the "memorial" extra and shows its name, and the Send button in the
 * action bar runs onClickSend. Audio and images picked from the media store come back through
 * onActivityResult as file paths, which pile up in arrAudio and arrImage until the send.
 * onClickSend checks the form and, when online, starts ContributeTask. The task reads the device
 * id and calls Soap.apiContributeMemorial with the section flags, texts, video links and file
 * lists, then logs out on an expired token, shows an error, or closes the screen.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrera.memorial.model.SingleMemorial;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A contribution to the memorial in the "memorial" extra: texts for family, legacy, working life
 * and hobbies, and audio, images and videos for the sections ticked. Sent through
 * user/createContributionMultiple for the owner's approval.
 */
public class ContributeMemorialActivity extends BaseActivityWithoutMenu {
	/**
	 * Request codes for the two media pickers; onActivityResult tells their results apart by them.
	 */
	static final int REQUEST_CODE_AUDIO = 1, REQUEST_CODE_IMAGE = 2;
	SingleMemorial memorial;
	EditText etFamily, etLegacy, etWorkingLife, etHobbies, etVideo;
	CheckBox chkFamily, chkLegacy, chkWorkingLife, chkHobbies;
	TextView txtMemorialName, txtAudio, txtImage;
	/**
	 * File paths picked so far, in pick order; this screen only adds to them, and they are sent as
	 * they stand.
	 */
	ArrayList<String> arrAudio = new ArrayList<String>(), arrImage = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute_memorial);
		initUI();
		// Lets closeAllActivities from any screen finish this one; onDestroy undoes it.
		registerBaseActivityReceiver();
		// Goes through the override below, so the action bar gets a back arrow and a Send button
		// instead of the drawer.
		setTitle(getString(R.string.btn_contribute));
		// The extra is required: its name is shown here, and its memorial_id is read again when
		// sending.
		memorial = (SingleMemorial) getIntent().getSerializableExtra("memorial");
		txtMemorialName.setText(memorial.getFirst_name() + " " + memorial.getLast_name());
	}

	private void initUI() {
		etFamily = (EditText) findViewById(R.id.etFamily);
		etLegacy = (EditText) findViewById(R.id.etLegacy);
		etWorkingLife = (EditText) findViewById(R.id.etWorkingLife);
		etHobbies = (EditText) findViewById(R.id.etHobbies);
		etVideo = (EditText) findViewById(R.id.etVideo);
		chkFamily = (CheckBox) findViewById(R.id.chkFamily);
		chkLegacy = (CheckBox) findViewById(R.id.chkLegacy);
		chkWorkingLife = (CheckBox) findViewById(R.id.chkWorkingLife);
		chkHobbies = (CheckBox) findViewById(R.id.chkHobbies);
		txtMemorialName = (TextView) findViewById(R.id.txtMemorialName);
		txtAudio = (TextView) findViewById(R.id.txtAudio);
		txtImage = (TextView) findViewById(R.id.txtImage);
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitle(title, getString(R.string.send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSend();
			}
		});
	}

	public void onClickAddAudio(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_AUDIO);
	}

	public void onClickAddImage(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no data, leaves the lists unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		String path = getPathFromUri(data.getData());
		// Any request code other than the audio one is filed as an image.
		ArrayList<String> list = requestCode == REQUEST_CODE_AUDIO ? arrAudio : arrImage;
		TextView txtList = requestCode == REQUEST_CODE_AUDIO ? txtAudio : txtImage;
		list.add(path);
		// Example: picking /sdcard/a.mp3 and then /sdcard/b.mp3 appends "a.mp3" and then ",
		// b.mp3", so the separator comes only from the second file on.
		txtList.append((list.size() > 1 ? ", " : "") + new File(path).getName());
	}

	/** Something must be written or added, and media need a section. */
	void onClickSend() {
		hideSoftKeyboard(this);
		// Typed video links count as media just like picked files, so they too need a ticked
		// section.
		boolean hasMedia = arrAudio.size() + arrImage.size() > 0 || !CreateMemorialActivity.text(etVideo).equals("");
		boolean hasSection = chkFamily.isChecked() || chkLegacy.isChecked() || chkWorkingLife.isChecked() || chkHobbies.isChecked();
		// The four trimmed texts joined, so the result is empty only when all four are blank.
		// Example: no text, one image, Family ticked passes every check; the same with no box
		// ticked shows the media-section message instead.
		String texts = CreateMemorialActivity.text(etFamily) + CreateMemorialActivity.text(etLegacy)
				+ CreateMemorialActivity.text(etWorkingLife) + CreateMemorialActivity.text(etHobbies);
		if (texts.equals("") && !hasMedia)
			General.showToast(this, getString(R.string.val_contribution));
		else if (hasMedia && !hasSection)
			General.showToast(this, getString(R.string.val_media_section));
		else if (!General.isConnectingToInternet(this))
			new AlertDialog.Builder(this).setTitle(R.string.err_network_title).setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null).show();
		else
			new ContributeTask().execute();
	}

	private class ContributeTask extends AsyncTask<Void, Void, Void> {
		ErrorMgmt errorMgmt;
		boolean error, err_sec_token;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorMgmt = new ErrorMgmt(ContributeMemorialActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fills the static regId, which the call below sends as the device id.
				getDeviceId(ContributeMemorialActivity.this);
				// Flags go family, legacy, working life, hobbies, but the texts go family, working
				// life, hobbies, legacy; both orders must match Soap.apiContributeMemorial's
				// parameters.
				String res = Soap.apiContributeMemorial(memorial.getMemorial_id(), prefs.getString("user_id", ""), regId,
						CreateMemorialActivity.flag(chkFamily), CreateMemorialActivity.flag(chkLegacy),
						CreateMemorialActivity.flag(chkWorkingLife), CreateMemorialActivity.flag(chkHobbies),
						CreateMemorialActivity.text(etFamily), CreateMemorialActivity.text(etWorkingLife),
						CreateMemorialActivity.text(etHobbies), CreateMemorialActivity.text(etLegacy), CreateMemorialActivity.videos(etVideo),
						prefs.getString("sec_token", ""), arrAudio, arrImage);
				// Both checks read the same response; on an IOException neither runs and only
				// error is set.
				error = errorMgmt.isError(res);
				err_sec_token = errorMgmt.isSecTokenExpired(res);
			} catch (IOException e) {
				error = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// An expired token wins over any other error: prefs are cleared and the login screen
			// replaces every registered screen.
			if (err_sec_token) {
				logOutExpired();
			} else if (error) {
				// An empty server message falls back to the generic contribution error.
				new AlertDialog.Builder(ContributeMemorialActivity.this)
						.setMessage(errorMgmt.getMessage().equals("") ? getString(R.string.err_contribution) : errorMgmt.getMessage())
						.setPositiveButton(getString(R.string.ok), null).show();
			} else {
				General.showToast(ContributeMemorialActivity.this, getString(R.string.msg_contribution_sent));
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBaseActivityReceiver in onCreate.
		unRegisterBaseActivityReceiver();
	}
}
