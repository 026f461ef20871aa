/*
 * Robolectric tests for finding and viewing memorials. They cover keyword search with paging, the
 * famous and personal tabs with an expired token, advanced search, and the detail screen seen by a
 * visitor, the owner, a member and an offline user. They also cover private memorials, the media
 * viewer, the maps, the community screens and the FAQ. Data is seeded on the server through
 * createMemorial and Soap calls, using nanoTime-based names so other runs' memorials don't match.
 * The static helpers deviceAt and map are also used by CreateMemorialTest.
 */
package com.pelrera.memorial;

import static com.pelrera.memorial.AccountTest.dialogMessage;
import static com.pelrera.memorial.AccountTest.started;
import static com.pelrera.memorial.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.pelrera.memorial.utils.Soap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class FindAndViewTest extends AppTest {
	/**
	 * Enables the GPS provider in the shadowed LocationManager and pushes one fix at the given
	 * position.
	 */
	static void deviceAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is stamped with the current wall-clock and elapsed-realtime times, so it reads
		// as fresh.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
	}

	/**
	 * Inflates each adapter row through getView and collects its memorial name. Rows without
	 * txtMemorialName are skipped.
	 */
	static ArrayList<String> names(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.txtMemorialName);
			if (name != null)
				names.add(name.getText().toString().replaceAll("\\s+", " "));
		}
		return names;
	}

	static GoogleMap map(Activity a) {
		// Reads the map from the fragment with id map through its direct getMap accessor.
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static void touch(View v) {
		// Sends only a DOWN event at (0,0), for views that react to the press itself.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void searchFindsByKeywordPagesAndOpensAMemorial() throws Exception {
		// The fix is set before seeding, so the default list is ordered around (48.85, 2.35).
		deviceAt(48.85, 2.35);
		String[] owner = newUser("Sue");
		String keyword = "Page" + System.nanoTime();
		// Sixteen memorials are created 0.01 degrees apart northward, one more than the page size
		// of 15. The first page shows Ann0 to Ann14, and loading more adds Ann15.
		for (int i = 0; i < 16; i++)
			createMemorial(owner, "Ann" + i, keyword, 48.85 + i * 0.01, 2.35, "0", "0", null, null);
		SearchMemorialActivity screen = Robolectric.setupActivity(SearchMemorialActivity.class);
		settle();
		ListView list = screen.findViewById(R.id.listMemorial);
		assertTrue(list.getAdapter().getCount() > 1);

		EditText search = screen.findViewById(R.id.etSearch);
		search.setText(keyword);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(15, names(list).size());
		assertEquals("Ann0 " + keyword, names(list).get(0));

		// Scrolling to the last row and reporting scroll state 0 (idle) makes the list fetch its
		// next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		settle();
		assertEquals(16, names(list).size());
		assertEquals("Ann15 " + keyword, names(list).get(15));
		((android.view.ViewGroup) search.getParent()).getChildAt(1).performClick();
		// After the click on the view beside the search field, the list must fall back to one page
		// of 15.
		settle();
		assertEquals(15, names(list).size());

		// Opening a result passes its memorial_id and is_join "0".
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewSelctedMemorial.class.getName(), open.getComponent().getClassName());
		assertNotNull(open.getStringExtra("memorial_id"));
		assertEquals("0", open.getStringExtra("is_join"));
	}

	@Test
	public void famousAndPersonalTabsAndAnExpiredToken() throws Exception {
		String[] owner = newUser("Tab");
		String last = "Tab" + System.nanoTime();
		// The first of the two flags marks a memorial as famous: only "Famous" may show in the
		// famous tab.
		createMemorial(owner, "Famous", last, 10, 10, "1", "0", null, null);
		createMemorial(owner, "Plain", last, 10, 10, "0", "0", null, null);
		SearchMemorialActivity screen = Robolectric.setupActivity(SearchMemorialActivity.class);
		settle();
		screen.onClickFamousClocsest(null);
		settle();
		ListView list = screen.findViewById(R.id.listMemorial);
		assertTrue(names(list).contains("Famous " + last));
		assertFalse(names(list).contains("Plain " + last));

		// Logged out, the personal tab shows the login prompt. Its neutral button opens login
		// carrying "SearchMemorialActivity" so the user comes back here.
		screen.onClickPersonal(null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_login), dialogMessage());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals("SearchMemorialActivity", login.getStringExtra("activity_to_start"));

		logIn(owner);
		Intent back = new Intent().putExtra("activity_to_start", "SearchMemorialActivity");
		// A search screen started with that extra after logging in lands on the personal list,
		// which holds both of the owner's memorials.
		SearchMemorialActivity personal = Robolectric.buildActivity(SearchMemorialActivity.class, back).setup().get();
		settle();
		ArrayList<String> mine = names((ListView) personal.findViewById(R.id.listMemorial));
		assertEquals(2, mine.size());
		assertTrue(mine.contains("Plain " + last));

		// A stale security token makes the server answer "Security Token Expired". The dialog's
		// neutral button logs the user out and opens LoginActivity.
		BaseActivity.prefs.edit().putString("sec_token", "stale").commit();
		personal.onClickPersonal(null);
		settle();
		assertEquals("Security Token Expired", dialogMessage());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), started(personal));
		assertFalse(BaseActivity.prefs.getBoolean("is_logged_in", false));
	}

	@Test
	public void advancedSearchNeedsALastNameAndFindsByNameAndDate() throws Exception {
		String[] owner = newUser("Ada");
		String last = "Adv" + System.nanoTime();
		createMemorial(owner, "Grace", last, 0, 0, "0", "0", null, null);
		// The controller is kept so the activity can be recreated later, as on rotation.
		ActivityController<AdvanceSearchMemorialActivity> opened = Robolectric.buildActivity(AdvanceSearchMemorialActivity.class).setup();
		AdvanceSearchMemorialActivity form = opened.get();
		form.onClickSearch(null);
		assertEquals("Please enter the last name.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etLastName, last);
		form.findViewById(R.id.etBirthDate).performClick();
		settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (1915, 5, 20) is June and appears as "20/06/1915".
		picker.updateDate(1915, 5, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("20/06/1915", ((EditText) form.findViewById(R.id.etBirthDate)).getText().toString());
		form.onClickSearch(null);
		Intent search = shadowOf(form).getNextStartedActivity();
		AdvanceMemorialResultActivity results = Robolectric.buildActivity(AdvanceMemorialResultActivity.class, search).setup().get();
		settle();
		assertEquals("Grace " + last, names((ListView) results.findViewById(R.id.listMemorials)).get(0));

		// Adding a first name that matches nothing yields the no-results view. Creating from there
		// passes the search fields on as form extras.
		type(form, R.id.etFirstName, "Nobody");
		form.onClickSearch(null);
		AdvanceMemorialResultActivity none = Robolectric.buildActivity(AdvanceMemorialResultActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("No List Found.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, none.findViewById(R.id.llNoMemorialFound).getVisibility());
		none.findViewById(R.id.txtCreateFromSearch).performClick();
		Intent create = shadowOf(none).getNextStartedActivity();
		assertEquals(CreateMemorialActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("Nobody", create.getStringExtra("first_name"));
		assertEquals("20/06/1915", create.getStringExtra("date_born"));

		// The death-date picker is opened and the activity is then recreated. The picker's date
		// must land in the new instance's field: (1990, 2, 1) becomes "01/03/1990".
		form.findViewById(R.id.etDeatDate).performClick();
		settle();
		AdvanceSearchMemorialActivity turned = opened.recreate().get();
		settle();
		DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
		again.updateDate(1990, 2, 1);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("01/03/1990", ((EditText) turned.findViewById(R.id.etDeatDate)).getText().toString());
	}

	/**
	 * Opens the view screen for one memorial and settles so its data is loaded.
	 */
	ViewSelctedMemorial view(String memorialId) {
		ViewSelctedMemorial screen = Robolectric.buildActivity(ViewSelctedMemorial.class,
				new Intent().putExtra("memorial_id", memorialId)).setup().get();
		settle();
		return screen;
	}

	@Test
	public void aMemorialShowsItsDetailsImagesSectionsAndButtons() throws Exception {
		String[] owner = newUser("Olga");
		String last = "View" + System.nanoTime();
		String id = createMemorial(owner, "Rose", last, 20, 20, "0", "0", file(".png"), file(".wav"));
		ViewSelctedMemorial screen = view(id);
		assertEquals("Rose " + last, ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("20/06/1915", ((TextView) screen.findViewById(R.id.txtBirth)).getText().toString());
		assertEquals("01/03/1990", ((TextView) screen.findViewById(R.id.txtDied)).getText().toString());
		// Age from 20/06/1915 to 01/03/1990: 1990 - 1915 = 75, less one because 1 March comes
		// before 20 June, giving 74.
		assertEquals("74", ((TextView) screen.findViewById(R.id.txtAge)).getText().toString());
		// settleUntil keeps settling until the profile image has loaded as a bitmap.
		settleUntil(() -> ((ImageView) screen.findViewById(R.id.imgProfilePic)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) screen.findViewById(R.id.imgProfilePic)).getDrawable() instanceof BitmapDrawable);
		assertTrue(screen.findViewById(R.id.flCover).getBackground() instanceof BitmapDrawable);
		// A logged-out visitor sees Join and not Edit.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnJoinCommunity).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btnEdit).getVisibility());

		screen.findViewById(R.id.txtFamily).performClick();
		LinearLayout family = screen.findViewById(R.id.llFamily);
		assertEquals(View.VISIBLE, family.getVisibility());
		assertEquals("Her family", ((TextView) family.getChildAt(0)).getText().toString());
		// Children of the family section: 0 is the text, 1 is the author's name, and 3 is the
		// "View Media" link.
		assertEquals("Olga Tester", ((TextView) family.getChildAt(1)).getText().toString());
		assertEquals("View Media", ((TextView) family.getChildAt(3)).getText().toString());
		screen.findViewById(R.id.txtFamily).performClick();
		assertEquals(View.GONE, family.getVisibility());

		logIn(owner);
		ViewSelctedMemorial mine = view(id);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.btnJoinCommunity).getVisibility());

		// Max asks to join. The owner fetches the first pending request's uid and sets its status
		// to "1". Max then sees Done instead of Join.
		String[] member = newUser("Max");
		Soap.apiJoinMemorial(member[2], "dev", member[3], id);
		String uid = new org.json.JSONObject(Soap.getJoinRequests(owner[2], "dev", owner[3], "0", "15"))
				.getJSONArray("success").getJSONObject(0).getString("uid");
		Soap.changeStatusofJoinReq(owner[2], "dev", owner[3], member[2], uid, "1", id);
		logIn(member);
		ViewSelctedMemorial joined = view(id);
		assertEquals(View.VISIBLE, joined.findViewById(R.id.btnDone).getVisibility());
		assertEquals(View.GONE, joined.findViewById(R.id.btnJoinCommunity).getVisibility());

		// With no active network, a screen opened with is_join "1" still shows Done, but its
		// clicks start nothing.
		shadowOf((android.net.ConnectivityManager) joined.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ViewSelctedMemorial offline = Robolectric.buildActivity(ViewSelctedMemorial.class,
				new Intent().putExtra("memorial_id", id).putExtra("is_join", "1")).setup().get();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.btnDone).getVisibility());
		offline.findViewById(R.id.btnDone).performClick();
		offline.findViewById(R.id.txtSeeNearbyMemorials).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void aPrivateMemorialHidesItsSectionsFromOthers() throws Exception {
		String[] owner = newUser("Pia");
		// The last flag "1" makes the memorial private. Its sections are hidden from visitors and
		// shown to the owner.
		String id = createMemorial(owner, "Hidden", "Private" + System.nanoTime(), 0, 0, "0", "1", null, null);
		ViewSelctedMemorial screen = view(id);
		assertEquals(View.GONE, screen.findViewById(R.id.llHeaderFamily).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.llHeaderViewCommunity).getVisibility());
		logIn(owner);
		assertEquals(View.VISIBLE, view(id).findViewById(R.id.llHeaderFamily).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mediaShowsTheImageAudioAndVideoOfAnEntry() throws Exception {
		String[] owner = newUser("Meg");
		String id = createMemorial(owner, "Media", "Media" + System.nanoTime(), 0, 0, "0", "0", file(".png"), file(".wav"));
		ViewSelctedMemorial memorial = view(id);
		memorial.findViewById(R.id.txtFamily).performClick();
		// Pressing the "View Media" child opens ViewMediaActivity.
		touch(((LinearLayout) memorial.findViewById(R.id.llFamily)).getChildAt(3));
		Intent media = shadowOf(memorial).getNextStartedActivity();
		assertEquals(ViewMediaActivity.class.getName(), media.getComponent().getClassName());
		ViewMediaActivity screen = Robolectric.buildActivity(ViewMediaActivity.class, media).setup().get();

		screen.onClickViewImageArrow(null);
		android.widget.GridView images = screen.findViewById(R.id.gvViewImageData);
		assertEquals(1, images.getAdapter().getCount());
		shadowOf(images).performItemClick(0);
		settle();
		Intent image = shadowOf(screen).getNextStartedActivity();
		assertEquals("image/*", image.getType());
		assertTrue(new java.io.File(image.getData().getPath()).length() > 0);

		screen.onClickViewAudioArrow(null);
		shadowOf((android.widget.GridView) screen.findViewById(R.id.gvViewAudioData)).performItemClick(0);
		settle();
		Intent audio = shadowOf(screen).getNextStartedActivity();
		assertEquals("audio/*", audio.getType());

		screen.onClickViewVideoArrow(null);
		shadowOf((android.widget.GridView) screen.findViewById(R.id.gvViewVideoData)).performItemClick(0);
		// The video item opens the video URL stored by createMemorial.
		assertEquals("https://www.youtube.com/watch?v=abc", shadowOf(screen).getNextStartedActivity().getDataString());

		// A copy of the media intent whose "image" extra holds the audio URL. Clicking that item
		// must leave no dialog showing and start nothing.
		ViewMediaActivity notAnImage = Robolectric.buildActivity(ViewMediaActivity.class,
				new Intent(media).putExtra("image", media.getStringExtra("audio"))).setup().get();
		notAnImage.onClickViewImageArrow(null);
		shadowOf((android.widget.GridView) notAnImage.findViewById(R.id.gvViewImageData)).performItemClick(0);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(notAnImage).getNextStartedActivity());
	}

	@Test
	public void locationsAndNearbyMemorialsOnTheMap() throws Exception {
		String[] owner = newUser("Nat");
		String last = "Near" + System.nanoTime();
		String id = createMemorial(owner, "Here", last, -33.86, 151.20, "0", "0", null, null);
		ViewSelctedMemorial screen = view(id);
		screen.onClickLocation(null);
		MemorialLocationActivity locations = Robolectric.buildActivity(MemorialLocationActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals(1, map(locations).getMarkers().size());
		// The location screen centres its camera on the memorial's latitude.
		assertEquals(-33.86, map(locations).getCameraPosition().target.latitude, 1e-9);

		// With no other memorial nearby, the nearby section shows "No Memorials found" in place of
		// opening the map.
		screen.findViewById(R.id.txtSeeNearbyMemorials).performClick();
		settle();
		TextView none = (TextView) ((LinearLayout) screen.findViewById(R.id.llSeeNearbyMemorials)).getChildAt(0);
		assertEquals("No Memorials found", none.getText().toString());

		// A second memorial about 0.01 degrees away makes the same tap open the nearby map with
		// two markers.
		String near = createMemorial(owner, "There", last, -33.87, 151.21, "0", "0", null, null);
		screen.findViewById(R.id.txtSeeNearbyMemorials).performClick();
		settle();
		Intent nearby = shadowOf(screen).getNextStartedActivity();
		SeeNearByMemorialsActivity mapScreen = Robolectric.buildActivity(SeeNearByMemorialsActivity.class, nearby).setup().get();
		GoogleMap map = map(mapScreen);
		assertEquals(2, map.getMarkers().size());
		map.getMarkers().get(1).showInfoWindow();
		// Clicking marker 1's info window must open the nearby memorial, not the one being viewed.
		mapScreen.onInfoWindowClick(map.getMarkers().get(1));
		Intent open = shadowOf(mapScreen).getNextStartedActivity();
		assertEquals(near, open.getStringExtra("memorial_id"));
	}

	@Test
	public void communityListsMembersAndShowsOneLoggedOut() throws Exception {
		String[] owner = newUser("Cora");
		String id = createMemorial(owner, "Com", "Com" + System.nanoTime(), 0, 0, "0", "0", null, null);
		// updateUser gives the owner a photo and the country "Chile" for the community profile to
		// show.
		Soap.updateUser(owner[2], "dev", owner[3], "Cora", "Tester", file(".png").getPath(), "", "", "", "Chile", "0");
		view(id).onClickViewCommunityArrow(null);
		ViewCommunityActivity community = Robolectric.buildActivity(ViewCommunityActivity.class,
				new Intent().putExtra("memorial_id", id)).setup().get();
		settle();
		ListView list = community.findViewById(R.id.listCommunityUsers);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		ViewCommunityUserActivity user = Robolectric.buildActivity(ViewCommunityUserActivity.class,
				shadowOf(community).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("Cora Tester", ((TextView) user.findViewById(R.id.txtUserName)).getText().toString());
		// newUser's element 0 is the e-mail shown on the profile.
		assertEquals(owner[0], ((TextView) user.findViewById(R.id.txtEmail)).getText().toString());
		assertEquals("Chile", ((TextView) user.findViewById(R.id.txtCountry)).getText().toString());
		settleUntil(() -> ((ImageView) user.findViewById(R.id.imgUser)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) user.findViewById(R.id.imgUser)).getDrawable() instanceof BitmapDrawable);

		// With the server down, reloading the community list shows the network error toast.
		serverDown(true);
		Robolectric.buildActivity(ViewCommunityActivity.class, new Intent().putExtra("memorial_id", id)).setup();
		settle();
		assertEquals(community.getString(R.string.err_network_), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpListsTheFaqAndShowsAnAnswer() {
		AtSpecialLocation special = Robolectric.setupActivity(AtSpecialLocation.class);
		special.onClickWhatDoesThisMean(null);
		assertEquals(HelpAndFaqActivity.class.getName(), started(special));
		HelpAndFaqActivity help = Robolectric.setupActivity(HelpAndFaqActivity.class);
		settle();
		ListView list = help.findViewById(R.id.listHelpAndFaq);
		// Three FAQ entries are listed. Item 1 opens the special-location question and its answer.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		HelpAndFaqDetailActivity detail = Robolectric.buildActivity(HelpAndFaqDetailActivity.class,
				shadowOf(help).getNextStartedActivity()).setup().get();
		assertEquals("What does a special location mean?", ((TextView) detail.findViewById(R.id.txtQuestion)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.txtAns)).getText().toString().startsWith("A place"));
	}
}
