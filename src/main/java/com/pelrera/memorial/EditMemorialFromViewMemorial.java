/*
 * Reuses CreateMemorialActivity's form and save flow to edit an existing memorial.
 * getDataFromIntent fills every field from the SingleMemorial and the extras, send calls
 * Soap.UpdateMemorial with what changed since loading, and onSaved just closes the screen. Media
 * and videos already on the server are kept apart from new picks, so the update can name both what
 * to add and what to delete. A Delete button, shown only here, asks first and then runs
 * DeleteMemorialTask, which on success closes the registered screens and opens home.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.model.SingleMemorial;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.ImageLoader;
import com.pelrera.memorial.utils.Soap;
import com.pelrera.memorial.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The memorial form filled with a memorial and the user's own entries, as ViewSelctedMemorial
 * hands them on; it saves through memorial/updateMemorialMultipleLocation and can delete the
 * memorial.
 */
public class EditMemorialFromViewMemorial extends CreateMemorialActivity {
	/**
	 * The memorial that update and delete act on.
	 */
	String memorial_id;
	/** media_id of the user's entry per tag: family, hobbies, working life, legacy (Soap's order). */
	String[] media_id = { "", "", "", "" };
	/**
	 * Video links as loaded; send compares the typed ones against them.
	 */
	ArrayList<String> arrOldVideo = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already run this class's getDataFromIntent and showLists, so kept
		// media names show at once; this call then swaps in the Edit title.
		super.onCreate(savedInstanceState);
		setTitle("Edit Memorial");
		findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
	}

	@Override
	void getDataFromIntent(Intent intent) {
		// The memorial and the extras read below are expected; missing "tags" or "singleMemorial"
		// would fail here.
		SingleMemorial memorial = (SingleMemorial) intent.getSerializableExtra("singleMemorial");
		memorial_id = intent.getStringExtra("memorial_id");
		etFirstName.setText(memorial.getFirst_name());
		etMiddleName.setText(memorial.getMiddle_name());
		etLastName.setText(memorial.getLast_name());
		etTitle.setText(memorial.getTitle());
		etBirthDate.setText(Utils.getDateInValidFormat(intent.getStringExtra("birth_date")));
		etDeathDate.setText(Utils.getDateInValidFormat(intent.getStringExtra("death_date")));
		// A relationship not in the list gives -1, which is raised to the first item.
		spRelationship.setSelection(Math.max(arrRelationships.indexOf(memorial.getRelationship()), 0));
		chkFamous.setChecked("1".equals(memorial.getIs_person_famous()));
		chkPrivate.setChecked("1".equals(intent.getStringExtra("pub_pri")));
		arrMemorialLocations = (ArrayList<MemorialLocation>) intent.getSerializableExtra("memorial_location");
		// A missing qr_code becomes "".
		qr_code = intent.getStringExtra("qr_code") == null ? "" : intent.getStringExtra("qr_code");
		txtQrCode.setText(qr_code);
		// These hold what the extras give; they are shown via ImageLoader and sent back unchanged
		// unless a new pick replaces them.
		profilePath = intent.getStringExtra("profile_path");
		coverPath = intent.getStringExtra("cover_path");
		new ImageLoader(this).DisplayImage(profilePath, imgProfile);
		new ImageLoader(this).DisplayImage(coverPath, imgCover);
		// Each index picks the user's own entry in one section, family from memorial_position; an
		// index past the list end leaves that text empty and its media_id "".
		int f = intent.getIntExtra("memorial_position", 0), h = intent.getIntExtra("hobbies", 0);
		int w = intent.getIntExtra("working_life", 0), l = intent.getIntExtra("legacy", 0);
		if (f < memorial.getArrFamily().size()) {
			etFamily.setText(memorial.getArrFamily().get(f).getContribution_text());
			media_id[0] = memorial.getArrFamily().get(f).getMedia_id();
		}
		if (h < memorial.getArrHobbies().size()) {
			etHobbies.setText(memorial.getArrHobbies().get(h).getContribution_text());
			media_id[1] = memorial.getArrHobbies().get(h).getMedia_id();
		}
		if (w < memorial.getArrWorkingLife().size()) {
			etWorkingLife.setText(memorial.getArrWorkingLife().get(w).getContribution_text());
			media_id[2] = memorial.getArrWorkingLife().get(w).getMedia_id();
		}
		if (l < memorial.getArrLegacy().size()) {
			etLegacy.setText(memorial.getArrLegacy().get(l).getContribution_text());
			media_id[3] = memorial.getArrLegacy().get(l).getMedia_id();
		}
		ArrayList<String> tags = intent.getStringArrayListExtra("tags");
		// Each box is ticked when its label string appears in the tags list.
		chkFamily.setChecked(tags.contains(getString(R.string.chk_family)));
		chkLegacy.setChecked(tags.contains(getString(R.string.chk_legacy)));
		chkWorkingLife.setChecked(tags.contains(getString(R.string.chk_working_life)));
		chkHobbies.setChecked(tags.contains(getString(R.string.chk_hobbies_and_pasttimes)));
		// Comma-separated extras become kept lists; a missing or empty extra gives an empty list.
		arrOldAudio = list(intent.getStringExtra("audio_path"));
		arrOldImage = list(intent.getStringExtra("image_path"));
		arrOldVideo = list(intent.getStringExtra("video_url"));
		// The raw video string fills the field, so unchanged links match arrOldVideo when sending.
		etVideo.setText(intent.getStringExtra("video_url"));
	}

	private static ArrayList<String> list(String csv) {
		ArrayList<String> items = new ArrayList<String>();
		if (csv != null && !csv.equals(""))
			items.addAll(Arrays.asList(csv.split(",")));
		return items;
	}

	/** Sends the form as an update: only new videos are added, and kept ones left out are deleted. */
	@Override
	String send() throws IOException {
		// Example: loaded [a, b] and now typed "b, c" give newVideos [c] and deletedVideos [a]; b
		// is left alone.
		ArrayList<String> videos = videos(etVideo), newVideos = new ArrayList<String>(videos), deletedVideos = new ArrayList<String>(arrOldVideo);
		newVideos.removeAll(arrOldVideo);
		deletedVideos.removeAll(videos);
		// Shares create's order up to the status flags, then adds deleted images, audio and
		// videos, the per-section media_id and the QR code; it must match Soap.UpdateMemorial.
		return Soap.UpdateMemorial(memorial_id, prefs.getString("user_id", ""), regId, text(etFirstName), text(etMiddleName),
				text(etLastName), Utils.getDateInAPIFormat(text(etBirthDate)), Utils.getDateInAPIFormat(text(etDeathDate)),
				text(etTitle), arrMemorialLocations, flag(chkFamily), flag(chkLegacy), flag(chkWorkingLife), flag(chkHobbies),
				text(etFamily), text(etWorkingLife), text(etHobbies), text(etLegacy), newVideos, prefs.getString("sec_token", ""),
				arrRelationships.get(spRelationship.getSelectedItemPosition()), chkFamous.isChecked() ? "1" : "0", arrAudio,
				arrImage, profilePath, coverPath, "1", chkPrivate.isChecked() ? "1" : "0", deletedImages, deletedAudio,
				deletedVideos, media_id, qr_code);
	}

	/** Back to the memorial, which loads itself again. */
	@Override
	void onSaved(String memorial_id) {
		General.showToast(this, getString(R.string.msg_memorial_updated));
		finish();
	}

	public void onClickDelete(View v) {
		new AlertDialog.Builder(this).setMessage(getString(R.string.msg_delete_memorial))
				.setNegativeButton(getString(R.string.no), null)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteMemorialTask().execute();
					}
				}).show();
	}

	private class DeleteMemorialTask extends AsyncTask<Void, Void, Void> {
		ErrorMgmt errorMgmt;
		boolean error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorMgmt = new ErrorMgmt(EditMemorialFromViewMemorial.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getDeviceId(EditMemorialFromViewMemorial.this);
				// Only the error check runs on the response here.
				error = errorMgmt.isError(Soap.DeleteMemorial(prefs.getString("user_id", ""), regId,
						prefs.getString("sec_token", ""), memorial_id));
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
			if (error) {
				// On failure the server's message is shown as it is.
				new AlertDialog.Builder(EditMemorialFromViewMemorial.this).setMessage(errorMgmt.getMessage())
						.setPositiveButton(getString(R.string.ok), null).show();
			} else {
				General.showToast(EditMemorialFromViewMemorial.this, getString(R.string.msg_memorial_deleted));
				// Every registered screen, this one included, is finished before home opens, so no
				// registered screen is left showing the deleted memorial.
				closeAllActivities();
				startActivity(new Intent(EditMemorialFromViewMemorial.this, MainActivity.class));
				finish();
			}
		}
	}
}
