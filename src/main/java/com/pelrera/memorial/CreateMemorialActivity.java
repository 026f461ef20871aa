/*
 * Builds a new memorial from a long form, sends it, and then moves on to building its community.
 * onCreate wires the views and the relationship spinner, then getDataFromIntent prefills names,
 * dates, a first location and the saved qr_code, and showLists draws the locations and media
 * names. Each picker (location list, current location, media store, QR scanner) returns through
 * onActivityResult, which updates its field and redraws the lists. Save checks the form and starts
 * SaveMemorialTask, which runs send() off the main thread and hands the new memorial_id to
 * onSaved. EditMemorialFromViewMemorial overrides getDataFromIntent, send and onSaved to turn the
 * same form into an editor.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrera.memorial.adapters.RelationToMemorialAdapter;
import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.utils.ElementToValidate;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.FormValidate;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;
import com.pelrera.memorial.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The memorial form: names, dates, title, relationship, famous, public or private, locations,
 * profile and cover photos, the four contribution texts with their audio, images and videos, and
 * the plaque's QR code. Sends memorial/createMemorialMultipleLocation, then opens
 * BuildMyCommunityActivity.
 */
public class CreateMemorialActivity extends BaseActivityWithoutMenu implements DatePickerDialog.OnDateSetListener {
	/**
	 * Request codes are distinct so onActivityResult can route each result to its field.
	 */
	static final int REQUEST_CODE_LOCATIONS = 1, REQUEST_CODE_FETCH_LOCATION = 2, REQUEST_CODE_PROFILE = 3,
			REQUEST_CODE_COVER = 4, REQUEST_CODE_AUDIO = 5, REQUEST_CODE_IMAGE = 6, REQUEST_CODE_QR_CODE = 7;
	/**
	 * etFocusedEt is the date field whose click opened the picker; onDateSet writes the chosen
	 * date into it.
	 */
	EditText etFirstName, etMiddleName, etLastName, etBirthDate, etDeathDate, etTitle, etVideo, etFocusedEt;
	EditText etFamily, etLegacy, etWorkingLife, etHobbies;
	CheckBox chkFamous, chkPrivate, chkFamily, chkLegacy, chkWorkingLife, chkHobbies;
	Spinner spRelationship;
	ImageView imgProfile, imgCover;
	TextView txtLocations, txtAudio, txtImage, txtQrCode;
	ArrayList<String> arrRelationships;
	ArrayList<MemorialLocation> arrMemorialLocations = new ArrayList<MemorialLocation>();
	/** Media kept on the server (edit only), media picked here, and kept media removed here. */
	ArrayList<String> arrOldAudio = new ArrayList<String>(), arrOldImage = new ArrayList<String>();
	ArrayList<String> arrAudio = new ArrayList<String>(), arrImage = new ArrayList<String>();
	ArrayList<String> deletedAudio = new ArrayList<String>(), deletedImages = new ArrayList<String>();
	/**
	 * An empty string means nothing chosen; qr_code is filled from prefs or the scanner.
	 */
	String profilePath = "", coverPath = "", qr_code = "";
	/**
	 * Set by showDatePicker and reused by onDateSet, so a date can only be set after the picker
	 * has opened.
	 */
	Calendar myCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_memorial);
		initUI();
		registerBaseActivityReceiver();
		setTitle("Create Memorial");
		getDataFromIntent(getIntent());
		showLists();
	}

	void initUI() {
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		etMiddleName = (EditText) findViewById(R.id.etMiddleName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		etBirthDate = (EditText) findViewById(R.id.etBirthDate);
		etDeathDate = (EditText) findViewById(R.id.etDeathDate);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etVideo = (EditText) findViewById(R.id.etVideo);
		etFamily = (EditText) findViewById(R.id.etFamily);
		etLegacy = (EditText) findViewById(R.id.etLegacy);
		etWorkingLife = (EditText) findViewById(R.id.etWorkingLife);
		etHobbies = (EditText) findViewById(R.id.etHobbies);
		chkFamous = (CheckBox) findViewById(R.id.chkFamous);
		chkPrivate = (CheckBox) findViewById(R.id.chkPrivate);
		chkFamily = (CheckBox) findViewById(R.id.chkFamily);
		chkLegacy = (CheckBox) findViewById(R.id.chkLegacy);
		chkWorkingLife = (CheckBox) findViewById(R.id.chkWorkingLife);
		chkHobbies = (CheckBox) findViewById(R.id.chkHobbies);
		spRelationship = (Spinner) findViewById(R.id.spRelationship);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		imgCover = (ImageView) findViewById(R.id.imgCover);
		txtLocations = (TextView) findViewById(R.id.txtLocations);
		txtAudio = (TextView) findViewById(R.id.txtAudio);
		txtImage = (TextView) findViewById(R.id.txtImage);
		txtQrCode = (TextView) findViewById(R.id.txtQrCode);
		// The spinner's positions index this same list, which send reads back to get the chosen
		// relationship.
		arrRelationships = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.relationships)));
		spRelationship.setAdapter(new RelationToMemorialAdapter(this, arrRelationships));
		// Both date fields open the picker on click; the shown text is turned into the API's
		// yyyy-MM-dd form to seed it.
		for (final EditText et : new EditText[] { etBirthDate, etDeathDate }) {
			et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etFocusedEt = et;
					showDatePicker(Utils.getDateInAPIFormat(et.getText().toString()));
				}
			});
		}
	}

	/** Extras of the location screens (lat, lng, address), of the advanced search (names, dates) and the scanned qr_code. */
	void getDataFromIntent(Intent intent) {
		String address = intent.getStringExtra("address");
		// A location is added only when a non-empty address came with the coordinates; coordinates
		// without an address are ignored.
		if (intent.hasExtra("lat") && address != null && !address.equals(""))
			addLocation(intent);
		etFirstName.setText(intent.getStringExtra("first_name"));
		etMiddleName.setText(intent.getStringExtra("middle_name"));
		etLastName.setText(intent.getStringExtra("last_name"));
		etBirthDate.setText(intent.getStringExtra("date_born"));
		etDeathDate.setText(intent.getStringExtra("date_died"));
		// The QR code comes from prefs rather than the intent; onSaved removes it once a memorial
		// is saved.
		qr_code = prefs.getString("qr_code", "");
		txtQrCode.setText(qr_code);
	}

	void addLocation(Intent data) {
		MemorialLocation location = new MemorialLocation();
		// Missing coordinates default to 0.
		location.lat = data.getDoubleExtra("lat", 0);
		location.lng = data.getDoubleExtra("lng", 0);
		location.address = data.getStringExtra("address");
		arrMemorialLocations.add(location);
	}

	/** Shows the locations and the audio and image names. */
	void showLists() {
		StringBuilder locations = new StringBuilder();
		// One address per line, with no trailing newline.
		for (MemorialLocation location : arrMemorialLocations)
			locations.append(locations.length() > 0 ? "\n" : "").append(location.address);
		txtLocations.setText(locations);
		// Kept media are listed before picked ones, the order removeMedia counts on.
		txtAudio.setText(names(arrOldAudio, arrAudio));
		txtImage.setText(names(arrOldImage, arrImage));
	}

	/**
	 * Kept media are shown as stored and picked ones by file name only, kept first. Example: old
	 * [x.jpg] and added [/sdcard/y.jpg] give "x.jpg, y.jpg".
	 */
	private static String names(ArrayList<String> old, ArrayList<String> added) {
		StringBuilder names = new StringBuilder();
		for (String s : old)
			names.append(names.length() > 0 ? ", " : "").append(s);
		for (String s : added)
			names.append(names.length() > 0 ? ", " : "").append(new File(s).getName());
		return names.toString();
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitle(title, getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSave();
			}
		});
	}

	/**
	 * An empty or unparseable date leaves myCalendar at today; a parse failure is only logged.
	 */
	private void showDatePicker(String date) {
		myCalendar = Calendar.getInstance();
		try {
			if (!date.equals(""))
				myCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Bundle b = new Bundle();
		b.putInt("Year", myCalendar.get(Calendar.YEAR));
		// Month stays zero-based as Calendar gives it, which DatePickerDialog also uses.
		b.putInt("Month", myCalendar.get(Calendar.MONTH));
		b.putInt("Day", myCalendar.get(Calendar.DAY_OF_MONTH));
		DatePickerDialogFragment picker = new DatePickerDialogFragment();
		picker.setArguments(b);
		picker.show(getSupportFragmentManager(), "frag_date_picker");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		myCalendar.set(year, monthOfYear, dayOfMonth);
		// The date is formatted as yyyy-MM-dd and then converted for display; send converts it
		// back with getDateInAPIFormat.
		etFocusedEt.setText(Utils.getDateInValidFormat(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(myCalendar.getTime())));
	}

	public void onClickLocations(View v) {
		Intent i = new Intent(this, ViewMultipleLocationActivity.class);
		// The current list goes out, and the list returned under REQUEST_CODE_LOCATIONS replaces
		// it whole.
		i.putExtra("memorial_location", arrMemorialLocations);
		startActivityForResult(i, REQUEST_CODE_LOCATIONS);
	}

	public void onClickCurrentLocation(View v) {
		Intent i = new Intent(this, FetchLocation.class);
		// The extra names the asking screen for FetchLocation; its result adds one location.
		i.putExtra("activity_to_start", "CreateMemorialActivity");
		startActivityForResult(i, REQUEST_CODE_FETCH_LOCATION);
	}

	public void onClickProfilePhoto(View v) {
		pick(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, REQUEST_CODE_PROFILE);
	}

	public void onClickCoverPhoto(View v) {
		pick(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, REQUEST_CODE_COVER);
	}

	public void onClickAddAudio(View v) {
		pick(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, REQUEST_CODE_AUDIO);
	}

	public void onClickAddImage(View v) {
		pick(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, REQUEST_CODE_IMAGE);
	}

	private void pick(android.net.Uri from, int requestCode) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, from), requestCode);
	}

	public void onClickAudioList(View v) {
		removeMedia(arrOldAudio, arrAudio, deletedAudio);
	}

	public void onClickImageList(View v) {
		removeMedia(arrOldImage, arrImage, deletedImages);
	}

	/** Lists the media to remove one: a kept one goes to the deleted list, a picked one is dropped. */
	private void removeMedia(final ArrayList<String> old, final ArrayList<String> added, final ArrayList<String> deleted) {
		// Rebuilds the names exactly as showLists shows them; an empty list splits into a single
		// "", so no dialog opens.
		final String[] items = names(old, added).split(", ");
		if (items[0].equals(""))
			return;
		new AlertDialog.Builder(this).setTitle(getString(R.string.remove_media))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A row below old.size() is a kept item and moves to deleted so the update
						// can remove it on the server; any later row is a picked item at which -
						// old.size(). Example: with two kept and one picked, tapping the third row
						// (which 2) drops added.get(0).
						if (which < old.size())
							deleted.add(old.remove(which));
						else
							added.remove(which - old.size());
						showLists();
					}
				}).show();
	}

	public void onClickScanQrCode(View v) {
		// The scanner opens only on a device with a camera; its code comes back under
		// REQUEST_CODE_QR_CODE.
		if (getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA))
			startActivityForResult(new Intent(this, DecoderActivity.class).putExtra("for_result", true), REQUEST_CODE_QR_CODE);
		else
			General.showToast(this, "No camera found!");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or one with no data changes nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		// The list from the locations screen replaces the current one outright.
		if (requestCode == REQUEST_CODE_LOCATIONS)
			arrMemorialLocations = (ArrayList<MemorialLocation>) data.getSerializableExtra("memorial_location");
		else if (requestCode == REQUEST_CODE_FETCH_LOCATION)
			addLocation(data);
		else if (requestCode == REQUEST_CODE_QR_CODE)
			txtQrCode.setText(qr_code = data.getStringExtra("qr_code"));
		else {
			// Media store results become file paths; profile and cover keep only the latest pick
			// and show a scaled preview, while audio and images pile up.
			String path = getPathFromUri(data.getData());
			if (requestCode == REQUEST_CODE_PROFILE)
				imgProfile.setImageBitmap(decodeFile(new File(profilePath = path)));
			else if (requestCode == REQUEST_CODE_COVER)
				imgCover.setImageBitmap(decodeFile(new File(coverPath = path)));
			else if (requestCode == REQUEST_CODE_AUDIO)
				arrAudio.add(path);
			else if (requestCode == REQUEST_CODE_IMAGE)
				arrImage.add(path);
		}
		// Redrawn after every accepted result, since any branch may have changed a list.
		showLists();
	}

	/** Checks the form and sends it: names and dates are required, and media need a section. */
	void onClickSave() {
		hideSoftKeyboard(this);
		// Only first name, last name and both dates are checked here; middle name, title and texts
		// may be blank.
		ArrayList<ElementToValidate> arrElemToValidate = new ArrayList<ElementToValidate>();
		arrElemToValidate.add(new ElementToValidate<EditText>(etFirstName, EditText.class, getString(R.string.val_first_name)));
		arrElemToValidate.add(new ElementToValidate<EditText>(etLastName, EditText.class, getString(R.string.val_last_name)));
		arrElemToValidate.add(new ElementToValidate<EditText>(etBirthDate, EditText.class, getString(R.string.val_birth_date)));
		arrElemToValidate.add(new ElementToValidate<EditText>(etDeathDate, EditText.class, getString(R.string.val_death_date)));
		FormValidate frmValidate = new FormValidate(arrElemToValidate);
		// Typed video text counts as media, so a link without a ticked section is refused just
		// like a picked file.
		boolean hasMedia = arrAudio.size() + arrImage.size() > 0 || !etVideo.getText().toString().trim().equals("");
		boolean hasSection = chkFamily.isChecked() || chkLegacy.isChecked() || chkWorkingLife.isChecked() || chkHobbies.isChecked();
		// A true result from validate() is treated as a failed check, and its message is shown.
		if (frmValidate.validate())
			General.showToast(this, frmValidate.getMessage());
		else if (hasMedia && !hasSection)
			General.showToast(this, getString(R.string.val_media_section));
		else if (!General.isConnectingToInternet(this))
			new AlertDialog.Builder(this).setTitle(R.string.err_network_title).setMessage(R.string.err_network_)
					.setPositiveButton(getString(R.string.ok), null).show();
		else
			new SaveMemorialTask().execute();
	}

	/**
	 * Trimmed field text; ContributeMemorialActivity uses it too.
	 */
	static String text(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * Section flags are sent as "true" or "false", whereas famous and private go as "1" or "0".
	 */
	static String flag(CheckBox chk) {
		return String.valueOf(chk.isChecked());
	}

	/** The video links typed, comma separated. */
	static ArrayList<String> videos(EditText etVideo) {
		ArrayList<String> videos = new ArrayList<String>();
		for (String video : text(etVideo).split(","))
			if (!video.trim().equals(""))
				videos.add(video.trim());
		return videos;
	}

	/** Sends the form; EditMemorialFromViewMemorial sends an update instead. */
	String send() throws IOException {
		// Argument order must match Soap.CreateMemorial: flags go family, legacy, working life,
		// hobbies, while texts go family, working life, hobbies, legacy. regId must already be
		// filled, which SaveMemorialTask does first.
		return Soap.CreateMemorial(prefs.getString("user_id", ""), regId, text(etFirstName), text(etMiddleName),
				text(etLastName), Utils.getDateInAPIFormat(text(etBirthDate)), Utils.getDateInAPIFormat(text(etDeathDate)),
				text(etTitle), arrMemorialLocations, flag(chkFamily), flag(chkLegacy), flag(chkWorkingLife), flag(chkHobbies),
				text(etFamily), text(etWorkingLife), text(etHobbies), text(etLegacy), videos(etVideo), prefs.getString("sec_token", ""),
				arrRelationships.get(spRelationship.getSelectedItemPosition()), chkFamous.isChecked() ? "1" : "0", arrAudio,
				arrImage, profilePath, coverPath, "1", chkPrivate.isChecked() ? "1" : "0", qr_code);
	}

	/** After a save: forget the scanned code and build the memorial's community. */
	void onSaved(String memorial_id) {
		// Dropping the saved code keeps the next new memorial from picking it up in
		// getDataFromIntent.
		prefs.edit().remove("qr_code").commit();
		Intent i = new Intent(this, BuildMyCommunityActivity.class);
		// Names and dates go on in the form shown on screen, not the API form.
		i.putExtra("first_name", text(etFirstName));
		i.putExtra("last_name", text(etLastName));
		i.putExtra("date_born", text(etBirthDate));
		i.putExtra("date_died", text(etDeathDate));
		i.putExtra("memorial_id", memorial_id);
		startActivity(i);
		// Finishing keeps Back from returning to the sent form.
		finish();
	}

	private class SaveMemorialTask extends AsyncTask<Void, Void, Void> {
		ErrorMgmt errorMgmt;
		boolean error, err_sec_token;
		/**
		 * Kept so onPostExecute can read the new memorial_id from it.
		 */
		String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorMgmt = new ErrorMgmt(CreateMemorialActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fills regId before send reads it.
				getDeviceId(CreateMemorialActivity.this);
				res = send();
				error = errorMgmt.isError(res);
				// On an IOException neither check runs and only error is set.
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
			// An expired token takes precedence over any other error.
			if (err_sec_token) {
				logOutExpired();
			} else if (error) {
				new AlertDialog.Builder(CreateMemorialActivity.this)
						.setMessage(errorMgmt.getMessage().equals("") ? getString(R.string.err_save_memorial) : errorMgmt.getMessage())
						.setPositiveButton(getString(R.string.ok), null).show();
			} else {
				try {
					// The id is read from the success object; if that object is missing the
					// exception is only logged and the screen stays open.
					onSaved(new JSONObject(res).getJSONObject("success").optString("memorial_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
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
