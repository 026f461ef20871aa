/*
 * Shows one contribution, received in the launching intent under the key contribution, and lets
 * the user approve or disapprove it. initUI starts two GetFileTask downloads for the cover and
 * profile images. setTitle installs a custom action bar whose button sends the status change
 * through Soap on a worker thread and reports back on the UI thread. Four section headers expand
 * or collapse text built from the contribution's Family, Legacy, Hobbies and WorkingLife objects.
 * Each expanded section can show a media dialog: video opens a YouTube link, while PlayAudioTask
 * and ViewImageTask check a file with an HTTP HEAD request before opening it. objContribution must
 * be set before initUI and setTitle run, and the four isOpening guards are shared between the
 * section dialogs and ViewImageTask.
 */
package com.pelrera.memorial;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrera.memorial.interfaces.FileDownloadListener;
import com.pelrera.memorial.model.Contribution;
import com.pelrera.memorial.model.Family;
import com.pelrera.memorial.model.Hobbies;
import com.pelrera.memorial.model.Legacy;
import com.pelrera.memorial.model.WorkingLife;
import com.pelrera.memorial.utils.GetFileTask;
import com.pelrera.memorial.utils.Soap;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * The progressDialog, prefs, regId, onClickDrawer and the receiver register and unregister calls
 * used here are inherited, not declared in this class.
 */
public class ViewContribution extends BaseActivity {

	ImageView imgProfilePic;
	FrameLayout flCover;
	/**
	 * Tapping any of the four section headers bound in initUI toggles the LinearLayout with the
	 * same suffix.
	 */
	TextView txtFamily, txtHobbies, txtLegacy, txtWorkingLife, txtAge, txtBirth, txtDied;
	LinearLayout llFamily, llLegacy, llHobbies, llWorkingLife, llNearbyMemorials;

	ImageView imgFamily, imgLegacy, imgHobbies, imgWorkingLife, imgNearbyMemorials;

	/**
	 * Set once in onCreate from the intent extra. The header images, the status button and every
	 * section read it.
	 */
	Contribution objContribution;
	String memorial_id;
	/**
	 * Per-section expanded state. They start false, so the first tap on a header builds and shows
	 * its section and swaps its arrow to arrow_down.
	 */
	boolean isFamilyOpened = false;
	boolean isLegacyOpened = false;
	boolean isHobbiesOpened = false;
	boolean isWorkingLifeOpened = false;
	boolean isNearbyMemorialsOpened = false;

	/**
	 * Each flag stops one section from starting a second ViewImageTask while one is pending.
	 * ViewImageTask clears all four at once when it finishes.
	 */
	boolean isOpeningFamilyImage = false;
	boolean isOpeningLegacyImage = false;
	boolean isOpeningWorkingLIfeImage = false;
	boolean isOpeningHobbieImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_contribution);

		// The extra must be present and must be a Contribution, because initUI and setTitle
		// dereference it right away.
		objContribution = (Contribution) getIntent().getSerializableExtra("contribution");

		// Must follow the assignment above, since initUI builds both image URLs from
		// objContribution.
		initUI();
		registerBaseActivityReceiver();

		// Goes through the overridden setTitle below, which installs the custom action bar and the
		// status button as well as the title.
		setTitle(objContribution.memorial_name);

		// Opening a section rebuilds its children from the current Contribution. Closing only
		// hides the container, so each reopen redraws it from scratch.
		txtFamily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFamilyOpened) {
					openFamilyData();
					isFamilyOpened = true;
					imgFamily.setImageResource(R.drawable.arrow_down);
				} else {
					llFamily.setVisibility(View.GONE);
					isFamilyOpened = false;
					imgFamily.setImageResource(R.drawable.arrow);
				}

			}
		});

		// Same toggle as the family header, for the legacy section and its arrow.
		txtLegacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLegacyOpened) {
					openLegacyData();
					isLegacyOpened = true;
					imgLegacy.setImageResource(R.drawable.arrow_down);
				} else {
					llLegacy.setVisibility(View.GONE);
					isLegacyOpened = false;
					imgLegacy.setImageResource(R.drawable.arrow);
				}
			}
		});

		// Same toggle as the family header, for the hobbies section.
		txtHobbies.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!isHobbiesOpened) {
					openHobbiesData();
					isHobbiesOpened = true;
					imgHobbies.setImageResource(R.drawable.arrow_down);
				} else {
					llHobbies.setVisibility(View.GONE);
					isHobbiesOpened = false;
					imgHobbies.setImageResource(R.drawable.arrow);
				}
			}
		});

		// Same toggle as the family header, for the working-life section.
		txtWorkingLife.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isWorkingLifeOpened) {
					openWorkingLifeData();
					isWorkingLifeOpened = true;
					imgWorkingLife.setImageResource(R.drawable.arrow_down);
				} else {
					llWorkingLife.setVisibility(View.GONE);
					isWorkingLifeOpened = false;
					imgWorkingLife.setImageResource(R.drawable.arrow);
				}
			}
		});
	}
	/**
	 * Binds the section views and starts both header image downloads. Each GetFileTask gets a URL
	 * under the memorial_image uploads path. The second argument is cover or profile followed by
	 * the memorial id, so the two downloads for one memorial get different names.
	 */
	public void initUI() {
		imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
		flCover = (FrameLayout) findViewById(R.id.flCover);

		txtFamily = (TextView) findViewById(R.id.txtFamily);

		txtHobbies = (TextView) findViewById(R.id.txtHobbiesAndPastimes);
		txtLegacy = (TextView) findViewById(R.id.txtLegacy);
		txtWorkingLife = (TextView) findViewById(R.id.txtWorkingLife);

		llFamily = (LinearLayout) findViewById(R.id.llFamily);
		llHobbies = (LinearLayout) findViewById(R.id.llHobies);
		llWorkingLife = (LinearLayout) findViewById(R.id.llWorkingLife);
		llLegacy = (LinearLayout) findViewById(R.id.llLegacy);

		llNearbyMemorials = (LinearLayout) findViewById(R.id.llSeeNearbyMemorials);

		imgFamily = (ImageView) findViewById(R.id.imgFamily);
		imgHobbies = (ImageView) findViewById(R.id.imgHobbies);
		imgWorkingLife = (ImageView) findViewById(R.id.imgWorkingLife);
		imgLegacy = (ImageView) findViewById(R.id.imgLegacy);

		// The listener receives a local file path. createFromPath returns null for a file it
		// cannot decode, and in that case the cover keeps whatever background it already had.
		new GetFileTask(new FileDownloadListener() {

			@SuppressLint("NewApi")
			@Override
			public void onFileDownload(String path) {
				// Older platforms use the deprecated setBackgroundDrawable. NewApi is suppressed
				// because setBackground is only reached on the newer branch.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					Drawable d = Drawable.createFromPath(path);
					if(d != null) {
						flCover.setBackgroundDrawable(Drawable.createFromPath(path));	
					}

				}else{
					Drawable d = Drawable.createFromPath(path);
					if(d != null) {
						flCover.setBackground(Drawable.createFromPath(path));
					}

				}
			}
		}).execute("http://media.example/memorial_api/developer/uploads/memorial_image/" + objContribution.cover_image,"cover"+objContribution.memorial_id);

		// The profile picture follows the same pattern. An undecodable file leaves the ImageView
		// unchanged.
		new GetFileTask(new FileDownloadListener() {

			@Override
			public void onFileDownload(String path) {
				Drawable d = Drawable.createFromPath(path);
				if(d != null) {
					imgProfilePic.setImageDrawable(Drawable.createFromPath(path));
				}

			}
		}).execute("http://media.example/memorial_api/developer/uploads/memorial_image/"+objContribution.memorial_image,"profile"+objContribution.memorial_id);
	}

	/**
	 * Sets the window title, then replaces the action bar content with a custom layout and wires
	 * its title, status button and drawer icon. The views are looked up only after setCustomView
	 * so that findViewById can reach them. Because it reads objContribution, it must not run
	 * before onCreate has set that field.
	 */
	@Override 
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_view_contribution);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		// Selecting the TextView is what starts a marquee, if the layout enables one, so a long
		// memorial name can scroll.
		txtTitle.setSelected(true);
		txtTitle.setText(title);

		Button btnAction = (Button) findViewById(R.id.btnAction);
		// Status 0 and 2 both offer approve, and 1 offers disapprove. Any other value keeps the
		// text the layout gives the button.
		if(objContribution.status == 0) {
			btnAction.setText(getString(R.string.approve));
		} else if(objContribution.status == 1) {
			btnAction.setText(getString(R.string.disapprove));
		}  else if(objContribution.status == 2) {
			btnAction.setText(getString(R.string.approve));
		}

		btnAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the worker starts, and is dismissed
				// in the runnable posted back from it.
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {

							// The request asks for the opposite state. Status 1 sends "2", which
							// later shows the disapprove toast. Status 0, 2 or any other value
							// sends "1", which shows the approve toast.
							String status;
							if(objContribution.status == 1) {
								status = "2";
							} else {
								status = "1";
							}

							// Missing preference keys give empty strings, and these are sent as
							// they are.
							String user_id = prefs.getString("user_id", "");
							String sec_token = prefs.getString("sec_token", "");

							BaseActivity.getDeviceId(ViewContribution.this);



							// Blocking network call, which is why it runs on this worker thread.
							// Its string reply is only parsed after being handed to the UI thread.
							final String result  = Soap.apiContributionChangeStatus(user_id, regId , sec_token, status, String.valueOf(objContribution.memorial_id), String.valueOf(objContribution.contribution_id));
							// Copied into a final local so the UI runnable can pick the matching
							// success toast.
							final String temp_status = status;
							runOnUiThread(new Runnable() {
								public void run() {
									try{
										progressDialog.dismiss();
										JSONObject json = new JSONObject(result);
										// isNull is true both when the key is absent and when its
										// value is JSON null, so either case is shown as a failed
										// change.
										if(json.isNull("success")) {
											Toast.makeText(ViewContribution.this, getString( R.string.contribution_approve_error), Toast.LENGTH_SHORT).show();
										} else {
											if(temp_status.equals("2")) {
												Toast.makeText(ViewContribution.this, getString( R.string.contribution_disapprove_success), Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(ViewContribution.this, getString( R.string.contribution_approve_success), Toast.LENGTH_SHORT).show();
											}
										}
										// The screen closes after either toast; a reply that is not
										// valid JSON skips this, through the catch, and stays.
										finish();
									} catch (Exception e) {
										e.printStackTrace();
										// A failed request (null) or an unreadable reply is reported as a failed change.
										Toast.makeText(ViewContribution.this, getString( R.string.contribution_approve_error), Toast.LENGTH_SHORT).show();
									}
								}
							});
						} catch (Exception e) {

						}
					}
				}).start();

			}
		});
		
		// The left icon is switched to the drawer icon, and tapping it opens the drawer instead of
		// going back.
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setImageResource(R.drawable.dd_icon);
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickDrawer();
			}
		});
	}

	/**
	 * Fills the family section with the contribution text, a right-aligned contributor name and,
	 * when any family media flag is set, a View media link. removeAllViews comes first so that
	 * repeated opens do not stack duplicate rows.
	 */
	private void openFamilyData() {
		llFamily.removeAllViews();
		llFamily.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final Family family = objContribution.objFamily;

		TextView tv = new TextView(ViewContribution.this);
		tv.setText(family.getContribution_text());
		tv.setLayoutParams(layoutParams);

		// Converts 10 dp to pixels for this screen and rounds the result. For example, density 1.5
		// gives 15 px and density 2.0 gives 20 px of left padding.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int pix = Math.round(px);
		tv.setPadding(pix, 0, 0, 0);
		tv.setTextColor(Color.WHITE);

		llFamily.addView(tv);

		TextView tv1 = new TextView(ViewContribution.this);
		tv1.setText(family.getContribution_name());
		tv1.setLayoutParams(layoutParams);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setTextColor(Color.WHITE);
		llFamily.addView(tv1);

		// The link depends on the three Contribution flags, while each button inside the dialog
		// depends on the Family's own video, media and media_image fields.
		if(objContribution.isFamilyAudioAvail || objContribution.isFamilyImageAvail || objContribution.isFamilyVideoAvail) {
			
			TextView tvViewMedia = new TextView(this);
			tvViewMedia.setText(getString(R.string.view_media));
			tvViewMedia.setTextColor(Color.WHITE);
			tvViewMedia.setLayoutParams(layoutParams);
			tvViewMedia.setGravity(Gravity.RIGHT);
			tvViewMedia.setPadding(0, 8, 0, 0);
			tvViewMedia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new dialog is built on each tap. Being cancelable, it closes with back or
					// an outside touch as well as with the close icon.
					final Dialog dialog = new Dialog(ViewContribution.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialog_view_media);
					dialog.setCancelable(true);

					ImageView btnCloseImage  = (ImageView) dialog.findViewById(R.id.btnCloseImage);
					Button btnVideo = (Button) dialog.findViewById(R.id.btnPlayVideo);
					Button btnAudio = (Button) dialog.findViewById(R.id.btnPlayAudio);
					Button btnViewImage = (Button) dialog.findViewById(R.id.btnSeeImage);

					// A null or empty field hides its button, so the handlers below only run for
					// fields that hold a value.
					if(family.video == null || family.video.equals("")) {
						btnVideo.setVisibility(View.GONE);
					}
					if(family.media == null  || family.media.equals("")) {
						btnAudio.setVisibility(View.GONE);
					}
					if(family.media_image == null || family.media_image.equals("")) {
						btnViewImage.setVisibility(View.GONE);
					} 
					btnCloseImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					btnVideo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String youtube_url = family.video;
							if(android.util.Patterns.WEB_URL.matcher(youtube_url).matches()) {
								if(youtube_url.startsWith("https://www.youtube.com/")) {
									Intent videoClient = new Intent(Intent.ACTION_VIEW);
									videoClient.setData(Uri.parse(youtube_url));
									startActivityForResult(videoClient, 1234);
								} else {
									new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
								}
							} else {
								new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
							}

						}
					});
					btnAudio.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The stored media name is appended to the memorial_media uploads
							// path. PlayAudioTask checks the resulting URL before anything is
							// played.
							String audio_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + family.media;

							new PlayAudioTask().execute(new String[]{audio_url});
						}
					});
					btnViewImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String image_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + family.media_image;
							
							// While the guard is set, further taps on this button do nothing. Both
							// outcome branches of ViewImageTask clear it again.
							if(!isOpeningFamilyImage) {
								isOpeningFamilyImage = true;
								// The memorial id passed second becomes part of the download name
								// that ViewImageTask gives GetFileTask.
								new ViewImageTask().execute(new String[]{image_url, String.valueOf(objContribution.memorial_id)});
							}
						}
					});
					dialog.show();
				}
			});

			llFamily.addView(tvViewMedia);

		}

	}

	/**
	 * Builds the legacy section the same way as the family one, reading objLegacy and the three
	 * Leagcy flags. Its image button uses the legacy guard.
	 */
	private void openLegacyData() {
		llLegacy.removeAllViews();
		llLegacy.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final  Legacy legacy = objContribution.objLegacy;

		TextView tv = new TextView(ViewContribution.this);
		tv.setText(legacy.getContribution_text());
		tv.setLayoutParams(layoutParams);

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int pix = Math.round(px);
		tv.setPadding(pix, 0, 0, 0);
		tv.setTextColor(Color.WHITE);

		llLegacy.addView(tv);

		TextView tv1 = new TextView(ViewContribution.this);
		tv1.setText(legacy.getContribution_name());
		tv1.setLayoutParams(layoutParams);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setTextColor(Color.WHITE);
		llLegacy.addView(tv1);

		// The link appears when any one of the three legacy flags is set. The dialog buttons then
		// depend on the Legacy fields.
		if(objContribution.isLeagcyAudioAvail || objContribution.isLeagcyImageAvail || objContribution.isLeagcyVideoAvail) {

			TextView tvViewMedia = new TextView(this);
			tvViewMedia.setText(getString(R.string.view_media));
			tvViewMedia.setTextColor(Color.WHITE);
			tvViewMedia.setLayoutParams(layoutParams);
			tvViewMedia.setGravity(Gravity.RIGHT);
			tvViewMedia.setPadding(0, 8, 0, 0);
			tvViewMedia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(ViewContribution.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialog_view_media);
					dialog.setCancelable(true);

					ImageView btnCloseImage  = (ImageView) dialog.findViewById(R.id.btnCloseImage);
					Button btnVideo = (Button) dialog.findViewById(R.id.btnPlayVideo);
					Button btnAudio = (Button) dialog.findViewById(R.id.btnPlayAudio);
					Button btnViewImage = (Button) dialog.findViewById(R.id.btnSeeImage);

					if(legacy.video == null || legacy.video.equals("")) {
						btnVideo.setVisibility(View.GONE);
					}
					if(legacy.media == null  || legacy.media.equals("")) {
						btnAudio.setVisibility(View.GONE);
					}
					if(legacy.media_image == null || legacy.media_image.equals("")) {
						btnViewImage.setVisibility(View.GONE);
					} 
					btnCloseImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					btnVideo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String youtube_url = legacy.video;
							// The same YouTube-prefix rule as the family dialog, applied to
							// legacy.video.
							if(android.util.Patterns.WEB_URL.matcher(youtube_url).matches()) {
								if(youtube_url.startsWith("https://www.youtube.com/")) {
									Intent videoClient = new Intent(Intent.ACTION_VIEW);
									videoClient.setData(Uri.parse(youtube_url));
									startActivityForResult(videoClient, 1234);
								} else {
									new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
								}
							} else {
								new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
							}

						}
					});
					btnAudio.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							String audio_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + legacy.media;

							new PlayAudioTask().execute(new String[]{audio_url});

						}
					});
					btnViewImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String image_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + legacy.media_image;

							// Blocks repeat taps from the legacy dialog until ViewImageTask clears
							// the guard.
							if(!isOpeningLegacyImage) {
								isOpeningLegacyImage = true;
								new ViewImageTask().execute(new String[]{image_url, String.valueOf(objContribution.memorial_id)});
							}
						}
					});
					dialog.show();
				}
			});
			llLegacy.addView(tvViewMedia);
		}

	}

	/**
	 * Builds the hobbies section the same way as the family one, from objHobbies and the three
	 * Hobbies flags.
	 */
	private void openHobbiesData() {
		llHobbies.removeAllViews();
		llHobbies.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final Hobbies hobbies = objContribution.objHobbies;

		TextView tv = new TextView(ViewContribution.this);
		tv.setText(hobbies.getContribution_text());
		tv.setLayoutParams(layoutParams);

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int pix = Math.round(px);
		tv.setPadding(pix, 0, 0, 0);
		tv.setTextColor(Color.WHITE);

		llHobbies.addView(tv);

		TextView tv1 = new TextView(ViewContribution.this);
		tv1.setText(hobbies.getContribution_name());
		tv1.setLayoutParams(layoutParams);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setTextColor(Color.WHITE);
		llHobbies.addView(tv1);

		if(objContribution.isHobbiesAudioAvail || objContribution.isHobbiesImageAvail || objContribution.isHobbiesVideoAvail) {

			TextView tvViewMedia = new TextView(this);
			tvViewMedia.setText(getString(R.string.view_media));
			tvViewMedia.setTextColor(Color.WHITE);
			tvViewMedia.setLayoutParams(layoutParams);
			tvViewMedia.setGravity(Gravity.RIGHT);
			tvViewMedia.setPadding(0, 8, 0, 0);
			tvViewMedia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(ViewContribution.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialog_view_media);
					dialog.setCancelable(true);

					ImageView btnCloseImage  = (ImageView) dialog.findViewById(R.id.btnCloseImage);
					Button btnVideo = (Button) dialog.findViewById(R.id.btnPlayVideo);
					Button btnAudio = (Button) dialog.findViewById(R.id.btnPlayAudio);
					Button btnViewImage = (Button) dialog.findViewById(R.id.btnSeeImage);

					if(hobbies.video == null || hobbies.video.equals("")) {
						btnVideo.setVisibility(View.GONE);
					}
					if(hobbies.media == null  || hobbies.media.equals("")) {
						btnAudio.setVisibility(View.GONE);
					}
					if(hobbies.media_image == null || hobbies.media_image.equals("")) {
						btnViewImage.setVisibility(View.GONE);
					} 
					btnCloseImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					btnVideo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String youtube_url = hobbies.video;
							// The same YouTube-prefix rule, applied to hobbies.video.
							if(android.util.Patterns.WEB_URL.matcher(youtube_url).matches()) {
								if(youtube_url.startsWith("https://www.youtube.com/")) {
									Intent videoClient = new Intent(Intent.ACTION_VIEW);
									videoClient.setData(Uri.parse(youtube_url));
									startActivityForResult(videoClient, 1234);
								} else {
									new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
								}
							} else {
								new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
							}
						}
					});
					btnAudio.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							String audio_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + hobbies.media;
							new PlayAudioTask().execute(new String[]{audio_url});
						}
					});
					btnViewImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String image_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + hobbies.media_image;

							// Blocks repeat taps from the hobbies dialog until ViewImageTask
							// clears the guard.
							if(!isOpeningHobbieImage) {
								isOpeningHobbieImage = true;
								new ViewImageTask().execute(new String[]{image_url, String.valueOf(objContribution.memorial_id)});
							}
						}
					});
					dialog.show();
				}
			});
			llHobbies.addView(tvViewMedia);
		}

	}

	// Checks with a HEAD request on a separate thread whether the remote file answers with HTTP 200.
	public static boolean IsRemoteFileExists(String URLName){
		// Stays false if any step throws, for example on a malformed URL or an interrupted wait.
		boolean isExists = false;

		try {

			final boolean[] isExist = new boolean[1];
			// setFollowRedirects is static on HttpURLConnection, so it turns off redirects for
			// every connection the process opens afterwards. A 301 or 302 reply therefore counts
			// as not found.
			HttpURLConnection.setFollowRedirects(false);
			// Opening the connection sends nothing. The HEAD request goes out when getResponseCode
			// runs on the other thread.
			final HttpURLConnection con =  (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");

			// The latch lets the caller wait for the worker. The one-element array carries the
			// answer out of the anonymous class, which can only capture final locals.
			final CountDownLatch latch = new CountDownLatch(1);

			// Overriding run replaces the HandlerThread's looper loop, so this thread makes one
			// request and then ends.
			Thread uiThread = new HandlerThread("UIHandler"){
				@Override
				public synchronized void run(){
					try {
						if( con.getResponseCode() == HttpURLConnection.HTTP_OK){
							isExist[0] = true;
						}
						else{
							isExist[0] = false;
						}
					} catch (IOException e) {
						e.printStackTrace(); 
					}
					// Reached after a normal response and after an IOException, so the await below
					// returns in both cases.
					latch.countDown();
				}
			};

			uiThread.start();

			// Blocks the calling thread for the whole request. The method is only usable off the
			// main thread.
			latch.await();
			isExists = isExist[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	/**
	 * Builds the working-life section the same way as the family one, from objWorkingLife and the
	 * three WorkingLife flags.
	 */
	private void openWorkingLifeData() {
		llWorkingLife.removeAllViews();
		llWorkingLife.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final WorkingLife workinglife = objContribution.objWorkingLife;

		TextView tv = new TextView(ViewContribution.this);
		tv.setText(workinglife.getContribution_text());
		tv.setLayoutParams(layoutParams);

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int pix = Math.round(px);
		tv.setPadding(pix, 0, 0, 0);
		tv.setTextColor(Color.WHITE);

		llWorkingLife.addView(tv);

		TextView tv1 = new TextView(ViewContribution.this);
		tv1.setText(workinglife.getContribution_name());
		tv1.setLayoutParams(layoutParams);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setTextColor(Color.WHITE);
		llWorkingLife.addView(tv1);

		if(objContribution.isWorkingLifeAudioAvail || objContribution.isWorkingLifeImageAvail || objContribution.isWorkingLifeVideoAvail) {

			TextView tvViewMedia = new TextView(this);
			tvViewMedia.setText(getString(R.string.view_media));
			tvViewMedia.setTextColor(Color.WHITE);
			tvViewMedia.setLayoutParams(layoutParams);
			tvViewMedia.setGravity(Gravity.RIGHT);
			tvViewMedia.setPadding(0, 8, 0, 0);
			tvViewMedia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(ViewContribution.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialog_view_media);
					dialog.setCancelable(true);

					ImageView btnCloseImage  = (ImageView) dialog.findViewById(R.id.btnCloseImage);
					Button btnVideo = (Button) dialog.findViewById(R.id.btnPlayVideo);
					Button btnAudio = (Button) dialog.findViewById(R.id.btnPlayAudio);
					Button btnViewImage = (Button) dialog.findViewById(R.id.btnSeeImage);

					if(workinglife.video == null || workinglife.video.equals("")) {
						btnVideo.setVisibility(View.GONE);
					}
					if(workinglife.media == null  || workinglife.media.equals("")) {
						btnAudio.setVisibility(View.GONE);
					}
					if(workinglife.media_image == null || workinglife.media_image.equals("")) {
						btnViewImage.setVisibility(View.GONE);
					} 
					btnCloseImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					btnVideo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String youtube_url = workinglife.video;
							// The same YouTube-prefix rule, applied to workinglife.video.
							if(android.util.Patterns.WEB_URL.matcher(youtube_url).matches()) {
								if(youtube_url.startsWith("https://www.youtube.com/")) {
									Intent videoClient = new Intent(Intent.ACTION_VIEW);
									videoClient.setData(Uri.parse(youtube_url));
									startActivityForResult(videoClient, 1234);
								} else {
									new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
								}
							} else {
								new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
							}
						}
					});
					btnAudio.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							String audio_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + workinglife.media;
							new PlayAudioTask().execute(new String[]{audio_url});
						}
					});
					btnViewImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String image_url = "http://media.example/memorial_api/developer/uploads/memorial_media/" + workinglife.media_image;

							// Blocks repeat taps from the working-life dialog until ViewImageTask
							// clears the guard.
							if(!isOpeningWorkingLIfeImage) {
								isOpeningWorkingLIfeImage = true;
								new ViewImageTask().execute(new String[]{image_url, String.valueOf(objContribution.memorial_id)});
							}
						}
					});
					dialog.show();
				}
			});
			llWorkingLife.addView(tvViewMedia);
		}

	}

	/**
	 * Pairs with the registerBaseActivityReceiver call in onCreate, so the receiver lives exactly
	 * as long as the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	/**
	 * Checks an audio URL with a HEAD request in the background. On the UI thread it then either
	 * hands the URL to an audio app or shows the not-found message.
	 */
	private class PlayAudioTask extends AsyncTask<String, Void, Boolean> {

		private boolean error;
		private String audio_url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// error marks a null or empty URL, which skips the network call altogether.
			error = false;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			audio_url = params[0];
			if(audio_url == null || audio_url.equals("") ) {
				error = true;
				return false;
			}
			try {
				HttpURLConnection.setFollowRedirects(false);
				final HttpURLConnection con =  (HttpURLConnection) new URL(audio_url).openConnection();
				con.setRequestMethod("HEAD");
				// Only HTTP 200 counts as present. A 404, a redirect or an exception all give
				// false.
				return (con.getResponseCode() == HttpURLConnection.HTTP_OK) ? true : false;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean isAudioExist) {
			super.onPostExecute(isAudioExist);
			// The error path and a missing file show the same message, so the user sees no
			// difference between them.
			if(!error) {
				if(isAudioExist) {
					Intent viewMediaIntent = new Intent();
					viewMediaIntent.setAction(Intent.ACTION_VIEW);
					viewMediaIntent.setDataAndType(Uri.parse(audio_url),"audio/*");
					viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(viewMediaIntent);
				} else {
					new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_audio_not_exist)).setPositiveButton(getString(R.string.ok), null).show();
				}
			} else {
				new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_audio_not_exist)).setPositiveButton(getString(R.string.ok), null).show();
			}

		}


	}

	/**
	 * Checks an image URL with a HEAD request while the progress dialog is showing. If the file
	 * exists, it downloads it through GetFileTask under the name media plus the memorial id, then
	 * opens the local copy in an image viewer.
	 */
	private class ViewImageTask extends AsyncTask<String, Void, Boolean> {

		boolean error;
		String image_url, image_id;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			error = false;
			// Shown here and dismissed at the start of onPostExecute on both outcomes.
			progressDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			image_url = params[0];
			image_id = params[1];
			try {
				if(image_url == null || image_url.equals("") ) {
					error = true;
					return false;
				} else {
					HttpURLConnection.setFollowRedirects(false);
					final HttpURLConnection con =  (HttpURLConnection) new URL(image_url).openConnection();
					con.setRequestMethod("HEAD");

					// Only HTTP 200 counts. An exception from the request sets error as well,
					// which the check in onPostExecute relies on.
					return (con.getResponseCode() == HttpURLConnection.HTTP_OK) ? true : false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = true;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean isImageFileExists) {
			super.onPostExecute(isImageFileExists);
			progressDialog.dismiss();
			// Both conditions are tested because every error path also returns false. Example: an
			// empty URL yields error true and false, so the no-image message is shown.
			if(isImageFileExists && !error) {
				new GetFileTask(new FileDownloadListener() {

					@Override
					public void onFileDownload(String path) {
						Drawable d =  Drawable.createFromPath(path);
						if(d != null) {
							Intent intent = new Intent();
					        intent.setAction(Intent.ACTION_VIEW);
					        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
					        startActivity(intent);
						}
						// All four guards are cleared together, whichever section started the
						// task, once the download ends, whether or not the file decodes.
						isOpeningFamilyImage = false;
						isOpeningLegacyImage = false;
						isOpeningHobbieImage = false;
						isOpeningWorkingLIfeImage = false;
					}
				}).execute(image_url,"media"+image_id);
			} else {
				// The guards are cleared before the message, so the user can try again straight
				// after dismissing it.
				isOpeningFamilyImage = false;
				isOpeningLegacyImage = false;
				isOpeningHobbieImage = false;
				isOpeningWorkingLIfeImage = false;
				new AlertDialog.Builder(ViewContribution.this).setMessage(getString(R.string.msg_no_image)).setPositiveButton(getString(R.string.ok), null).show();
			}

		}


	}
}
