/*
 * Shows one memorial and the actions around it. GetMemorialDetailTask fetches the memorial with
 * Soap.apiGetSingleMemorial. updateMemorialDetail parses the JSON into one SingleMemorial kept at
 * index 0 of arrSingleMemorial, then updateUI fills in the dates, age, images and action bar
 * buttons. The Family, Legacy, Hobbies and Working Life sections are built on demand by the
 * open*Data methods, which combine the parsed entries with index-aligned availability flags; the
 * close*Data methods only hide them. Joining a memorial (JoinMemorialTask), searching nearby
 * memorials (SearchMemorialTak) and opening the editor all read the parsed memorial. Handlers that
 * check isDataLoaded do nothing until a response has been parsed, and every onResume starts a
 * fresh load.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrera.memorial.interfaces.FileDownloadListener;
import com.pelrera.memorial.model.Family;
import com.pelrera.memorial.model.Hobbies;
import com.pelrera.memorial.model.Legacy;
import com.pelrera.memorial.model.Memorial;
import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.model.SingleMemorial;
import com.pelrera.memorial.model.WorkingLife;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.GPSTracker;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.GetFileTask;
import com.pelrera.memorial.utils.ImageLoader;
import com.pelrera.memorial.utils.Soap;
import com.pelrera.memorial.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the click handlers, the three AsyncTask subclasses and the parse code.
 * The UI-side callbacks of those tasks (onPreExecute, onPostExecute) run on the main thread, in
 * the order the tasks are started and finished.
 */
public class ViewSelctedMemorial extends BaseActivity {


	ImageView imgProfilePic;
	FrameLayout flCover;
	ImageView imgLocation,imgWorkingLife,imgLegacy,imgHobbies,imgFamily,imgNearbyMemorials;
	ImageView imgLineFamily,imgLineLegacy,imgLineHobbies,imgLineWorkingLife,imgLineViewCommunity;

	LinearLayout llFamily,llWorkingLife,llHobbies,llLegacy;
	LinearLayout llHeaderFamily,llHeaderLegacy,llHeaderHobbies,llHeaderWorkingLife,llHeaderViewCommunity;


	TextView txtBirth,txtDied,txtAge,txtNearbyMemorials,txtFamily,txtViewCommunity,txtWorkingLife,txtLegacy,txtHobbies;
	TextView txtInLovingMemory;
	LinearLayout llNearbyMemorials;
	Button btnContribute,btnJoinCommunity,btnEdit;

	/**
	 * Built during parsing as first_name, then a space and last_name when present; for example
	 * "Ana" and "Ruiz" give "Ana Ruiz". It is reset before every request and again at the start of
	 * parsing, so a reload never appends to the previous name.
	 */
	String title = "";
	/**
	 * Last pub_pri value seen in a response. Because it is a field, a response that omits pub_pri
	 * is judged against the previous value in the is_join visibility check.
	 */
	String pub_pri="";

	/**
	 * Device position read once in onCreate when the tracker can get a location; both stay 0.0
	 * otherwise.
	 */
	double lat;
	double lng;
	/**
	 * Comes from the launching intent. It is replaced when a nearby-memorial row is tapped, so
	 * later reloads, join requests, community and editor launches all follow that memorial.
	 */
	String memorial_id;
	GPSTracker gpsTracker;

	int startFrom=0;
	int total_limit=10;

	/**
	 * Track whether each section body is expanded. The toggle handlers flip them, the close*Data
	 * methods clear them, and onResume clears them through those methods.
	 */
	boolean isFamilyOpened = false;
	boolean isLegacyOpened = false;
	boolean isHobbiesOpened = false;
	boolean isWorkingLifeOpened = false;
	boolean isNearbyMemorialsOpened = false;

	boolean isOpeningImageFamily = false;	
	boolean isOpeningImageLegacy = false;	
	boolean isOpeningImageWorkingLife= false;	
	boolean isOpeningImageHobbies = false;	

	/**
	 * Starts from the intent's is_join extra and is overwritten by each parsed response. setTitle
	 * uses it to decide whether only the Join button is shown.
	 */
	boolean isJoined=false;

	/**
	 * Set from the loaded memorial just before JoinMemorialTask runs, so its onPostExecute can
	 * hand that memorial to the contribute screen.
	 */
	SingleMemorial memorial;
	/**
	 * Rebuilt on every editor launch. It holds the section labels, in the order Family, Legacy,
	 * Hobbies, Working Life, for which the current user's own entry carries media.
	 */
	ArrayList<String> arrTags = new ArrayList<String>();
	/**
	 * Memorials returned by the nearby search; passed whole as an extra to the list and map
	 * screens.
	 */
	ArrayList<Memorial> arrMemorials;

	/**
	 * Null until the first response is parsed, then a new list holding exactly one SingleMemorial.
	 * isDataLoaded treats null or empty as not loaded.
	 */
	ArrayList<SingleMemorial> arrSingleMemorial;

	/**
	 * Each flag list is index-aligned with its contribution list: entry i of the Family list pairs
	 * with flag i of each Family list here. A flag is appended for every entry, false when its
	 * media, video or media_image is missing or null, so the lists line up with the entries. The
	 * open*Data methods read these lists by entry position.
	 */
	ArrayList<Boolean> arrIsAudioAvailFamily = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsVideoAvailFamily = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsImageAvailFamily = new ArrayList<Boolean>();

	ArrayList<Boolean> arrIsAudioAvailLegacy = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsVideoAvailLegacy = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsImageAvailLegacy = new ArrayList<Boolean>();

	ArrayList<Boolean> arrIsAudioAvailWorkingLife = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsVideoAvailWorkingLife = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsImageAvailWorkingLife = new ArrayList<Boolean>();

	ArrayList<Boolean> arrIsAudioAvailHobbies = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsVideoAvailHobbies = new ArrayList<Boolean>();
	ArrayList<Boolean> arrIsImageAvailHobbies = new ArrayList<Boolean>();

	/**
	 * Owner id of the loaded memorial and the logged-in user id, both set in updateUI to decide
	 * whether the Edit button replaces Contribute.
	 */
	String user_id_from_memorial,user_id;
	boolean isMemorialPrivate=false;

	/**
	 * Set when the launching intent asks to edit. The first updateUI clears it, so only the first
	 * load jumps straight to the editor and later reloads show the page normally.
	 */
	boolean directly_load_edit = false;

	/**
	 * Kept as a field so the location screen and the editor receive the same list. updateUI clears
	 * and refills it from the loaded memorial on every load.
	 */
	ArrayList<MemorialLocation> arrMemorialLocations = new ArrayList<MemorialLocation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_selected_memorial);

		// Must run before setTitle and the listeners below, which all dereference the view fields
		// it assigns.
		initUI();

		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();

		memorial_id = getIntent().getStringExtra("memorial_id");

		// Only the exact string "1" counts as joined; any other value of the extra leaves isJoined
		// false.
		if(getIntent().hasExtra("is_join")){
			if(getIntent().getStringExtra("is_join").equals("1"))
				isJoined=true;
			else
				isJoined=false;
		}

		// First pass of the action bar, shown while loading with an empty title and isEdit false.
		// updateUI calls setTitle again with the real name and the owner check.
		setTitle(title,false,isJoined);

		// Both the key and the value must equal "edit_memorial" for the page to open the editor as
		// soon as the data arrives.
		if(getIntent().hasExtra("edit_memorial") && getIntent().getStringExtra("edit_memorial").equals("edit_memorial")){
			directly_load_edit = true;
		}

		// Because Android always calls onResume after onCreate, a fresh launch starts this request
		// and a second one from onResume.
		if (General.isConnectingToInternet(ViewSelctedMemorial.this))
			new GetMemorialDetailTask().execute(memorial_id);
		else
			new AlertDialog.Builder(ViewSelctedMemorial.this)
			.setTitle(R.string.err_network_title)
			.setMessage(R.string.err_network_)
			.setPositiveButton(getString(R.string.ok), null)
			.show();


		// Opening a section needs loaded data; before that a tap leaves the flag false and the
		// arrow unchanged. Closing needs no data, because closeFamilyData only hides the
		// container. The three listeners below follow the same pattern for their sections.
		txtFamily.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isFamilyOpened){
					if(isDataLoaded()){
						openFamilyData();
						isFamilyOpened = true;
						imgFamily.setImageResource(R.drawable.arrow_down);
					}
				}
				else{
					closeFamilyData();
				}
			}
		});

		txtLegacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isLegacyOpened){
					if(isDataLoaded()){
						openLegacyData();
						isLegacyOpened = true;
						imgLegacy.setImageResource(R.drawable.arrow_down);
					}
				}
				else{
					closeLegacyData();
				}
			}
		});

		txtHobbies.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isHobbiesOpened){
					if(isDataLoaded()){
						openHobbiesData();
						isHobbiesOpened = true;
						imgHobbies.setImageResource(R.drawable.arrow_down);
					}
				}
				else{
					closeHobbiesData();
				}
			}
		});

		txtWorkingLife.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isWorkingLifeOpened){
					if(isDataLoaded()){
						openWorkingLifeData();
						isWorkingLifeOpened = true;
						imgWorkingLife.setImageResource(R.drawable.arrow_down);
					}
				}
				else{
					closeWorkingLifeData();
				}
			}
		});

		txtNearbyMemorials.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens before the detail has loaded. A memorial whose location string
				// is empty or missing gets a toast instead of the nearby search.
				if(!isDataLoaded())
					return;
				// Checks the free-text location string here. openNearbyMemorialsData then
				// separately requires a non-empty locations list with non-zero coordinates.
				if(arrSingleMemorial.get(0).getLocation() == null || arrSingleMemorial.get(0).getLocation().equals(""))
					General.showToast(ViewSelctedMemorial.this, getString(R.string.msg_no_location_see_near_by));
				else
					openNearbyMemorialsData();
			}
		});

		txtViewCommunity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs no loaded data; the memorial id from the intent is enough.
				Intent i = new Intent(ViewSelctedMemorial.this, ViewCommunityActivity.class);
				i.putExtra("memorial_id", memorial_id);
				startActivity(i);
			}
		});

		// The tracker is stopped in onStop. When it reports no location, the settings prompt is
		// shown and lat/lng keep their defaults.
		gpsTracker=new GPSTracker(this);

		if(gpsTracker.canGetLocation()){
			lat=gpsTracker.getLatitude();
			lng=gpsTracker.getLongitude();				
		}
		else
			gpsTracker.showSettingsAlert();
	}

	public void initUI(){
		imgProfilePic 	= (ImageView)findViewById(R.id.imgProfilePic);		
		flCover			= (FrameLayout)findViewById(R.id.flCover);

		txtBirth		= (TextView)findViewById(R.id.txtBirth);
		txtDied			= (TextView)findViewById(R.id.txtDied);
		txtAge			= (TextView)findViewById(R.id.txtAge);
		txtFamily		= (TextView)findViewById(R.id.txtFamily);
		txtHobbies		= (TextView)findViewById(R.id.txtHobbiesAndPastimes);
		txtLegacy		= (TextView)findViewById(R.id.txtLegacy);
		txtWorkingLife	= (TextView)findViewById(R.id.txtWorkingLife);
		txtNearbyMemorials = (TextView)findViewById(R.id.txtSeeNearbyMemorials);
		txtViewCommunity= (TextView)findViewById(R.id.txtViewCommunity);
		txtInLovingMemory = (TextView)findViewById(R.id.txtInLovingMemoryOf);
		llFamily		= (LinearLayout)findViewById(R.id.llFamily);
		llHobbies		= (LinearLayout)findViewById(R.id.llHobies);
		llWorkingLife	= (LinearLayout)findViewById(R.id.llWorkingLife);
		llLegacy		= (LinearLayout)findViewById(R.id.llLegacy);
		llNearbyMemorials = (LinearLayout)findViewById(R.id.llSeeNearbyMemorials);

		llHeaderFamily		= (LinearLayout)findViewById(R.id.llHeaderFamily);
		llHeaderHobbies		= (LinearLayout)findViewById(R.id.llHeaderHobbies);
		llHeaderWorkingLife	= (LinearLayout)findViewById(R.id.llHeaderWorkingLife);
		llHeaderLegacy		= (LinearLayout)findViewById(R.id.llHeaderLegacy);
		llHeaderViewCommunity	= (LinearLayout)findViewById(R.id.llHeaderViewCommunity);

		imgFamily 		= (ImageView)findViewById(R.id.imgFamily);
		imgHobbies		= (ImageView)findViewById(R.id.imgHobbies);
		imgWorkingLife 	= (ImageView)findViewById(R.id.imgWorkingLife);
		imgLegacy		= (ImageView)findViewById(R.id.imgLegacy);
		imgNearbyMemorials	= (ImageView)findViewById(R.id.imgNearbyMemorials);

		imgLineFamily	= (ImageView)findViewById(R.id.imgLineFamily);
		imgLineHobbies	= (ImageView)findViewById(R.id.imgLineHobbies);
		imgLineWorkingLife	= (ImageView)findViewById(R.id.imgLineWorkingLife);
		imgLineLegacy	= (ImageView)findViewById(R.id.imgLineLegacy);
		imgLineViewCommunity	= (ImageView)findViewById(R.id.imgLineViewCommunity);

		imgLocation		= (ImageView)findViewById(R.id.imgLocation);
	}

	@Override
	protected void onStop() {
		super.onStop();
		gpsTracker.stopUsingGPS();
	}

	/**
	 * Inflates a fresh custom action bar view on each call and rebinds all three buttons and their
	 * listeners. Button choice: when not joined, only Join is shown. When joined and isEdit is
	 * true (the viewer owns the memorial), only Edit is shown. When joined and isEdit is false,
	 * only Contribute is shown.
	 */
	public void setTitle(CharSequence t,boolean isEdit,boolean isJoined) {
		super.setTitle(t);

		// Showing only the custom view hides the default title, which is why the title text is set
		// on txtTitle at the end instead.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_actionbar_view_memorial);

		final TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setSelected(true);

		btnContribute = (Button)findViewById(R.id.btnDone);
		btnContribute.setText(getString(R.string.btn_contribute));
		btnContribute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing happens when the current user created the memorial, or before the
				// memorial has loaded.
				if(!isDataLoaded())
					return;
				String user_id = prefs.getString("user_id", "");
				final SingleMemorial memorial = arrSingleMemorial.get(0);

				// For a non-owner, a logged-in viewer goes to the contribute screen with the whole
				// memorial. A logged-out viewer gets a dialog that leads to login.
				if(!memorial.getUser_id().equals(user_id)){
					if(prefs.getBoolean("is_logged_in",false)) {
						Intent i = new Intent(ViewSelctedMemorial.this, ContributeMemorialActivity.class);
						i.putExtra("memorial",memorial);
						startActivity(i);
					}
					else {
						new AlertDialog.Builder(ViewSelctedMemorial.this)
						.setMessage(getString(R.string.msg_login))
						.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(ViewSelctedMemorial.this, LoginActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// These extras tell the login screen which activity and memorial
								// to return to after signing in.
								i.putExtra("activity_to_start","ViewSelctedMemorial");
								i.putExtra("memorial_id",memorial_id);
								startActivity(i);							
							}
						})
						.show();
					}
				}
			}
		});

		btnEdit = (Button)findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The editor needs a logged-in user; otherwise only a toast is shown.
				if(prefs.getBoolean("is_logged_in", false)){

					SingleMemorial singleMemorial = arrSingleMemorial.get(0);
					arrTags.clear();	

					prefs = PreferenceManager.getDefaultSharedPreferences(ViewSelctedMemorial.this);
					// This lookup defaults to "0" when no user id is stored, while the rest of the
					// class defaults to "".
					String user_id = prefs.getString("user_id", "0");

					// Each of the four loops leaves its index at the first entry written by the
					// current user, or at the list size when there is none. For example, with
					// three family entries and the user's entry second, f ends as 1; with no
					// match, f ends as 3.
					ArrayList<Family> arrFamilyData = singleMemorial.getArrFamily(); 
					int f=0;
					for (f = 0; f < arrFamilyData.size(); f++) {
						final Family family = arrFamilyData.get(f);
						if(family.getUser_id().equals(user_id))
							break;
					}

					ArrayList<Legacy> arrLegacyData = singleMemorial.getArrLegacy(); 
					int l=0;
					for (l = 0; l < arrLegacyData.size(); l++) {
						final Legacy legacy = arrLegacyData.get(l);
						if(legacy.getUser_id().equals(user_id))
							break;
					}

					ArrayList<WorkingLife> arrWorkingLifeData = singleMemorial.getArrWorkingLife(); 
					int w=0;
					for (w = 0; w < arrWorkingLifeData.size(); w++) {
						final WorkingLife workingLife = arrWorkingLifeData.get(w);
						if(workingLife.getUser_id().equals(user_id))
							break;
					}

					ArrayList<Hobbies> arrHobbiesData = singleMemorial.getArrHobbies(); 
					int h=0;
					for (h = 0; h < arrHobbiesData.size(); h++) {
						final Hobbies hobbies = arrHobbiesData.get(h);
						if(hobbies.getUser_id().equals(user_id))
							break;
					}

					// Only look at the current user's own entry, if one was found
					if(f < singleMemorial.getArrFamily().size())
					{
						// A section is tagged when the user's entry has at least one non-null,
						// non-empty image, audio (media) or video value. Text alone does not add a
						// tag.
						if((singleMemorial.getArrFamily().get(f).getMedia_image()!=null && !singleMemorial.getArrFamily().get(f).getMedia_image().equals("")) || 
								(singleMemorial.getArrFamily().get(f).getMedia()!=null && !singleMemorial.getArrFamily().get(f).getMedia().equals("")) || 
								(singleMemorial.getArrFamily().get(f).getVideo()!=null && !singleMemorial.getArrFamily().get(f).getVideo().equals("")))
							arrTags.add(getString(R.string.chk_family));
					}

					if(l < singleMemorial.getArrLegacy().size())
					{
						if((singleMemorial.getArrLegacy().get(l).getMedia_image()!=null && !singleMemorial.getArrLegacy().get(l).getMedia_image().equals("")) || 
								(singleMemorial.getArrLegacy().get(l).getMedia()!=null && !singleMemorial.getArrLegacy().get(l).getMedia().equals("")) || 
								(singleMemorial.getArrLegacy().get(l).getVideo()!=null && !singleMemorial.getArrLegacy().get(l).getVideo().equals("")))
							arrTags.add(getString(R.string.chk_legacy));
					}

					if(h < singleMemorial.getArrHobbies().size())
					{
						if((singleMemorial.getArrHobbies().get(h).getMedia_image()!=null && !singleMemorial.getArrHobbies().get(h).getMedia_image().equals("")) || 
								(singleMemorial.getArrHobbies().get(h).getMedia()!=null && !singleMemorial.getArrHobbies().get(h).getMedia().equals("")) || 
								(singleMemorial.getArrHobbies().get(h).getVideo()!=null && !singleMemorial.getArrHobbies().get(h).getVideo().equals("")))
							arrTags.add(getString(R.string.chk_hobbies_and_pasttimes));
					}

					if(w < singleMemorial.getArrWorkingLife().size())
					{
						if((singleMemorial.getArrWorkingLife().get(w).getMedia_image()!=null && !singleMemorial.getArrWorkingLife().get(w).getMedia_image().equals("")) || 
								(singleMemorial.getArrWorkingLife().get(w).getMedia()!=null && !singleMemorial.getArrWorkingLife().get(w).getMedia().equals("")) || 
								(singleMemorial.getArrWorkingLife().get(w).getVideo()!=null && !singleMemorial.getArrWorkingLife().get(w).getVideo().equals(""))) 
							arrTags.add(getString(R.string.chk_working_life));
					}

					// The four positions may equal their list sizes when the user has no entry in
					// that section, so the editor receives an index one past the end for those
					// sections.
					Intent i = new Intent(ViewSelctedMemorial.this, EditMemorialFromViewMemorial.class);
					i.putExtra("memorial_id", memorial_id);
					i.putExtra("profile_path", "http://memorial.example/memorial_api/developer/uploads/memorial_image/"+singleMemorial.getImage());
					i.putExtra("cover_path", "http://memorial.example/memorial_api/developer/uploads/memorial_image/"+singleMemorial.getCover_image());

					i.putExtra("birth_date",singleMemorial.getBirth_date());
					i.putExtra("death_date",singleMemorial.getDeath_date());
					i.putExtra("pub_pri", singleMemorial.getPub_pri());

					i.putExtra("singleMemorial",singleMemorial);

					// memorial_position carries the Family index under that name, next to the
					// other three section indices.
					i.putExtra("memorial_position", f);
					i.putExtra("working_life", w);
					i.putExtra("legacy", l);
					i.putExtra("hobbies", h);

					i.putExtra("memorial_location",arrMemorialLocations);

					i.putExtra("qr_code", singleMemorial.getQr_code());

					String tag="";
					String video_url="";
					String audio_url="";
					String image_url="";


					// tag is fixed to the first label and never changes inside the loop, so every
					// pass takes the same branch. The URLs therefore come from the first tagged
					// section. For example, with tags [Legacy, Hobbies], the user's Legacy entry
					// supplies all three URLs.
					if(arrTags.size()>0)
						tag = arrTags.get(0);

					for (int j = 0; j < arrTags.size(); j++) {

						if(tag.equals(getString(R.string.chk_family))){
							image_url = singleMemorial.getArrFamily().get(f).getMedia_image();
							video_url = singleMemorial.getArrFamily().get(f).getVideo();
							audio_url = singleMemorial.getArrFamily().get(f).getMedia();
						}
						else if(tag.equals(getString(R.string.chk_legacy))){
							image_url = singleMemorial.getArrLegacy().get(l).getMedia_image();
							video_url = singleMemorial.getArrLegacy().get(l).getVideo();
							audio_url = singleMemorial.getArrLegacy().get(l).getMedia();
						}
						else  	if(tag.equals(getString(R.string.chk_working_life))){
							image_url = singleMemorial.getArrWorkingLife().get(w).getMedia_image();
							video_url = singleMemorial.getArrWorkingLife().get(w).getVideo();
							audio_url = singleMemorial.getArrWorkingLife().get(w).getMedia();
						}
						else  	if(tag.equals(getString(R.string.chk_hobbies_and_pasttimes))){
							image_url = singleMemorial.getArrHobbies().get(h).getMedia_image();
							video_url = singleMemorial.getArrHobbies().get(h).getVideo();
							audio_url = singleMemorial.getArrHobbies().get(h).getMedia();
						}
					}

					// With no tags, the three URLs stay as empty strings.
					i.putExtra("video_url", video_url);
					i.putExtra("audio_path",audio_url);
					i.putExtra("image_path", image_url);		

					i.putExtra("tags", arrTags);


					startActivity(i);

				}
				else {
					General.showToast(ViewSelctedMemorial.this, getString(R.string.msg_login));
				}
			}
		});


		btnJoinCommunity = (Button)findViewById(R.id.btnJoinCommunity);
		btnJoinCommunity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(prefs.getBoolean("is_logged_in", false)){

					// Both answers send the same join request. "No" passes true, so the screen
					// finishes on success. "Yes" passes false, so the contribute screen opens
					// instead.
					new AlertDialog.Builder(ViewSelctedMemorial.this)
					.setTitle("Join Community")
					.setMessage("Your request to join the community will be sent to the memorial owner.\n\nWould you like to contribute to the memorial now?" )
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						// memorial is assigned before the task starts because
						// JoinMemorialTask.onPostExecute forwards this field.
						public void onClick(DialogInterface dialog, int id) {					
							memorial = arrSingleMemorial.get(0);
							if(prefs.getBoolean("is_logged_in", false))
								new JoinMemorialTask().execute(true);
						}
					})
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {						
							memorial = arrSingleMemorial.get(0);
							if(prefs.getBoolean("is_logged_in", false))
								new JoinMemorialTask().execute(false);
						}
					}).show();

				}
				else {
					// Same login redirect as the Contribute button, including the extras that
					// bring the user back to this memorial.
					new AlertDialog.Builder(ViewSelctedMemorial.this)
					.setMessage(getString(R.string.msg_login))
					.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(ViewSelctedMemorial.this, LoginActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.putExtra("activity_to_start","ViewSelctedMemorial");
							i.putExtra("memorial_id",memorial_id);
							startActivity(i);							
						}
					})
					.show();
				}

			}
		});

		// isJoined is checked first, so an owner who has not joined still sees only the Join
		// button.
		if(!isJoined){
			btnEdit.setVisibility(View.GONE);
			btnContribute.setVisibility(View.GONE);
			btnJoinCommunity.setVisibility(View.VISIBLE);
		}
		else if(isEdit){
			btnContribute.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			btnJoinCommunity.setVisibility(View.GONE);
		}
		else{
			btnEdit.setVisibility(View.GONE);
			btnContribute.setVisibility(View.VISIBLE);
			btnJoinCommunity.setVisibility(View.GONE);
		}

		// The drawer icon in the custom action bar calls onClickDrawer.
		final ImageView imgBack = (ImageView)findViewById(R.id.imgDrawer);
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onClickDrawer();
			}
		});

		// The title is written last, into the TextView of the newly inflated custom view.
		txtTitle.setText(t);

	}

	/**
	 * Local file paths reported by the two GetFileTask callbacks in updateUI.
	 */
	String profilePath,CoverPath;
	/**
	 * Called from GetMemorialDetailTask.onPostExecute with the raw response. It repeats the
	 * security-token check itself, then builds a new SingleMemorial field by field. JSON null or
	 * absent keys are skipped, so their setters are never called.
	 */
	public void updateMemorialDetail(String res){

		ErrorMgmt errorMgmt = new ErrorMgmt(ViewSelctedMemorial.this);
		boolean error = errorMgmt.isSecTokenExpired(res);

		try {

			// When the request threw before any response arrived, res is still the "" literal set
			// in onPreExecute, the same interned instance as this literal, so parsing is skipped
			// and the previous memorial stays shown.
			if(res != "" && !error){

				title = "";
				// Only the first object of the top-level array is read; a JSONException anywhere
				// below lands in the catch at the end.
				JSONArray arrJSON = new JSONArray(res);
				JSONObject objJSON = arrJSON.getJSONObject(0);

				// From here until the add at the end, the list is empty. If parsing fails in
				// between, isDataLoaded returns false until the next successful load.
				arrSingleMemorial = new ArrayList<SingleMemorial>();
				arrSingleMemorial.clear();
				SingleMemorial singleMemorial = new SingleMemorial();

				if(!objJSON.isNull("memorial_id"))
					singleMemorial.setMemorial_id(objJSON.getString("memorial_id"));
				if(!objJSON.isNull("user_id"))
					singleMemorial.setUser_id(objJSON.getString("user_id"));
				// The title is built only from first and last names; the middle name is stored but
				// left out of it.
				if(!objJSON.isNull("first_name")){
					singleMemorial.setFirst_name(objJSON.getString("first_name"));
					title += objJSON.getString("first_name");
				}
				if(!objJSON.isNull("middle_name"))
					singleMemorial.setMiddle_name(objJSON.getString("middle_name"));
				if(!objJSON.isNull("last_name")){
					singleMemorial.setLast_name(objJSON.getString("last_name"));
					title += " " + objJSON.getString("last_name");
				}
				if(!objJSON.isNull("birth_date"))
					singleMemorial.setBirth_date(objJSON.getString("birth_date"));
				if(!objJSON.isNull("death_date"))
					singleMemorial.setDeath_date(objJSON.getString("death_date"));
				if(!objJSON.isNull("image"))
					singleMemorial.setImage(objJSON.getString("image"));
				if(!objJSON.isNull("cover_image"))
					singleMemorial.setCover_image(objJSON.getString("cover_image"));
				if(!objJSON.isNull("title"))
					singleMemorial.setTitle(objJSON.getString("title"));
				if(!objJSON.isNull("location"))
					singleMemorial.setLocation(objJSON.getString("location"));
				if(!objJSON.isNull("latitude"))
					singleMemorial.setLatitude(objJSON.getString("latitude"));
				if(!objJSON.isNull("longitude"))
					singleMemorial.setLongitude(objJSON.getString("longitude"));
				if(!objJSON.isNull("media_file"))
					singleMemorial.setMedia_file(objJSON.getString("media_file"));
				if(!objJSON.isNull("relationship"))
					singleMemorial.setRelationship(objJSON.getString("relationship"));
				if(!objJSON.isNull("is_person_famous"))
					singleMemorial.setIs_person_famous(objJSON.getString("is_person_famous"));
				if(!objJSON.isNull("qr_code"))
					singleMemorial.setQr_code(objJSON.getString("qr_code"));
				
				// Must be parsed before is_join, because the visibility check below compares
				// pub_pri.
				if(!objJSON.isNull("pub_pri")){
					pub_pri = objJSON.getString("pub_pri");
					singleMemorial.setPub_pri(pub_pri);
				}
				// Header and section visibility changes only when the response carries is_join;
				// otherwise the previous visibility stays.
				if(!objJSON.isNull("is_join")){
					String isJoined = objJSON.getString("is_join");

					if(isJoined.equals("1"))
						this.isJoined = true;
					else
						this.isJoined = false;

					singleMemorial.setIs_join(isJoined);

					// A public memorial (pub_pri "0") or a joined viewer sees all section headers
					// and divider lines. Anyone else has the headers, lines and section bodies
					// hidden.
					if(pub_pri.equals("0") || isJoined.equals("1")){
						llHeaderLegacy.setVisibility(View.VISIBLE);
						llHeaderFamily.setVisibility(View.VISIBLE);
						llHeaderHobbies.setVisibility(View.VISIBLE);
						llHeaderWorkingLife.setVisibility(View.VISIBLE);
						llHeaderViewCommunity.setVisibility(View.VISIBLE);

						imgLineLegacy.setVisibility(View.VISIBLE);
						imgLineHobbies.setVisibility(View.VISIBLE);
						imgLineFamily.setVisibility(View.VISIBLE);
						imgLineWorkingLife.setVisibility(View.VISIBLE);
						imgLineViewCommunity.setVisibility(View.VISIBLE);
					}				
					else{
						// This branch also hides the section bodies, so an expanded section
						// disappears even though its open flag keeps its value.
						llHeaderLegacy.setVisibility(View.GONE);
						llHeaderFamily.setVisibility(View.GONE);
						llHeaderHobbies.setVisibility(View.GONE);
						llHeaderWorkingLife.setVisibility(View.GONE);
						llHeaderViewCommunity.setVisibility(View.GONE);

						imgLineLegacy.setVisibility(View.GONE);
						imgLineHobbies.setVisibility(View.GONE);
						imgLineFamily.setVisibility(View.GONE);
						imgLineWorkingLife.setVisibility(View.GONE);
						imgLineViewCommunity.setVisibility(View.GONE);

						//Family,Legacy,Working LIfe, Hobbies not visible

						llFamily.setVisibility(View.GONE);
						llHobbies.setVisibility(View.GONE);
						llLegacy.setVisibility(View.GONE);
						llWorkingLife.setVisibility(View.GONE);
					}			

				}

				// Each location's latitude and longitude arrive as strings and are parsed to
				// double. A non-numeric string throws NumberFormatException, which is not a
				// JSONException, so it leaves this method uncaught.
				if(!objJSON.isNull("memorial_locations")){
					JSONArray arrLocJSON = objJSON.getJSONArray("memorial_locations");
					ArrayList<MemorialLocation> arrMemorialLocations = new ArrayList<MemorialLocation>();
					for(int i = 0; i < arrLocJSON.length(); i++){
						JSONObject c = arrLocJSON.getJSONObject(i);
						MemorialLocation memorialLocation = new MemorialLocation();

						if(!c.isNull("loc_id"))
							memorialLocation.loc_id = c.getString("loc_id");

						if(!c.isNull("user_id"))
							memorialLocation.user_id = c.getString("user_id");

						if(!c.isNull("memorial_id"))
							memorialLocation.memorial_id = c.getString("memorial_id");

						if(!c.isNull("location"))
							memorialLocation.address = c.getString("location");

						if(!c.isNull("latitude"))
							memorialLocation.lat = Double.parseDouble(c.getString("latitude"));

						if(!c.isNull("longitude"))
							memorialLocation.lng = Double.parseDouble(c.getString("longitude"));

						arrMemorialLocations.add(memorialLocation);
					}
					singleMemorial.setArrMemorialLocations(arrMemorialLocations);
				}

				// Entries are parsed in the order family, hobbies, legacy, working_life. For every
				// entry, one audio, one video and one image flag are appended to that section's
				// lists. For example, family entries [text only, text with video] give video flags
				// [false, true] and audio flags [false, false].
				if(!objJSON.isNull("contribution_text")){
					JSONObject objContr = objJSON.getJSONObject("contribution_text");

					if(!objContr.isNull("family")){
						JSONArray arrJSONFamily = objContr.getJSONArray("family");
						ArrayList<Family> arrFamily = new ArrayList<Family>();
						for(int i=0;i<arrJSONFamily.length();i++){
							Family family = new Family();
							JSONObject c = arrJSONFamily.getJSONObject(i);

							if(!c.isNull("media_id"))
								family.setMedia_id(c.getString("media_id"));
							if(!c.isNull("memorial_id"))
								family.setMemorial_id(c.getString("memorial_id"));
							if(!c.isNull("user_id"))
								family.setUser_id(c.getString("user_id"));
							if(!c.isNull("contribution_text"))
								family.setContribution_text(c.getString("contribution_text"));
							// The flag lists are cleared only in
							// GetMemorialDetailTask.onPreExecute. Parsing a response that did not
							// come through that task would append after old flags and break the
							// index pairing the open*Data methods rely on.
							if(!c.isNull("media")){
								family.setMedia(c.getString("media"));
								if(c.getString("media") != null && !c.getString("media").equals(""))
									arrIsAudioAvailFamily.add(true);
								else
									arrIsAudioAvailFamily.add(false);
							}
							else
								arrIsAudioAvailFamily.add(false);
							if(!c.isNull("video")){
								family.setVideo(c.getString("video"));
								if(c.getString("video") != null && !c.getString("video").equals(""))
									arrIsVideoAvailFamily.add(true);
								else
									arrIsVideoAvailFamily.add(false);									
							}
							else
								arrIsVideoAvailFamily.add(false);
							if(!c.isNull("media_image")){
								family.setMedia_image(c.getString("media_image"));
								if(c.getString("media_image") != null && !c.getString("media_image").equals(""))
									arrIsImageAvailFamily.add(true);
								else
									arrIsImageAvailFamily.add(false);									
							}
							else
								arrIsImageAvailFamily.add(false);
							if(!c.isNull("tag"))
								family.setTag(c.getString("tag"));
							if(!c.isNull("status"))
								family.setStatus(c.getString("status"));
							if(!c.isNull("is_contribut"))
								family.setIs_contribut(c.getString("is_contribut"));
							if(!c.isNull("date"))
								family.setDate(c.getString("date"));
							if(!c.isNull("contribution_name"))
								family.setContribution_name(c.getString("contribution_name"));
							arrFamily.add(family);
						}
						singleMemorial.setArrFamily(arrFamily);
					}
					// Same per-entry pattern as family, filling the Hobbies flag lists.
					if(!objContr.isNull("hobbies")){
						JSONArray arrJSONHobbies = objContr.getJSONArray("hobbies");
						ArrayList<Hobbies> arrHobbies = new ArrayList<Hobbies>();
						for(int i=0;i<arrJSONHobbies.length();i++){
							Hobbies hobbies = new Hobbies();
							JSONObject c = arrJSONHobbies.getJSONObject(i);

							if(!c.isNull("media_id"))
								hobbies.setMedia_id(c.getString("media_id"));
							if(!c.isNull("memorial_id"))
								hobbies.setMemorial_id(c.getString("memorial_id"));
							if(!c.isNull("user_id"))
								hobbies.setUser_id(c.getString("user_id"));
							if(!c.isNull("contribution_text"))
								hobbies.setContribution_text(c.getString("contribution_text"));
							if(!c.isNull("media")){
								hobbies.setMedia(c.getString("media"));
								if(c.getString("media") != null && !c.getString("media").equals(""))
									arrIsAudioAvailHobbies.add(true);
								else
									arrIsAudioAvailHobbies.add(false);
							}
							else
								arrIsAudioAvailHobbies.add(false);
							if(!c.isNull("video")){
								hobbies.setVideo(c.getString("video"));
								if(c.getString("video") != null && !c.getString("video").equals(""))
									arrIsVideoAvailHobbies.add(true);
								else
									arrIsVideoAvailHobbies.add(false);									
							}
							else
								arrIsVideoAvailHobbies.add(false);
							if(!c.isNull("media_image")){
								hobbies.setMedia_image(c.getString("media_image"));
								if(c.getString("media_image") != null && !c.getString("media_image").equals(""))
									arrIsImageAvailHobbies.add(true);
								else
									arrIsImageAvailHobbies.add(false);									
							}
							else
								arrIsImageAvailHobbies.add(false);
							if(!c.isNull("tag"))
								hobbies.setTag(c.getString("tag"));
							if(!c.isNull("status"))
								hobbies.setStatus(c.getString("status"));
							if(!c.isNull("is_contribut"))
								hobbies.setIs_contribut(c.getString("is_contribut"));
							if(!c.isNull("date"))
								hobbies.setDate(c.getString("date"));
							if(!c.isNull("contribution_name"))
								hobbies.setContribution_name(c.getString("contribution_name"));

							arrHobbies.add(hobbies);
						}
						singleMemorial.setArrHobbies(arrHobbies);
					}
					if(!objContr.isNull("legacy")){
						JSONArray arrJSONLegacy = objContr.getJSONArray("legacy");
						ArrayList<Legacy> arrLegacy = new ArrayList<Legacy>();
						for(int i=0;i<arrJSONLegacy.length();i++){
							Legacy legacy = new Legacy();
							JSONObject c = arrJSONLegacy.getJSONObject(i);

							if(!c.isNull("media_id"))
								legacy.setMedia_id(c.getString("media_id"));
							if(!c.isNull("memorial_id"))
								legacy.setMemorial_id(c.getString("memorial_id"));
							if(!c.isNull("user_id"))
								legacy.setUser_id(c.getString("user_id"));
							if(!c.isNull("contribution_text"))
								legacy.setContribution_text(c.getString("contribution_text"));
							if(!c.isNull("media")){
								legacy.setMedia(c.getString("media"));
								if(c.getString("media") != null && !c.getString("media").equals(""))
									arrIsAudioAvailLegacy.add(true);
								else
									arrIsAudioAvailLegacy.add(false);
							}
							else
								arrIsAudioAvailLegacy.add(false);
							if(!c.isNull("video")){
								legacy.setVideo(c.getString("video"));
								if(c.getString("video") != null && !c.getString("video").equals(""))
									arrIsVideoAvailLegacy.add(true);
								else
									arrIsVideoAvailLegacy.add(false);									
							}
							else
								arrIsVideoAvailLegacy.add(false);
							if(!c.isNull("media_image")){
								legacy.setMedia_image(c.getString("media_image"));
								if(c.getString("media_image") != null && !c.getString("media_image").equals(""))
									arrIsImageAvailLegacy.add(true);
								else
									arrIsImageAvailLegacy.add(false);									
							}
							else
								arrIsImageAvailLegacy.add(false);
							if(!c.isNull("tag"))
								legacy.setTag(c.getString("tag"));
							if(!c.isNull("status"))
								legacy.setStatus(c.getString("status"));
							if(!c.isNull("is_contribut"))
								legacy.setIs_contribut(c.getString("is_contribut"));
							if(!c.isNull("date"))
								legacy.setDate(c.getString("date"));
							if(!c.isNull("contribution_name"))
								legacy.setContribution_name(c.getString("contribution_name"));
							arrLegacy.add(legacy);
						}
						singleMemorial.setArrLegacy(arrLegacy);
					}
					if(!objContr.isNull("working_life")){
						JSONArray arrJSONWorkingLife = objContr.getJSONArray("working_life");
						ArrayList<WorkingLife> arrWorkingLife = new ArrayList<WorkingLife>();
						for(int i=0;i<arrJSONWorkingLife.length();i++){
							WorkingLife workingLife = new WorkingLife();
							JSONObject c = arrJSONWorkingLife.getJSONObject(i);

							if(!c.isNull("media_id"))
								workingLife.setMedia_id(c.getString("media_id"));
							if(!c.isNull("memorial_id"))
								workingLife.setMemorial_id(c.getString("memorial_id"));
							if(!c.isNull("user_id"))
								workingLife.setUser_id(c.getString("user_id"));
							if(!c.isNull("contribution_text"))
								workingLife.setContribution_text(c.getString("contribution_text"));
							if(!c.isNull("media")){
								workingLife.setMedia(c.getString("media"));
								if(c.getString("media") != null && !c.getString("media").equals(""))
									arrIsAudioAvailWorkingLife.add(true);
								else
									arrIsAudioAvailWorkingLife.add(false);
							}
							else
								arrIsAudioAvailWorkingLife.add(false);
							if(!c.isNull("video")){
								workingLife.setVideo(c.getString("video"));
								if(c.getString("video") != null && !c.getString("video").equals(""))
									arrIsVideoAvailWorkingLife.add(true);
								else
									arrIsVideoAvailWorkingLife.add(false);									
							}
							else
								arrIsVideoAvailWorkingLife.add(false);
							if(!c.isNull("media_image")){
								workingLife.setMedia_image(c.getString("media_image"));
								if(c.getString("media_image") != null && !c.getString("media_image").equals(""))
									arrIsImageAvailWorkingLife.add(true);
								else
									arrIsImageAvailWorkingLife.add(false);									
							}
							else
								arrIsImageAvailWorkingLife.add(false);
							if(!c.isNull("tag"))
								workingLife.setTag(c.getString("tag"));
							if(!c.isNull("status"))
								workingLife.setStatus(c.getString("status"));
							if(!c.isNull("is_contribut"))
								workingLife.setIs_contribut(c.getString("is_contribut"));
							if(!c.isNull("date"))
								workingLife.setDate(c.getString("date"));
							if(!c.isNull("contribution_name"))
								workingLife.setContribution_name(c.getString("contribution_name"));

							arrWorkingLife.add(workingLife);
						}
						singleMemorial.setArrWorkingLife(arrWorkingLife);
					}

				}

				// Only added once every field and section has parsed, so isDataLoaded becomes true
				// only for a complete memorial.
				arrSingleMemorial.add(singleMemorial);

				updateUI();

			}
		} catch (JSONException e1) {
			// On a JSON error the screen keeps its old views, and arrSingleMemorial may be an
			// empty new list.
			e1.printStackTrace();
		}		
	}

	private void updateUI(){

		SingleMemorial singleMemorial = arrSingleMemorial.get(0);

		// The location icon is shown only when at least one location was parsed.
		if(singleMemorial.getArrMemorialLocations()!=null && singleMemorial.getArrMemorialLocations().size()>0){
			imgLocation.setVisibility(View.VISIBLE);				
		}
		else{
			imgLocation.setVisibility(View.GONE);
		}

		// Refilled in place rather than replaced, so the field keeps one list across reloads.
		arrMemorialLocations.clear();
		arrMemorialLocations.addAll(singleMemorial.getArrMemorialLocations());

		user_id_from_memorial = singleMemorial.getUser_id();
		user_id = prefs.getString("user_id", "");

		// The owner sees Edit in place of Contribute, provided isJoined is true.
		if(user_id.equals(user_id_from_memorial)){
			setTitle(title,true,isJoined);   
		}
		else{
			setTitle(title,false,isJoined);  
		}

		txtBirth.setText(Utils.getDateInValidFormat(singleMemorial.getBirth_date()));
		txtDied.setText(Utils.getDateInValidFormat(singleMemorial.getDeath_date()));

		//Calculating age

		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		try {
			// Both dates must match yyyy-MM-dd. A ParseException leaves txtAge showing its
			// previous text.
			Date birthDate  = sdf.parse(singleMemorial.getBirth_date());
			Date deathDate  = sdf.parse(singleMemorial.getDeath_date());

			String age = calculateAge(birthDate, deathDate);

			txtAge.setText(age);


		} catch (ParseException e1) {
			e1.printStackTrace();
		}


		// The stored file name is appended to a fixed upload path. A null name becomes the text
		// "null" through string concatenation.
		String profileImageUrl = "http://memorial.example/memorial_api/developer/uploads/memorial_image/"+singleMemorial.getImage();
		String coverImageUrl = "http://memorial.example/memorial_api/developer/uploads/memorial_image/"+singleMemorial.getCover_image();


		// Runs the same tag and position lookup as the Edit button, but only on the first load
		// after an edit-request launch. In this branch the cover and profile images are not
		// downloaded.
		if(directly_load_edit){
			directly_load_edit=false;
			if(prefs.getBoolean("is_logged_in", false)){

				arrTags.clear();

				prefs = PreferenceManager.getDefaultSharedPreferences(ViewSelctedMemorial.this);
				String user_id = prefs.getString("user_id", "0");

				ArrayList<Family> arrFamilyData = singleMemorial.getArrFamily(); 
				int f=0;
				for (f = 0; f < arrFamilyData.size(); f++) {
					final Family family = arrFamilyData.get(f);
					if(family.getUser_id().equals(user_id))
						break;
				}

				ArrayList<Legacy> arrLegacyData = singleMemorial.getArrLegacy(); 
				int l=0;
				for (l = 0; l < arrLegacyData.size(); l++) {
					final Legacy legacy = arrLegacyData.get(l);
					if(legacy.getUser_id().equals(user_id))
						break;
				}

				ArrayList<WorkingLife> arrWorkingLifeData = singleMemorial.getArrWorkingLife(); 
				int w=0;
				for (w = 0; w < arrWorkingLifeData.size(); w++) {
					final WorkingLife workingLife = arrWorkingLifeData.get(w);
					if(workingLife.getUser_id().equals(user_id))
						break;
				}

				ArrayList<Hobbies> arrHobbiesData = singleMemorial.getArrHobbies(); 
				int h=0;
				for (h = 0; h < arrHobbiesData.size(); h++) {
					final Hobbies hobbies = arrHobbiesData.get(h);
					if(hobbies.getUser_id().equals(user_id))
						break;
				}

				// Only look at the current user's own entry, if one was found
				if(f < singleMemorial.getArrFamily().size())
				{
					if((singleMemorial.getArrFamily().get(f).getMedia_image()!=null && !singleMemorial.getArrFamily().get(f).getMedia_image().equals("")) || 
							(singleMemorial.getArrFamily().get(f).getMedia()!=null && !singleMemorial.getArrFamily().get(f).getMedia().equals("")) || 
							(singleMemorial.getArrFamily().get(f).getVideo()!=null && !singleMemorial.getArrFamily().get(f).getVideo().equals("")))
						arrTags.add(getString(R.string.chk_family));
				}

				if(l < singleMemorial.getArrLegacy().size())
				{
					if((singleMemorial.getArrLegacy().get(l).getMedia_image()!=null && !singleMemorial.getArrLegacy().get(l).getMedia_image().equals("")) || 
							(singleMemorial.getArrLegacy().get(l).getMedia()!=null && !singleMemorial.getArrLegacy().get(l).getMedia().equals("")) || 
							(singleMemorial.getArrLegacy().get(l).getVideo()!=null && !singleMemorial.getArrLegacy().get(l).getVideo().equals("")))
						arrTags.add(getString(R.string.chk_legacy));
				}

				if(h < singleMemorial.getArrHobbies().size())
				{
					if((singleMemorial.getArrHobbies().get(h).getMedia_image()!=null && !singleMemorial.getArrHobbies().get(h).getMedia_image().equals("")) || 
							(singleMemorial.getArrHobbies().get(h).getMedia()!=null && !singleMemorial.getArrHobbies().get(h).getMedia().equals("")) || 
							(singleMemorial.getArrHobbies().get(h).getVideo()!=null && !singleMemorial.getArrHobbies().get(h).getVideo().equals("")))
						arrTags.add(getString(R.string.chk_hobbies_and_pasttimes));
				}

				if(w < singleMemorial.getArrWorkingLife().size())
				{
					if((singleMemorial.getArrWorkingLife().get(w).getMedia_image()!=null && !singleMemorial.getArrWorkingLife().get(w).getMedia_image().equals("")) || 
							(singleMemorial.getArrWorkingLife().get(w).getMedia()!=null && !singleMemorial.getArrWorkingLife().get(w).getMedia().equals("")) || 
							(singleMemorial.getArrWorkingLife().get(w).getVideo()!=null && !singleMemorial.getArrWorkingLife().get(w).getVideo().equals(""))) 
						arrTags.add(getString(R.string.chk_working_life));
				}

				Intent i = new Intent(ViewSelctedMemorial.this, EditMemorialFromViewMemorial.class);
				i.putExtra("memorial_id", memorial_id);
				i.putExtra("profile_path", "http://memorial.example/memorial_api/developer/uploads/memorial_image/"+singleMemorial.getImage());
				i.putExtra("cover_path", "http://memorial.example/memorial_api/developer/uploads/memorial_image/"+singleMemorial.getCover_image());

				i.putExtra("birth_date",singleMemorial.getBirth_date());
				i.putExtra("death_date",singleMemorial.getDeath_date());
				i.putExtra("pub_pri", singleMemorial.getPub_pri());

				i.putExtra("singleMemorial",singleMemorial);

				i.putExtra("memorial_position", f);
				i.putExtra("working_life", w);
				i.putExtra("legacy", l);
				i.putExtra("hobbies", h);

				i.putExtra("memorial_location",arrMemorialLocations);

				i.putExtra("qr_code", singleMemorial.getQr_code());

				String tag="";
				String video_url="";
				String audio_url="";
				String image_url="";


				if(arrTags.size()>0)
					tag = arrTags.get(0);

				for (int j = 0; j < arrTags.size(); j++) {

					if(tag.equals(getString(R.string.chk_family))){
						image_url = singleMemorial.getArrFamily().get(f).getMedia_image();
						video_url = singleMemorial.getArrFamily().get(f).getVideo();
						audio_url = singleMemorial.getArrFamily().get(f).getMedia();
					}
					else if(tag.equals(getString(R.string.chk_legacy))){
						image_url = singleMemorial.getArrLegacy().get(l).getMedia_image();
						video_url = singleMemorial.getArrLegacy().get(l).getVideo();
						audio_url = singleMemorial.getArrLegacy().get(l).getMedia();
					}
					else  	if(tag.equals(getString(R.string.chk_working_life))){
						image_url = singleMemorial.getArrWorkingLife().get(w).getMedia_image();
						video_url = singleMemorial.getArrWorkingLife().get(w).getVideo();
						audio_url = singleMemorial.getArrWorkingLife().get(w).getMedia();
					}
					else  	if(tag.equals(getString(R.string.chk_hobbies_and_pasttimes))){
						image_url = singleMemorial.getArrHobbies().get(h).getMedia_image();
						video_url = singleMemorial.getArrHobbies().get(h).getVideo();
						audio_url = singleMemorial.getArrHobbies().get(h).getMedia();
					}
				}

				i.putExtra("video_url", video_url);
				i.putExtra("audio_path",audio_url);
				i.putExtra("image_path", image_url);


				i.putExtra("tags", arrTags);


				startActivity(i);

			}
			else {
				General.showToast(ViewSelctedMemorial.this, getString(R.string.msg_login));
			}
		}
		else{
			// Downloads the cover image, then sets it as the cover background. Below API 16
			// (JELLY_BEAN) the older setBackgroundDrawable is used, because setBackground was
			// added in that level. The second argument pairs a prefix with the owner's user id.
			new GetFileTask(new FileDownloadListener() {

				@Override
				public void onFileDownload(String path) {
					CoverPath = path;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
						if(Drawable.createFromPath(path)!=null)
							flCover.setBackgroundDrawable(Drawable.createFromPath(path));
					}
					else{
						if(Drawable.createFromPath(path)!=null)
							flCover.setBackground(Drawable.createFromPath(path));
					}
				}
			}).execute(coverImageUrl,"cover" + singleMemorial.getUser_id());


			// The profile image is shown only when the downloaded file decodes as a drawable;
			// decodeFile then produces the bitmap.
			new GetFileTask(new FileDownloadListener() {

				@Override
				public void onFileDownload(String path) {
					profilePath = path;
					Drawable drawable = Drawable.createFromPath(path);
					if(drawable !=null)
						imgProfilePic.setImageBitmap(decodeFile(new File(path)));
				}
			}).execute(profileImageUrl,"profile" + singleMemorial.getUser_id());

		}




	}

	/**
	 * Compares whole calendar years, then takes one off when the death month/day falls before the
	 * birth month/day. For example, 1950-08-20 to 2020-08-19 gives 70 - 1 = 69, and to 2020-08-20
	 * gives 70. A death date before the birth date yields a negative number.
	 */
	private String calculateAge(Date birthDate, Date deathDate) {

		String b_intMonth = (String) DateFormat.format("MM", birthDate); 
		String b_year = (String) DateFormat.format("yyyy", birthDate); 
		String b_day = (String) DateFormat.format("dd", birthDate); 

		String d_intMonth = (String) DateFormat.format("MM", deathDate); 
		String d_year = (String) DateFormat.format("yyyy", deathDate); 
		String d_day = (String) DateFormat.format("dd", deathDate); 

		int age=0;
		int ageInt =  Integer.parseInt(d_year) - Integer.parseInt(b_year);

		// An earlier month decides alone; the day is compared only when the months are equal.
		if(Integer.parseInt(d_intMonth) < Integer.parseInt(b_intMonth)){
			age = ageInt - 1;
		}else if (Integer.parseInt(d_intMonth) == Integer.parseInt(b_intMonth)){
			if(Integer.parseInt(d_day) < Integer.parseInt(b_day)){
				age = ageInt - 1;
			}
			else{
				age = ageInt;
			}
		}else {
			age = ageInt;
		}
		return String.valueOf(age); 

	}

	/**
	 * True once a response has been fully parsed; guards the section toggles and some buttons.
	 */
	private boolean isDataLoaded(){		
		return (arrSingleMemorial != null) && (arrSingleMemorial.size() > 0);
	}

	/**
	 * Rebuilds the Family container from scratch on every open, so reopening after a reload shows
	 * fresh data. An entry is shown when it has non-empty text or any media flag. Each shown entry
	 * adds its text, the contributor name and date right-aligned, an optional view-media link, and
	 * a divider.
	 */
	private void openFamilyData(){

		final SingleMemorial singleMemorial = arrSingleMemorial.get(0);
		llFamily.removeAllViews();
		llFamily.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ArrayList<Family> arrFamily = singleMemorial.getArrFamily();
		if(arrFamily != null){
			for(int i = 0; i < arrFamily.size(); i++){
				final int j=i;
				Family family = arrFamily.get(i);				

				// && binds tighter than ||, so this reads: (text non-null and non-empty) or video
				// or audio or image. The get(j) calls rely on the flag lists having one flag per
				// entry.
				if(family.getContribution_text()!=null && !family.getContribution_text().equals("") || arrIsVideoAvailFamily.get(j) || arrIsAudioAvailFamily.get(j) || arrIsImageAvailFamily.get(j)){

					TextView tv = new TextView(ViewSelctedMemorial.this);
					tv.setText(family.getContribution_text());
					tv.setLayoutParams(layoutParams);
					tv.setTextColor(Color.WHITE);
					tv.setTextIsSelectable(true);
					llFamily.addView(tv);


					TextView tv1 = new TextView(ViewSelctedMemorial.this);
					tv1.setText(family.getContribution_name());
					tv1.setLayoutParams(layoutParams);
					tv1.setGravity(Gravity.RIGHT);
					tv1.setTextColor(Color.WHITE);
					tv1.setTextIsSelectable(true);
					llFamily.addView(tv1);

					TextView tv2 = new TextView(ViewSelctedMemorial.this);
					tv2.setText(Utils.getDateInValidFormat2(family.getDate()));
					tv2.setLayoutParams(layoutParams);
					tv2.setGravity(Gravity.RIGHT);
					tv2.setTextColor(Color.WHITE);
					tv2.setTextIsSelectable(true);
					llFamily.addView(tv2);

					// For a non-null Boolean, !equals(false) is the same as true. The link appears
					// when any of the three media is available.
					if(!arrIsAudioAvailFamily.get(i).equals(false) || !arrIsVideoAvailFamily.get(i).equals(false) || !arrIsImageAvailFamily.get(i).equals(false)){

						TextView tv3 = new TextView(ViewSelctedMemorial.this);															
						tv3.setText(getString(R.string.view_media));
						tv3.setTextColor(Color.WHITE);
						tv3.setLayoutParams(layoutParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setPadding(25, 15, 0, 15);
						tv3.setTextIsSelectable(true);
						// Acts on ACTION_DOWN only. Returning false lets the touch continue to the
						// TextView, which is text-selectable. Only available media go into the
						// intent; the memorial id always does.
						tv3.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN){
									Intent i = new Intent(ViewSelctedMemorial.this,ViewMediaActivity.class);
									if(arrIsVideoAvailFamily.get(j).equals(true))
										i.putExtra("video", singleMemorial.getArrFamily().get(j).getVideo());
									if(arrIsAudioAvailFamily.get(j).equals(true))
										i.putExtra("audio",singleMemorial.getArrFamily().get(j).getMedia());
									if(arrIsImageAvailFamily.get(j).equals(true))
										i.putExtra("image", singleMemorial.getArrFamily().get(j).getMedia_image());
									i.putExtra("memorial_id",singleMemorial.getMemorial_id());
									startActivity(i);
								}						
								return false;
							}
						});
						llFamily.addView(tv3);
					}

					// The test counts every entry, shown or not, so a 1-pixel divider follows each
					// shown entry except the list's last one.
					if(j < arrFamily.size() - 1){
						TextView tv3 = new TextView(ViewSelctedMemorial.this);
						LayoutParams divParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);												
						tv3.setLayoutParams(divParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setBackgroundColor(getResources().getColor(R.color.list_divider));
						llFamily.addView(tv3);
					}
				}
			}
		}
	}

	/**
	 * Same layout and rules as openFamilyData, reading Legacy entries and the Legacy flag lists.
	 */
	private void openLegacyData(){
		final SingleMemorial singleMemorial = arrSingleMemorial.get(0);

		llLegacy.removeAllViews();
		llLegacy.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ArrayList<Legacy> arrLegacy = singleMemorial.getArrLegacy();
		if(arrLegacy != null){
			for(int i = 0; i < arrLegacy.size(); i++){
				final int j=i;
				Legacy legacy = arrLegacy.get(i);

				if(legacy.getContribution_text()!=null && !legacy.getContribution_text().equals("") || arrIsVideoAvailLegacy.get(j) || arrIsAudioAvailLegacy.get(j) || arrIsImageAvailLegacy.get(j)){
					TextView tv = new TextView(ViewSelctedMemorial.this);
					tv.setText(legacy.getContribution_text());
					tv.setLayoutParams(layoutParams);
					tv.setTextColor(Color.WHITE);
					tv.setTextIsSelectable(true);
					llLegacy.addView(tv);

					TextView tv1 = new TextView(ViewSelctedMemorial.this);
					tv1.setText(legacy.getContribution_name());
					tv1.setLayoutParams(layoutParams);
					tv1.setGravity(Gravity.RIGHT);
					tv1.setTextColor(Color.WHITE);
					tv1.setTextIsSelectable(true);
					llLegacy.addView(tv1);

					TextView tv2 = new TextView(ViewSelctedMemorial.this);
					tv2.setText(Utils.getDateInValidFormat2(legacy.getDate()));
					tv2.setLayoutParams(layoutParams);
					tv2.setGravity(Gravity.RIGHT);
					tv2.setTextColor(Color.WHITE);
					tv2.setTextIsSelectable(true);
					llLegacy.addView(tv2);


					if((!arrIsAudioAvailLegacy.get(i).equals(false) || !arrIsVideoAvailLegacy.get(i).equals(false) || !arrIsImageAvailLegacy.get(i).equals(false))){
						TextView tv3 = new TextView(ViewSelctedMemorial.this);												
						tv3.setText(getString(R.string.view_media));
						tv3.setTextColor(Color.WHITE);
						tv3.setLayoutParams(layoutParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setPadding(25, 15, 0, 15);
						tv3.setTextIsSelectable(true);
						tv3.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN){

									Intent i = new Intent(ViewSelctedMemorial.this,ViewMediaActivity.class);
									if(arrIsVideoAvailLegacy.get(j).equals(true))
										i.putExtra("video", singleMemorial.getArrLegacy().get(j).getVideo());
									if(arrIsAudioAvailLegacy.get(j).equals(true))
										i.putExtra("audio",singleMemorial.getArrLegacy().get(j).getMedia());
									if(arrIsImageAvailLegacy.get(j).equals(true))
										i.putExtra("image", singleMemorial.getArrLegacy().get(j).getMedia_image());
									i.putExtra("memorial_id",singleMemorial.getMemorial_id());
									startActivity(i);
								}						
								return false;
							}
						});
						llLegacy.addView(tv3);
					}

					if(j < arrLegacy.size() - 1){
						TextView tv3 = new TextView(ViewSelctedMemorial.this);
						LayoutParams divParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);												
						tv3.setLayoutParams(divParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setBackgroundColor(getResources().getColor(R.color.list_divider));
						llLegacy.addView(tv3);
					}
				}
			}
		}
	}

	/**
	 * Sends an HTTP HEAD request and reports true only for a 200 response; redirects, other codes
	 * and IOExceptions give false. The calling thread blocks on the latch until the helper thread
	 * has read the response code.
	 */
	public static boolean IsRemoteFileExists(String URLName){
		boolean exists = false;
		try
		{
			final boolean[] isExist = new boolean[1];
			// This is a static setting, so it changes redirect handling for every
			// HttpURLConnection created in the process afterwards, not just this one.
			HttpURLConnection.setFollowRedirects(false);
			final HttpURLConnection con =  (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");



			// openConnection does not contact the server; getResponseCode on the helper thread
			// performs the request, and the latch hands back the result.
			final CountDownLatch latch = new CountDownLatch(1);
			Thread uiThread = new HandlerThread("UIHandler"){
				public synchronized void run(){
					try {
						if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
							isExist[0] = true;
						else
							isExist[0] = false;
					} catch (IOException e) {
						e.printStackTrace();
					}
					latch.countDown();
				}
			};

			uiThread.start();
			latch.await();
			exists =  isExist[0];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * Same layout and rules as openFamilyData, reading Hobbies entries and the Hobbies flag lists.
	 */
	private void openHobbiesData(){
		final SingleMemorial singleMemorial = arrSingleMemorial.get(0);

		llHobbies.removeAllViews();
		llHobbies.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ArrayList<Hobbies> arrHobbies = singleMemorial.getArrHobbies();
		if(arrHobbies != null){
			for(int i = 0; i < arrHobbies.size(); i++){
				final int j=i;
				Hobbies hobbies = arrHobbies.get(i);

				if(hobbies.getContribution_text()!=null && !hobbies.getContribution_text().equals("") || arrIsVideoAvailHobbies.get(j) || arrIsAudioAvailHobbies.get(j) || arrIsImageAvailHobbies.get(j)){
					TextView tv = new TextView(ViewSelctedMemorial.this);
					tv.setText(hobbies.getContribution_text());
					tv.setLayoutParams(layoutParams);
					tv.setTextColor(Color.WHITE);
					tv.setTextIsSelectable(true);
					llHobbies.addView(tv);

					TextView tv1 = new TextView(ViewSelctedMemorial.this);
					tv1.setText(hobbies.getContribution_name());
					tv1.setLayoutParams(layoutParams);
					tv1.setGravity(Gravity.RIGHT);
					tv1.setTextColor(Color.WHITE);
					tv1.setTextIsSelectable(true);
					llHobbies.addView(tv1);

					TextView tv2 = new TextView(ViewSelctedMemorial.this);
					tv2.setText(Utils.getDateInValidFormat2(hobbies.getDate()));
					tv2.setLayoutParams(layoutParams);
					tv2.setGravity(Gravity.RIGHT);
					tv2.setTextColor(Color.WHITE);
					tv2.setTextIsSelectable(true);
					llHobbies.addView(tv2);

					if(!arrIsAudioAvailHobbies.get(i).equals(false) || !arrIsVideoAvailHobbies.get(i).equals(false) || !arrIsImageAvailHobbies.get(i).equals(false)){
						TextView tv3 = new TextView(ViewSelctedMemorial.this);																
						tv3.setText(getString(R.string.view_media));
						tv3.setTextColor(Color.WHITE);
						tv3.setLayoutParams(layoutParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setPadding(25, 15, 0, 15);
						tv3.setTextIsSelectable(true);
						tv3.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN){
									Intent i = new Intent(ViewSelctedMemorial.this,ViewMediaActivity.class);
									if(arrIsVideoAvailHobbies.get(j).equals(true))
										i.putExtra("video",singleMemorial.getArrHobbies().get(j).getVideo());
									if(arrIsAudioAvailHobbies.get(j).equals(true))
										i.putExtra("audio",singleMemorial.getArrHobbies().get(j).getMedia());
									if(arrIsImageAvailHobbies.get(j).equals(true))
										i.putExtra("image",singleMemorial.getArrHobbies().get(j).getMedia_image());
									i.putExtra("memorial_id",singleMemorial.getMemorial_id());
									startActivity(i);
								}						
								return false;
							}
						});
						llHobbies.addView(tv3);
					}

					if(j < arrHobbies.size() - 1){
						TextView tv3 = new TextView(ViewSelctedMemorial.this);
						LayoutParams divParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);												
						tv3.setLayoutParams(divParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setBackgroundColor(getResources().getColor(R.color.list_divider));
						llHobbies.addView(tv3);
					}
				}
			}
		}
	}

	/**
	 * Same layout and rules as openFamilyData, reading Working Life entries and the Working Life
	 * flag lists.
	 */
	private void openWorkingLifeData(){
		final SingleMemorial singleMemorial = arrSingleMemorial.get(0);

		llWorkingLife.removeAllViews();
		llWorkingLife.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ArrayList<WorkingLife> arrWorkingLife = singleMemorial.getArrWorkingLife();
		if(arrWorkingLife != null){
			for(int i = 0; i < arrWorkingLife.size(); i++){

				final int j=i;

				WorkingLife workingLife = arrWorkingLife.get(i);

				if(workingLife.getContribution_text()!=null && !workingLife.getContribution_text().equals("") || arrIsVideoAvailWorkingLife.get(j) || arrIsAudioAvailWorkingLife.get(j) || arrIsImageAvailWorkingLife.get(j)){

					TextView tv = new TextView(ViewSelctedMemorial.this);
					tv.setText(workingLife.getContribution_text());
					tv.setLayoutParams(layoutParams);
					tv.setTextColor(Color.WHITE);
					tv.setTextIsSelectable(true);
					llWorkingLife.addView(tv);

					TextView tv1 = new TextView(ViewSelctedMemorial.this);
					tv1.setText(workingLife.getContribution_name());
					tv1.setLayoutParams(layoutParams);
					tv1.setGravity(Gravity.RIGHT);
					tv1.setTextColor(Color.WHITE);
					tv1.setTextIsSelectable(true);
					llWorkingLife.addView(tv1);

					TextView tv2 = new TextView(ViewSelctedMemorial.this);
					tv2.setText(Utils.getDateInValidFormat2(workingLife.getDate()));
					tv2.setLayoutParams(layoutParams);
					tv2.setGravity(Gravity.RIGHT);
					tv2.setTextColor(Color.WHITE);
					tv2.setTextIsSelectable(true);
					llWorkingLife.addView(tv2);

					if(!arrIsAudioAvailWorkingLife.get(i).equals(false) || !arrIsVideoAvailWorkingLife.get(i).equals(false) || !arrIsImageAvailWorkingLife.get(i).equals(false)){
						TextView tv3 = new TextView(ViewSelctedMemorial.this);																
						tv3.setText(getString(R.string.view_media));
						tv3.setTextColor(Color.WHITE);
						tv3.setLayoutParams(layoutParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setPadding(25, 15, 0, 15);
						tv3.setTextIsSelectable(true);
						tv3.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN){
									Intent i = new Intent(ViewSelctedMemorial.this,ViewMediaActivity.class);
									if(arrIsVideoAvailWorkingLife.get(j).equals(true))
										i.putExtra("video",singleMemorial.getArrWorkingLife().get(j).getVideo());
									if(arrIsAudioAvailWorkingLife.get(j).equals(true))
										i.putExtra("audio",singleMemorial.getArrWorkingLife().get(j).getMedia());
									if(arrIsImageAvailWorkingLife.get(j).equals(true))
										i.putExtra("image",singleMemorial.getArrWorkingLife().get(j).getMedia_image());
									i.putExtra("memorial_id",singleMemorial.getMemorial_id());
									startActivity(i);
								}						
								return false;
							}
						});
						llWorkingLife.addView(tv3);
					}
					if(j < arrWorkingLife.size() - 1){
						TextView tv3 = new TextView(ViewSelctedMemorial.this);
						LayoutParams divParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);												
						tv3.setLayoutParams(divParams);
						tv3.setGravity(Gravity.RIGHT);
						tv3.setBackgroundColor(getResources().getColor(R.color.list_divider));
						llWorkingLife.addView(tv3);
					}
				}
			}
		}
	}

	/**
	 * Uses only the memorial's first location. The search starts only when both its latitude and
	 * longitude are non-zero; for example, lat 0.0 with lng 32.5 does nothing and shows no toast.
	 */
	private void openNearbyMemorialsData(){

		//Checking near by Memorials
		if(arrSingleMemorial.get(0).getArrMemorialLocations()!=null && arrSingleMemorial.get(0).getArrMemorialLocations().size()>0){
			double lat = arrSingleMemorial.get(0).getArrMemorialLocations().get(0).lat;
			double lng = arrSingleMemorial.get(0).getArrMemorialLocations().get(0).lng;

			if(lat != 0 && lng != 0){
				llNearbyMemorials.setVisibility(View.VISIBLE);
				new SearchMemorialTak().execute();
			}
		}
		else{				
			General.showToast(ViewSelctedMemorial.this, getString(R.string.msg_no_location_see_near_by));
		}
	}



	/**
	 * Builds a new row for one nearby memorial from list_item_getview on each call. The location
	 * icon opens the map for that memorial. Tapping the row reloads this screen in place for the
	 * tapped memorial.
	 */
	public View getView(int position, View convertView, ViewGroup parent,final Memorial memorial) {

		// A new ImageLoader is created for every row.
		ImageLoader imageLoader = new ImageLoader(ViewSelctedMemorial.this);
		View vi = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_item_getview,parent, false);

		TextView txtMemorialName = (TextView)vi.findViewById(R.id.txtMemorialName);
		TextView txtBirthDate = (TextView)vi.findViewById(R.id.txtBorn);
		TextView txtDeathDate = (TextView)vi.findViewById(R.id.txtDied);
		ImageView imgProfilePic = (ImageView)vi.findViewById(R.id.imgProfilePic);
		ImageView imgLocation = (ImageView)vi.findViewById(R.id.imgLocation);

		imgLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The memorial's coordinates are strings here; a null or non-numeric value makes
				// parseDouble throw when the icon is tapped.
				double lat = Double.parseDouble(memorial.getLatitude());
				double lng = Double.parseDouble(memorial.getLongitude());
				String address = memorial.getLocation();

				Intent intent = new Intent(ViewSelctedMemorial.this, MemorialLocationActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("address", address);
				intent.putExtra("memorial_name",memorial.getFirst_name() + " " + memorial.getLast_name());
				intent.putExtra("memorial",arrMemorials);
				intent.putExtra("birth_date",memorial.getBirth_date());
				intent.putExtra("death_date",memorial.getDeath_date());							
				intent.putExtra("memorial_img_url", "http://memorial.example/memorial_api/developer/uploads/memorial_image/"+memorial.getImage());


				startActivity(intent);
			}
		});

		txtMemorialName.setText(memorial.getFirst_name() + " " + memorial.getLast_name());
		txtBirthDate.setText(Utils.getDateInValidFormat(memorial.getBirth_date()));
		txtDeathDate.setText(Utils.getDateInValidFormat(memorial.getDeath_date()));
		imageLoader.DisplayImage("http://memorial.example/memorial_api/developer/uploads/memorial_image/"+memorial.getImage(), imgProfilePic, true);
		// Before loading the tapped memorial, every section is emptied, collapsed and its arrow
		// reset, so nothing from the previous memorial stays visible or open.
		vi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ViewSelctedMemorial.this.imgProfilePic.setImageResource(getResources().getColor(R.color.transparent));
				flCover.setBackgroundResource(getResources().getColor(R.color.transparent));

				llFamily.removeAllViews();
				llHobbies.removeAllViews();
				llLegacy.removeAllViews();
				llWorkingLife.removeAllViews();
				llNearbyMemorials.removeAllViews();

				imgNearbyMemorials.setImageResource(R.drawable.arrow);
				isNearbyMemorialsOpened = false;
				llNearbyMemorials.setVisibility(View.GONE);

				imgFamily.setImageResource(R.drawable.arrow);
				isFamilyOpened = false;
				llFamily.setVisibility(View.GONE);

				imgHobbies.setImageResource(R.drawable.arrow);
				isHobbiesOpened = false;
				llHobbies.setVisibility(View.GONE);

				imgLegacy.setImageResource(R.drawable.arrow);
				isLegacyOpened = false;
				llLegacy.setVisibility(View.GONE);

				imgWorkingLife.setImageResource(R.drawable.arrow);
				isWorkingLifeOpened = false;
				llWorkingLife.setVisibility(View.GONE);

				// Replacing memorial_id first means later reloads from onResume, plus join and
				// community actions, target the tapped memorial.
				memorial_id = memorial.getMemorial_id();
				new GetMemorialDetailTask().execute(memorial.getMemorial_id());

			}
		});

		return vi;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as current in the base activity's currActivity field.
		currActivity="ViewSelctedMemorial";
		if (General.isConnectingToInternet(ViewSelctedMemorial.this))
			new GetMemorialDetailTask().execute(memorial_id);
		else
			new AlertDialog.Builder(ViewSelctedMemorial.this)
		.setTitle(R.string.err_network_title)
		.setMessage(R.string.err_network_)
		.setPositiveButton(getString(R.string.ok), null)
		.show();
		// The sections are collapsed immediately, before the reload finishes. The next open
		// rebuilds them from whatever data is loaded at that moment.
		closeLegacyData();
		closeFamilyData();
		closeHobbiesData();
		closeWorkingLifeData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	/**
	 * Loads one memorial by id and passes the raw response to updateMemorialDetail. The progress
	 * dialog cannot be cancelled, so the screen is blocked until onPostExecute dismisses it.
	 */
	private class GetMemorialDetailTask extends AsyncTask<String,Void,Void>{
		ProgressDialog progressDialog;
		String res;
		ErrorMgmt errorMgmt;
		boolean error;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			title="";
			res="";
			errorMgmt = new ErrorMgmt(ViewSelctedMemorial.this);
			error=false;
			// Clears every flag list before the response is parsed, so parsing can append one flag
			// per entry starting at index 0.
			arrIsVideoAvailFamily.clear();
			arrIsVideoAvailHobbies.clear();
			arrIsVideoAvailLegacy.clear();
			arrIsVideoAvailWorkingLife.clear();

			arrIsAudioAvailFamily.clear();
			arrIsAudioAvailHobbies.clear();
			arrIsAudioAvailLegacy.clear();
			arrIsAudioAvailWorkingLife.clear();

			arrIsImageAvailFamily.clear();
			arrIsImageAvailHobbies.clear();
			arrIsImageAvailLegacy.clear();
			arrIsImageAvailWorkingLife.clear();

			progressDialog = new ProgressDialog(ViewSelctedMemorial.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// getDeviceId is expected to fill regId, which is sent along with the user id and
			// security token.
			prefs = PreferenceManager.getDefaultSharedPreferences(ViewSelctedMemorial.this);
			String user_id = prefs.getString("user_id", "");
			String sec_token = prefs.getString("sec_token", "");

			try {
				getDeviceId(ViewSelctedMemorial.this);
				// An IOException here leaves res as "", which updateMemorialDetail skips, so the
				// previous memorial stays shown.
				res = Soap.apiGetSingleMemorial(user_id, regId, sec_token, params[0],"");			

				error  = errorMgmt.isSecTokenExpired(res);

			} catch (ClientProtocolException e) {
				error = true;
				e.printStackTrace();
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
			// The error flag computed above is not read here; updateMemorialDetail re-checks the
			// token on res itself.
			updateMemorialDetail(res);
		}
	}

	/**
	 * Searches memorials near the loaded memorial's first location. In onPostExecute, an expired
	 * token takes precedence, then a "false" or null response. Otherwise the results are parsed
	 * and the nearby list screen opens.
	 */
	private class SearchMemorialTak extends AsyncTask<Void, Void, Void>{
		String res;
		boolean error,err_sec_token;
		ErrorMgmt errorMgmt;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			res ="";
			error=false;
			err_sec_token=false;
			errorMgmt = new ErrorMgmt(ViewSelctedMemorial.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				prefs  = PreferenceManager.getDefaultSharedPreferences(ViewSelctedMemorial.this);
				String user_id = prefs.getString("user_id", "");
				String sec_token = prefs.getString("sec_token", "");
				getDeviceId(ViewSelctedMemorial.this);
				// Needs a loaded memorial with at least one location, which
				// openNearbyMemorialsData checks before starting this task.
				res = Soap.apiSearchByLocation(sec_token,user_id,regId,arrSingleMemorial.get(0).getMemorial_id(),arrSingleMemorial.get(0).getArrMemorialLocations().get(0).lat,arrSingleMemorial.get(0).getArrMemorialLocations().get(0).lng);
				err_sec_token = errorMgmt.isSecTokenExpired(res);


				// The literal "false" and a null response are both treated as no results.
				if(res!=null && res.equals("false")){ 
					error = true;
				}else if(res== null){ 
					error = true; 
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// The token-expired dialog leads to the login screen.
			if(err_sec_token){
				// This editor is never committed. Preferences are cleared only when the dialog
				// button runs clear().commit().
				prefs.edit().clear();
				new AlertDialog.Builder(ViewSelctedMemorial.this)
				.setMessage(errorMgmt.getMessage()).setNeutralButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {						  
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						prefs.edit().clear().commit();
						Intent intent = new Intent(ViewSelctedMemorial.this,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
			}
			else if(error){

				// No results replace the nearby container's contents with a single "No Memorials
				// found" line.
				llNearbyMemorials.removeAllViews();
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				TextView tv2 = new TextView(ViewSelctedMemorial.this);
				tv2.setText("No Memorials found");
				tv2.setLayoutParams(layoutParams);
				tv2.setGravity(Gravity.RIGHT);
				tv2.setTextColor(Color.WHITE);
				llNearbyMemorials.addView(tv2);
			}
			else if(res != "" && !error){
				// After an IOException, res is still the "" literal from onPreExecute and error is
				// false, so none of the branches runs and nothing is shown.
				arrMemorials = new ArrayList<Memorial>();
				arrMemorials.clear();

				try {
					JSONArray arrRes = new JSONArray(res);
					llNearbyMemorials.removeAllViews();
					for(int i = 0; i < arrRes.length(); i++){

						Memorial memorial = new Memorial();

						JSONObject c = arrRes.getJSONObject(i);

						if(!c.isNull("memorial_id"))
							memorial.setMemorial_id(c.getString("memorial_id"));
						if(!c.isNull("user_id"))
							memorial.setUser_id(c.getString("user_id"));
						if(!c.isNull("first_name"))
							memorial.setFirst_name(c.getString("first_name"));
						if(!c.isNull("middle_name"))
							memorial.setMiddle_name(c.getString("middle_name"));
						if(!c.isNull("last_name"))
							memorial.setLast_name(c.getString("last_name"));
						if(!c.isNull("birth_date"))
							memorial.setBirth_date(c.getString("birth_date"));
						if(!c.isNull("death_date"))
							memorial.setDeath_date(c.getString("death_date"));
						if(!c.isNull("image"))
							memorial.setImage(c.getString("image"));
						if(!c.isNull("cover_image"))
							memorial.setCover_image(c.getString("cover_image"));
						if(!c.isNull("title"))
							memorial.setTitle(c.getString("title"));
						if(!c.isNull("location"))
							memorial.setLocation(c.getString("location"));
						if(!c.isNull("latitude"))
							memorial.setLatitude(c.getString("latitude"));
						if(!c.isNull("longitude"))
							memorial.setLongitude(c.getString("longitude"));
						if(!c.isNull("media_file"))
							memorial.setMedia_file(c.getString("media_file"));
						if(!c.isNull("relationship"))
							memorial.setRelationship(c.getString("relationship"));
						if(!c.isNull("is_person_famous"))
							memorial.setIs_person_famous(c.getString("is_person_famous"));

						// Nested locations are parsed the same way as in updateMemorialDetail,
						// including the string-to-double conversion of the coordinates.
						if(!c.isNull("memorial_locations")){
							JSONArray jsonArrMemorialLocations = c.getJSONArray("memorial_locations");
							ArrayList<MemorialLocation> arrMemorialLocations = new ArrayList<MemorialLocation>();

							for(int j = 0; j < jsonArrMemorialLocations.length(); j++){
								JSONObject objLocation = jsonArrMemorialLocations.getJSONObject(j);
								MemorialLocation memorialLocation = new MemorialLocation();

								if(!objLocation.isNull("loc_id"))
									memorialLocation.loc_id = objLocation.getString("loc_id");

								if(!objLocation.isNull("user_id"))
									memorialLocation.user_id = objLocation.getString("user_id");

								if(!objLocation.isNull("memorial_id"))
									memorialLocation.memorial_id = objLocation.getString("memorial_id");

								if(!objLocation.isNull("location"))
									memorialLocation.address = objLocation.getString("location");

								if(!objLocation.isNull("latitude"))
									memorialLocation.lat = Double.parseDouble(objLocation.getString("latitude"));

								if(!objLocation.isNull("longitude"))
									memorialLocation.lng = Double.parseDouble(objLocation.getString("longitude"));

								arrMemorialLocations.add(memorialLocation);
							}
							memorial.setArrMemorialLocations(arrMemorialLocations);
						}					

						arrMemorials.add(memorial);
					}

					// The list screen is centred on this memorial's first location, not on the
					// device position.
					double lat = arrSingleMemorial.get(0).getArrMemorialLocations().get(0).lat;
					double lng = arrSingleMemorial.get(0).getArrMemorialLocations().get(0).lng;
					String address = arrSingleMemorial.get(0).getArrMemorialLocations().get(0).address;

					Intent intent = new Intent(ViewSelctedMemorial.this, SeeNearByMemorialsActivity.class);
					intent.putExtra("memorial_id", memorial_id);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.putExtra("address", address);
					intent.putExtra("memorial_name",arrSingleMemorial.get(0).getFirst_name() + " " + arrSingleMemorial.get(0).getLast_name());
					intent.putExtra("memorial",arrMemorials);
					intent.putExtra("birth_date",arrSingleMemorial.get(0).getBirth_date());
					intent.putExtra("death_date",arrSingleMemorial.get(0).getDeath_date());							
					intent.putExtra("memorial_img_url", arrSingleMemorial.get(0).getImage());

					startActivity(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The four close methods only hide the container and reset the flag and arrow; the child views
	 * stay until the next open rebuilds them.
	 */
	private void closeWorkingLifeData(){
		llWorkingLife.setVisibility(View.GONE);
		isWorkingLifeOpened = false;
		imgWorkingLife.setImageResource(R.drawable.arrow);
	}

	private void closeHobbiesData(){
		llHobbies.setVisibility(View.GONE);
		isHobbiesOpened = false;
		imgHobbies.setImageResource(R.drawable.arrow);
	}

	private void closeLegacyData(){
		llLegacy.setVisibility(View.GONE);
		isLegacyOpened = false;
		imgLegacy.setImageResource(R.drawable.arrow);
	}	

	private void closeFamilyData(){
		llFamily.setVisibility(View.GONE);
		isFamilyOpened = false;
		imgFamily.setImageResource(R.drawable.arrow);
	}

	/**
	 * Same toggle rule as the section title listeners in onCreate: open only with loaded data,
	 * close at any time. The three methods below do the same for their sections.
	 */
	public void onClickLegacyArrow(View v){
		if(!isLegacyOpened){
			if(isDataLoaded()){
				openLegacyData();
				isLegacyOpened = true;
				imgLegacy.setImageResource(R.drawable.arrow_down);
			}
		}
		else{
			closeLegacyData();
		}
	}

	public void onClickFamilyArrow(View v){
		if(!isFamilyOpened){
			if(isDataLoaded()){
				openFamilyData();
				isFamilyOpened = true;
				imgFamily.setImageResource(R.drawable.arrow_down);
			}
		}
		else{
			closeFamilyData();
		}
	}

	public void onClickHobbiesArrow(View v){
		if(!isHobbiesOpened){
			if(isDataLoaded()){
				openHobbiesData();
				isHobbiesOpened = true;
				imgHobbies.setImageResource(R.drawable.arrow_down);
			}
		}
		else{
			closeHobbiesData();
		}
	}

	public void onClickWorkingLifeArrow(View v){
		if(!isWorkingLifeOpened){
			if(isDataLoaded()){
				openWorkingLifeData();
				isWorkingLifeOpened = true;
				imgWorkingLife.setImageResource(R.drawable.arrow_down);
			}
		}
		else{
			closeWorkingLifeData();
		}
	}

	public void onClickViewCommunityArrow(View v){
		Intent i = new Intent(ViewSelctedMemorial.this, ViewCommunityActivity.class);
		i.putExtra("memorial_id", memorial_id);
		startActivity(i);
	}

	/**
	 * Checks the locations list, unlike the title listener, which checks the location string.
	 * openNearbyMemorialsData then also requires non-zero coordinates.
	 */
	public void onClickSeeNearbyMemorialArrow(View v){

		if(arrSingleMemorial.get(0).getArrMemorialLocations()!=null && arrSingleMemorial.get(0).getArrMemorialLocations().size()>0){
			openNearbyMemorialsData();
		}
		else
			General.showToast(ViewSelctedMemorial.this, getString(R.string.msg_no_location_see_near_by));
	}

	/**
	 * Passes the whole locations list copied in updateUI, along with the name, dates and image
	 * file name.
	 */
	public void onClickLocation(View v){

		SingleMemorial singleMemorial = arrSingleMemorial.get(0);

		Intent i = new Intent(ViewSelctedMemorial.this, MemorialLocationActivity.class);
		i.putExtra("memorial_locations",arrMemorialLocations);
		i.putExtra("memorial_name",singleMemorial.getFirst_name() + " " + singleMemorial.getLast_name());
		i.putExtra("birth_date",singleMemorial.getBirth_date());
		i.putExtra("death_date",singleMemorial.getDeath_date());
		i.putExtra("memorial_image",singleMemorial.getImage());

		startActivity(i);
	}

	/**
	 * Sends a join request for memorial_id. The Boolean argument chooses what happens on success:
	 * true finishes the screen, false opens the contribute screen with the memorial field.
	 */
	private class JoinMemorialTask extends AsyncTask<Boolean,Void,String>{

		private ErrorMgmt errMgmt;
		private boolean isFinish;
		public JoinMemorialTask(){
			errMgmt = new ErrorMgmt(ViewSelctedMemorial.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each run; doInBackground sets it from the argument.
			isFinish=false;
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Boolean... params) {

			String response = null;
			try {						
				// Reads prefs on the background thread, using the preferences object the activity
				// already holds.
				String user_id = prefs.getString("user_id", "");
				String sec_token = prefs.getString("sec_token", "");

				if(params[0]!=null)
					isFinish = params[0];

				getDeviceId(ViewSelctedMemorial.this);
				response = Soap.apiJoinMemorial(user_id, regId, sec_token, memorial_id);

			} catch (Exception e) {							
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			try {					

				// When doInBackground failed, result is null and parsing it throws. The catch
				// below absorbs that, so only the dialog dismissal happens.
				JSONObject objResult = new JSONObject(result);

				// Any non-null "success" value counts as success: a long toast, then the follow-up
				// chosen by isFinish.
				if(!objResult.isNull("success")){
					Toast.makeText(ViewSelctedMemorial.this, getString(R.string.msg_join_success), Toast.LENGTH_LONG).show();
					if(!isFinish){
						Intent i = new Intent(ViewSelctedMemorial.this,ContributeMemorialActivity.class);
						i.putExtra("memorial",memorial);
						startActivity(i);
					}
					else{
						finish();
					}
				}
				else if(!objResult.isNull("error")){

					// A server error message is always shown as a toast.
					if(!objResult.getJSONObject("error").isNull("message")){
						String message = objResult.getJSONObject("error").getString("message");
						Toast.makeText(ViewSelctedMemorial.this, message, Toast.LENGTH_LONG).show();

						// This exact message is handled like a success and leads to the same
						// follow-up. Any other error text only shows its toast.
						if(message.equals("You have already sent join request to this memorial.")){
							if(!isFinish){
								Intent i = new Intent(ViewSelctedMemorial.this,ContributeMemorialActivity.class);
								i.putExtra("memorial",memorial);
								startActivity(i);
							}
							else{
								finish();
							}
						}
					}
				}
			} catch (Exception e) {							
				e.printStackTrace();
			}
		}
	}
}
