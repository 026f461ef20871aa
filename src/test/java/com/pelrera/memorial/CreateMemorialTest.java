/*
 * Robolectric tests that walk the memorial-creation flow screen by screen. They cover choosing a
 * location by device fix, by address search or by "remind me later", and collecting several
 * locations on a map. They then fill and validate the form and confirm through Soap calls that the
 * server stores and serves the memorial, and finish with the community-invite and e-mail screens.
 * Each step builds an activity, drives it with clicks or direct handler calls, and then reads the
 * intent or result it produced to build the next screen, so later steps depend on the extras of
 * earlier ones. Shared static state is involved: BaseActivity.prefs, General.LogFilePath, and the
 * places seeded into TestGeocoder.
 */
package com.pelrera.memorial;

import static com.pelrera.memorial.AccountTest.started;
import static com.pelrera.memorial.AccountTest.type;
import static com.pelrera.memorial.FindAndViewTest.deviceAt;
import static com.pelrera.memorial.FindAndViewTest.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * Installs TestGeocoder as a shadow, so every address lookup in this class is answered from the
 * places seeded with TestGeocoder.places just before the screen that geocodes.
 */
@Config(shadows = TestGeocoder.class)
public class CreateMemorialTest extends AppTest {
	/** The device's contacts: two people with an e-mail address. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as ready; it keeps no data to load.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The contacts directory query answers with two ids. Every other URI is treated as the
			// e-mail lookup for a single contact.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				c.addRow(new Object[] { "1" });
				c.addRow(new Object[] { "2" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Email.DATA });
			// The e-mail lookup must pass the contact id as its first selection argument. Id "1"
			// yields Ann and any other id yields Bob, so the two directory rows map to two
			// distinct people.
			c.addRow(args[0].equals("1") ? new Object[] { "Ann Friend", "ann@example.org" } : new Object[] { "Bob Pal", "bob@example.org" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Type lookups and writes are answered with null or zero rows, because the provider
			// only serves the fixed rows above.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void specialLocationTakesTheDeviceFixToTheForm() throws Exception {
		// A logged-in user is set up before the home screen is created.
		logIn(newUser("Sol"));
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// Click handlers are called directly with a null view throughout these tests.
		home.onClickCreateMemorial(null);
		// started comes from AccountTest and gives the class name of the next started activity.
		// The assertNull further down shows it yields null once nothing more was started.
		assertEquals(AtSpecialLocation.class.getName(), started(home));
		AtSpecialLocation special = Robolectric.setupActivity(AtSpecialLocation.class);
		special.findViewById(R.id.btnSpecialMemLoc).performClick();
		assertEquals(FetchLocation.class.getName(), started(special));
		// The help text is reached through raw touch events rather than a click, so a DOWN and an
		// UP at (1,1) are both dispatched.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			special.findViewById(R.id.txtWhatDoesThisMean).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		assertEquals(HelpAndFaqActivity.class.getName(), started(special));
		// The DOWN/UP pair must have started exactly one help screen, not one per event.
		assertNull(started(special));

		// The GPS fix and the geocoder are seeded before FetchLocation is created, so its first
		// fix resolves to "1 Calle Mayor".
		deviceAt(40.0, -3.7);
		TestGeocoder.places("1 Calle Mayor", "40.0", "-3.7");
		FetchLocation fetch = Robolectric.setupActivity(FetchLocation.class);
		// settle lets the screen's background location and geocoding work finish before the marker
		// title is read.
		settle();
		assertEquals("1 Calle Mayor", map(fetch).getMarkers().get(0).getTitle());
		// Retaking the fix must replace the marker rather than add one, so the count stays at 1.
		fetch.onClickRetake(null);
		assertEquals(1, map(fetch).getMarkers().size());
		// Submit hands the fix to the form as "lat", "lng" and "address" extras.
		fetch.findViewById(R.id.btnSubmit).performClick();
		Intent form = shadowOf(fetch).getNextStartedActivity();
		assertEquals(CreateMemorialActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(40.0, form.getDoubleExtra("lat", 0), 1e-9);
		assertEquals("1 Calle Mayor", form.getStringExtra("address"));
		fetch.onClickEnterAddress(null);
		assertEquals(SerchLocationByAddress.class.getName(), started(fetch));
	}

	@Test
	public void addressSearchAndRemindLaterOpenTheForm() {
		AtSpecialLocation special = Robolectric.setupActivity(AtSpecialLocation.class);
		// Remind-me-later opens the form with an empty address, not a missing one.
		special.onClickRemindMeLater(null);
		Intent later = shadowOf(special).getNextStartedActivity();
		assertEquals("", later.getStringExtra("address"));
		special.onClickSearchForAddress(null);
		assertEquals(SerchLocationByAddress.class.getName(), started(special));

		// Two places are seeded as address/lat/lng triples. The list shows both, and clicking
		// index 1 must carry the second triple into the form: "10 Downing Rd" with lng -1.0.
		TestGeocoder.places("10 Downing St", "51.5", "-0.12", "10 Downing Rd", "52.0", "-1.0");
		SerchLocationByAddress search = Robolectric.setupActivity(SerchLocationByAddress.class);
		EditText address = search.findViewById(R.id.etAddress);
		address.setText("10 Downing");
		// The keyboard's search action starts the lookup without a button press.
		address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		ListView list = search.findViewById(R.id.listAddresses);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent form = shadowOf(search).getNextStartedActivity();
		assertEquals(CreateMemorialActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("10 Downing Rd", form.getStringExtra("address"));
		assertEquals(-1.0, form.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void pickedPlacesGoBackToTheLocationList() throws Exception {
		// The "from" extra marks these screens as serving the location list rather than the form.
		// AtSpecialLocation then forwards the result flag and finishes itself, and the address
		// search returns its pick as a RESULT_OK result.
		Intent from = new Intent().putExtra("from", "ViewMultipleLocationActivity");
		AtSpecialLocation special = Robolectric.buildActivity(AtSpecialLocation.class, from).setup().get();
		special.findViewById(R.id.btnSpecialMemLoc).performClick();
		Intent fetch = shadowOf(special).getNextStartedActivity();
		// Masking isolates the forward-result bit from any other flags on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, fetch.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		assertTrue(special.isFinishing());

		TestGeocoder.places("Old Town", "50.0", "14.4");
		SerchLocationByAddress search = Robolectric.buildActivity(SerchLocationByAddress.class, from).setup().get();
		type(search, R.id.etAddress, "Old Town");
		search.onClickSearch(null);
		settle();
		shadowOf((ListView) search.findViewById(R.id.listAddresses)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("Old Town", shadowOf(search).getResultIntent().getStringExtra("address"));

		// Two places at (1,1) and (2,2) are passed in; the third comes back from the add flow
		// below.
		ArrayList<MemorialLocation> locations = new ArrayList<MemorialLocation>();
		for (int i = 1; i <= 2; i++) {
			MemorialLocation place = new MemorialLocation();
			place.lat = i;
			place.lng = i;
			place.address = "Place " + i;
			locations.add(place);
		}
		ViewMultipleLocationActivity list = Robolectric.buildActivity(ViewMultipleLocationActivity.class,
				new Intent().putExtra("memorial_location", locations)).setup().get();
		list.findViewById(R.id.btnDone).performClick();
		// Done opens AtSpecialLocation for a result. The simulated result then adds "Place 3",
		// giving 3 markers.
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AtSpecialLocation.class.getName(), add.getComponent().getClassName());
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("lat", 3.0).putExtra("lng", 3.0).putExtra("address", "Place 3"));
		assertEquals(3, map(list).getMarkers().size());
		// Deleting through the info window twice, each time at index 0, leaves one marker.
		deleteThroughInfoWindow(list, map(list).getMarkers().get(0));
		deleteThroughInfoWindow(list, map(list).getMarkers().get(0));
		assertEquals(1, map(list).getMarkers().size());
		// The first drag geocodes to "Dragged Place". The geocoder is then emptied, so the second
		// drag to (7,8) finds no address. The submitted place must therefore have lat 7.0 but keep
		// the address "Dragged Place".
		TestGeocoder.places("Dragged Place", "5.0", "6.0");
		map(list).dragMarker(map(list).getMarkers().get(0), new com.google.android.gms.maps.model.LatLng(5.0, 6.0));
		TestGeocoder.places();
		map(list).dragMarker(map(list).getMarkers().get(0), new com.google.android.gms.maps.model.LatLng(7.0, 8.0));
		list.onClickSubmit(null);
		ArrayList<MemorialLocation> result = (ArrayList<MemorialLocation>) shadowOf(list).getResultIntent().getSerializableExtra("memorial_location");
		assertEquals(1, result.size());
		assertEquals(7.0, result.get(0).lat, 1e-9);
		// The address is compared after trimming, so spaces around the stored text are ignored.
		assertEquals("Dragged Place", result.get(0).address.trim());

		// A list screen started with no locations must still accept an added place and submit a
		// one-element list.
		ViewMultipleLocationActivity empty = Robolectric.setupActivity(ViewMultipleLocationActivity.class);
		empty.findViewById(R.id.btnDone).performClick();
		shadowOf(empty).receiveResult(shadowOf(empty).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("lat", 9.0).putExtra("lng", 9.0).putExtra("address", "Place 9"));
		empty.onClickSubmit(null);
		assertEquals(1, ((ArrayList<?>) shadowOf(empty).getResultIntent().getSerializableExtra("memorial_location")).size());
	}

	/** Opens the marker's info window, then presses and releases its delete icon through the map's wrapper. */
	static void deleteThroughInfoWindow(ViewMultipleLocationActivity screen, Marker marker) throws Exception {
		// The info window has to be open before its delete icon can take a touch.
		marker.showInfoWindow();
		// The delete icon is read from the activity's private field imgDelete by reflection.
		java.lang.reflect.Field f = ViewMultipleLocationActivity.class.getDeclaredField("imgDelete");
		f.setAccessible(true);
		View delete = (View) f.get(screen);
		View wrapper = screen.findViewById(R.id.map_relative_layout);
		// The touch point is one pixel inside the icon's top-left corner. It is moved up by 59 dp,
		// converted with the activity's own getPixelsFromDp, so the offset follows screen density.
		float x = delete.getLeft() + 1, y = delete.getTop() + 1 - ViewMultipleLocationActivity.getPixelsFromDp(screen, 59);
		// A full press-and-release pair is sent to the map wrapper, not to the icon itself.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theFormCreatesAMemorialThatSearchFindsAndShows() throws Exception {
		String[] user = newUser("Cleo");
		logIn(user);
		// A last name built from nanoTime makes the later search by last name match only this
		// memorial.
		String last = "Form" + System.nanoTime();
		// A stored QR code is expected to appear on the form and to be removed from prefs once the
		// memorial is created.
		BaseActivity.prefs.edit().putString("qr_code", "PLAQUE1001").commit();
		// First name and death date start empty, so the Done presses below hit the validation
		// messages in order: first name, then date of death.
		Intent extras = new Intent().putExtra("lat", 45.0).putExtra("lng", 7.0).putExtra("address", "Turin")
				.putExtra("first_name", "").putExtra("last_name", last).putExtra("date_born", "02/03/1920").putExtra("date_died", "");
		CreateMemorialActivity form = Robolectric.buildActivity(CreateMemorialActivity.class, extras).setup().get();
		assertEquals("Turin", ((TextView) form.findViewById(R.id.txtLocations)).getText().toString());
		assertEquals("PLAQUE1001", ((TextView) form.findViewById(R.id.txtQrCode)).getText().toString());
		form.findViewById(R.id.btnDone).performClick();
		assertEquals("Please enter the first name.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etFirstName, "Carla");
		form.findViewById(R.id.btnDone).performClick();
		assertEquals("Please enter the date of death.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etDeathDate, "04/05/2001");
		type(form, R.id.etFamily, "Loved her grandchildren");
		type(form, R.id.etVideo, "https://www.youtube.com/watch?v=xyz");

		// The current-location picker is told to return to CreateMemorialActivity. Its result adds
		// "Lingotto" as a second location beside "Turin", which is why the server later reports 2
		// locations.
		form.onClickCurrentLocation(null);
		Intent fetch = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("CreateMemorialActivity", fetch.getStringExtra("activity_to_start"));
		shadowOf(form).receiveResult(fetch, Activity.RESULT_OK, new Intent().putExtra("lat", 45.1).putExtra("lng", 7.1).putExtra("address", "Lingotto"));
		// file comes from AppTest and supplies files with the given suffix. The same photo serves
		// as both the profile picture and the contribution image.
		File photo = file(".png"), audio = file(".wav");
		form.onClickProfilePhoto(null);
		// Each picker result carries the chosen file as a file Uri in the intent data.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		form.onClickAddAudio(null);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
		form.onClickAddImage(null);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(audio.getName(), ((TextView) form.findViewById(R.id.txtAudio)).getText().toString());
		// Media without a chosen section is refused with a toast. Ticking chkFamily assigns the
		// media to the family section, and the next Done goes through.
		form.findViewById(R.id.btnDone).performClick();
		assertEquals("Please choose the sections the media belong to.", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.chkFamily).performClick();
		form.findViewById(R.id.btnDone).performClick();
		settle();

		// A successful save opens BuildMyCommunityActivity carrying the new memorial's id and
		// death date.
		Intent community = shadowOf(form).getNextStartedActivity();
		assertEquals(BuildMyCommunityActivity.class.getName(), community.getComponent().getClassName());
		assertEquals("04/05/2001", community.getStringExtra("date_died"));
		assertFalse(BaseActivity.prefs.contains("qr_code"));

		// The search call with the unique last name must return this memorial first. Its id must
		// match the one the form passed on.
		JSONObject found = new JSONArray(Soap.apiSearchMemorial("", "", "dev", "closet", last, "0", "0", "15", "0")).getJSONObject(0);
		assertEquals(community.getStringExtra("memorial_id"), found.getString("memorial_id"));
		// Looking the memorial up by its QR code must give the same id. The birth date typed
		// day-first as "02/03/1920" must be stored as "1920-03-02".
		JSONObject memorial = new JSONArray(Soap.apiGetSingleMemorial("", "dev", "", "", "PLAQUE1001")).getJSONObject(0);
		assertEquals(found.getString("memorial_id"), memorial.getString("memorial_id"));
		assertEquals("1920-03-02", memorial.getString("birth_date"));
		assertEquals(2, memorial.getJSONArray("memorial_locations").length());
		JSONObject family = memorial.getJSONObject("contribution_text").getJSONArray("family").getJSONObject(0);
		// The family entry's media value must end with the uploaded audio file's name.
		assertTrue(family.getString("media").endsWith(audio.getName()));
		assertEquals("https://www.youtube.com/watch?v=xyz", family.getString("video"));

		ViewSelctedMemorial view = Robolectric.buildActivity(ViewSelctedMemorial.class,
				new Intent().putExtra("memorial_id", found.getString("memorial_id"))).setup().get();
		settle();
		// The title joins first and last name with a space.
		assertEquals("Carla " + last, ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.imgLocation).getVisibility());
		view.findViewById(R.id.txtFamily).performClick();
		// Opening the family section shows the typed text as its first child.
		assertEquals("Loved her grandchildren", ((TextView) ((android.widget.LinearLayout) view.findViewById(R.id.llFamily)).getChildAt(0)).getText().toString());
	}

	@Test
	public void buildMyCommunityInvitesContactsAndAppUsers() throws Exception {
		// The fake Contacts provider is registered under the contacts authority, so the screen's
		// contact queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		String[] user = newUser("Bea");
		logIn(user);
		String other = "Zed" + System.nanoTime();
		String[] appUser = newUser(other);
		Intent extras = new Intent().putExtra("first_name", "Carla").putExtra("last_name", "Rossi").putExtra("date_died", "04/05/2001")
				.putExtra("memorial_id", "77");
		BuildMyCommunityActivity screen = Robolectric.buildActivity(BuildMyCommunityActivity.class, extras).setup().get();
		settle();
		ListView contacts = screen.findViewById(R.id.listContacts);
		// Two contacts are listed. Clicking row 1 selects Bob, and Done opens a chooser wrapping a
		// mail to his address alone.
		assertEquals(2, contacts.getAdapter().getCount());
		contacts.getAdapter().getView(1, null, contacts).performClick();
		screen.findViewById(R.id.btnDone).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "bob@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is built from the first and last name extras followed by "- In loving
		// memory".
		assertEquals("Carla Rossi- In loving memory", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		screen.onClickAppUsers(null);
		settle();
		ListView users = screen.findViewById(R.id.listAppUsers);
		// The app-user count is kept so that switching tabs away and back can be checked for
		// duplicated rows.
		int listed = users.getAdapter().getCount();
		screen.onClickContacts(null);
		screen.onClickAppUsers(null);
		settle();
		assertEquals(listed, users.getAdapter().getCount());
		EditText search = screen.findViewById(R.id.etSearch);
		// Searching by the unique name must put that user in row 0, and clicking the row selects
		// them.
		search.setText(other);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(other + " Tester", ((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.txtName)).getText().toString());
		users.getAdapter().getView(0, null, users).performClick();
		// During this Done press, General.LogFilePath points at a new empty temp file, and the
		// mail must carry no EXTRA_STREAM. The previous path is restored right after, because the
		// field is static and shared.
		String storage = General.LogFilePath;
		General.LogFilePath = File.createTempFile("full", "").getPath();
		screen.findViewById(R.id.btnDone).performClick();
		General.LogFilePath = storage;
		chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		// newUser's element 0 is the user's e-mail, which must be the only recipient.
		assertArrayEquals(new String[] { appUser[0] }, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getExtras().get(Intent.EXTRA_STREAM));

		// A successful chooser result opens InviteDialog with the same subject and an invite
		// message.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
		Intent invite = shadowOf(screen).getNextStartedActivity();
		assertEquals(InviteDialog.class.getName(), invite.getComponent().getClassName());
		assertEquals("Carla Rossi- In loving memory", invite.getStringExtra("subject"));
		assertTrue(invite.getStringExtra("message").contains("pictures, special memories"));
		InviteDialog dialog = Robolectric.buildActivity(InviteDialog.class, invite).setup().get();
		// Yes shares the message as plain text, which must keep its wording but contain no "<p>"
		// tags.
		dialog.onClickYes(null);
		Intent share = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Carla Rossi- In loving memory", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("pictures, special memories"));
		assertFalse(text.contains("<p>"));
		// No moves on with the memorial id "77" taken from the screen's extras.
		dialog.onClickNo(null);
		assertEquals("77", shadowOf(dialog).getNextStartedActivity().getStringExtra("memorial_id"));

		Intent email = new Intent().putExtra("to", new String[] { "a@example.org" }).putExtra("subject", "S").putExtra("message", "M");
		EmailActivity emailScreen = Robolectric.buildActivity(EmailActivity.class, email).setup().get();
		emailScreen.findViewById(R.id.btnDone).performClick();
		Intent send = shadowOf(emailScreen).getNextStartedActivityForResult().intent;
		// Even a cancelled send must still start the next screen, carrying the subject "S".
		shadowOf(emailScreen).receiveResult(send, Activity.RESULT_CANCELED, null);
		assertEquals("S", shadowOf(emailScreen).getNextStartedActivity().getStringExtra("subject"));

		// With LogFilePath again pointing at an empty temp file, the mail must carry just the
		// message "M" and no attached stream.
		General.LogFilePath = File.createTempFile("full", "").getPath();
		emailScreen.findViewById(R.id.btnDone).performClick();
		General.LogFilePath = storage;
		Intent noLogo = shadowOf(emailScreen).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("M", noLogo.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(noLogo.getExtras().get(Intent.EXTRA_STREAM));
	}

	@Test
	public void recordLocationOpensTheFix() {
		RecordLocation screen = Robolectric.setupActivity(RecordLocation.class);
		screen.findViewById(R.id.btnRecordLocation).performClick();
		// The button is disabled after one press, so a second press cannot start FetchLocation
		// twice.
		assertFalse(screen.findViewById(R.id.btnRecordLocation).isEnabled());
		assertEquals(FetchLocation.class.getName(), started(screen));
	}
}
