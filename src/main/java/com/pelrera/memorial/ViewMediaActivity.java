/*
 * Shows a memorial's media in three collapsible sections (image, audio and video), built from
 * comma-separated lists passed in the launching Intent. onCreate inflates the layout, looks up the
 * views, then fills arrImage, arrAudio and arrVideo. Each header arrow collapses the other two
 * sections and then toggles its own, so at most one grid or empty-list message is visible at a
 * time. Tapping a grid item picks the entry by position from the matching list. Images and audio
 * are first checked with an HTTP HEAD request on a background task and then handed to an external
 * viewer, while videos open directly if the entry is a web URL.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrera.memorial.adapters.ViewAudioAdapter;
import com.pelrera.memorial.adapters.ViewImageAdapter;
import com.pelrera.memorial.adapters.ViewVideoAdapter;
import com.pelrera.memorial.interfaces.FileDownloadListener;
import com.pelrera.memorial.utils.GetFileTask;
import com.pelrera.memorial.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ViewMediaActivity extends BaseActivityWithoutMenu
{

	/**
	 * The imgView* arrows swap between arrow and arrow_down to show whether a section is open; the
	 * imgLine* views are only ever hidden, by the hide*Tab methods.
	 */
	ImageView imgLineViewImage, imgLineViewAudio, imgLineViewVideo, imgViewImage, imgViewAudio, imgViewVideo;
	GridView gvImageData, gvAudioData, gvVideoData;
	LinearLayout llHeaderImage, llHeaderAudio, llHeaderVideo;
	TextView txtViewImage, txtViewAudio, txtViewVideo, txtNoImage, txtNoAudio, txtNoVideo;
	String imagePath, audioPath, videoPath;
	/**
	 * Split entries in the order given; grid positions index straight into these lists, so each
	 * adapter must be built from the same list its click listener reads.
	 */
	private ArrayList<String> arrImage, arrAudio, arrVideo;

	/**
	 * Passed to ViewImageTask to name the downloaded file "media" + memorial_id; if the extra is
	 * absent it stays null and the name becomes "medianull".
	 */
	String memorial_id;

	/**
	 * Decides whether the next arrow tap opens or closes a section; closeOtherTabsExcept* resets
	 * the other two flags to false.
	 */
	boolean isViewImageOpened = false, isViewAudioOpened = false, isViewVideoOpened = false;

	ViewImageAdapter viewImageAdapter;
	ViewAudioAdapter viewAudioAdapter;
	ViewVideoAdapter viewVideoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_media);
		setTitle("Media");
		initUI();
		// The lists must exist before getDataFromIntent adds to them; the listeners set in initUI
		// read these fields only when clicked, so creating the lists after initUI works.
		arrImage = new ArrayList<String>();
		arrVideo = new ArrayList<String>();
		arrAudio = new ArrayList<String>();
		getDataFromIntent(getIntent());
	}

	private void getDataFromIntent(Intent intent)
	{
		// Every extra is optional: a missing key leaves memorial_id null or the list empty, and an
		// empty list later shows the "no media" text.
		if (intent.hasExtra("memorial_id"))
		{
			memorial_id = intent.getStringExtra("memorial_id");
		}

		if (intent.hasExtra("image"))
		{
			imagePath = intent.getStringExtra("image");
			// For example "a.jpg,b.jpg" gives two entries; String.split drops trailing empty
			// strings, so "a.jpg," gives just one.
			String[] sepratedImages = imagePath.split(",");
			for (int i = 0; i < sepratedImages.length; i++)
			{
				arrImage.add(sepratedImages[i]);
			}
		}

		if (intent.hasExtra("audio"))
		{
			audioPath = intent.getStringExtra("audio");
			String[] sepratedAudio = audioPath.split(",");
			for (int i = 0; i < sepratedAudio.length; i++)
			{
				arrAudio.add(sepratedAudio[i]);
			}
		}

		if (intent.hasExtra("video"))
		{
			videoPath = intent.getStringExtra("video");
			String[] sepratedVideo = videoPath.split(",");
			for (int i = 0; i < sepratedVideo.length; i++)
			{
				arrVideo.add(sepratedVideo[i]);
			}
		}
	}

	private void initUI()
	{
		llHeaderImage = (LinearLayout) findViewById(R.id.llHeaderImage);
		llHeaderAudio = (LinearLayout) findViewById(R.id.llHeaderAudio);
		llHeaderVideo = (LinearLayout) findViewById(R.id.llHeaderVideo);
		imgViewImage = (ImageView) findViewById(R.id.imgViewImage);
		imgViewVideo = (ImageView) findViewById(R.id.imgViewVideo);
		imgViewAudio = (ImageView) findViewById(R.id.imgViewAudio);
		gvImageData = (GridView) findViewById(R.id.gvViewImageData);
		gvAudioData = (GridView) findViewById(R.id.gvViewAudioData);
		gvVideoData = (GridView) findViewById(R.id.gvViewVideoData);
		imgLineViewImage = (ImageView) findViewById(R.id.imgLineViewImage);
		imgLineViewAudio = (ImageView) findViewById(R.id.imgLineViewAudio);
		imgLineViewVideo = (ImageView) findViewById(R.id.imgLineViewVideo);
		txtViewImage = (TextView) findViewById(R.id.txtViewImage);
		txtViewAudio = (TextView) findViewById(R.id.txtViewAudio);
		txtViewVideo = (TextView) findViewById(R.id.txtViewVideo);
		txtNoImage = (TextView) findViewById(R.id.txtNoImage);
		txtNoAudio = (TextView) findViewById(R.id.txtNoAudio);
		txtNoVideo = (TextView) findViewById(R.id.txtNoVideo);
		gvImageData.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position maps directly to arrImage because ViewImageAdapter was built from that
				// same list.
				openImage(arrImage.get(position));
			}
		});
		gvAudioData.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openAudio(arrAudio.get(position));
			}
		});
		gvVideoData.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openVideo(arrVideo.get(position));
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// The custom action bar layout replaces the default title; txtTitle and imgBack are looked
		// up only after setCustomView so they exist.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		txtTitle.setText(title);
	}

	/**
	 * Public with a single View parameter, the form a layout's android:onClick binding calls; the
	 * View argument is not used.
	 */
	public void onClickViewImageArrow(View v)
	{
		loaddImages();
	}

	public void onClickViewAudioArrow(View v)
	{
		loadAudio();
	}

	public void onClickViewVideoArrow(View v)
	{
		loadVideo();
	}

	private void loaddImages()
	{
		// Collapsing the others first means every tap, opening or closing, leaves the audio and
		// video sections closed.
		closeOtherTabsExceptImage();
		if (!isViewImageOpened)
		{
			// An empty list shows the txtNoImage message in place of the grid.
			if (arrImage.size() == 0)
			{
				showNoImages();
			}
			else
			{
				gvImageData.setVisibility(View.VISIBLE);
				// A fresh adapter is created each time the section opens.
				viewImageAdapter = new ViewImageAdapter(this, arrImage);
				gvImageData.setAdapter(viewImageAdapter);
			}
			imgViewImage.setImageResource(R.drawable.arrow_down);
			isViewImageOpened = true;
		}
		else
		{
			// Closing hides whichever view opening showed, chosen by the same size test; the lists
			// are filled only in onCreate, so both branches agree.
			if (arrImage.size() == 0)
			{
				hideNoImages();
			}
			else
			{
				gvImageData.setVisibility(View.GONE);
			}
			imgViewImage.setImageResource(R.drawable.arrow);
			isViewImageOpened = false;
		}
	}

	/**
	 * Same open/close toggle as loaddImages, applied to the audio views.
	 */
	private void loadAudio()
	{
		closeOtherTabsExceptAudio();
		if (!isViewAudioOpened)
		{
			if (arrAudio.size() == 0)
			{
				showNoAudio();
			}
			else
			{
				gvAudioData.setVisibility(View.VISIBLE);
				viewAudioAdapter = new ViewAudioAdapter(this, arrAudio);
				gvAudioData.setAdapter(viewAudioAdapter);
			}
			imgViewAudio.setImageResource(R.drawable.arrow_down);
			isViewAudioOpened = true;
		}
		else
		{
			if (arrAudio.size() == 0)
			{
				hideNoAudio();
			}
			else
			{
				gvAudioData.setVisibility(View.GONE);
			}
			imgViewAudio.setImageResource(R.drawable.arrow);
			isViewAudioOpened = false;
		}
	}

	/**
	 * Same open/close toggle as loaddImages, applied to the video views.
	 */
	private void loadVideo()
	{
		closeOtherTabsExceptVideo();
		if (!isViewVideoOpened)
		{
			if (arrVideo.size() == 0)
			{
				showNoVideo();
			}
			else
			{
				gvVideoData.setVisibility(View.VISIBLE);
				viewVideoAdapter = new ViewVideoAdapter(this, arrVideo);
				gvVideoData.setAdapter(viewVideoAdapter);
			}
			imgViewVideo.setImageResource(R.drawable.arrow_down);
			isViewVideoOpened = true;
		}
		else
		{
			if (arrVideo.size() == 0)
			{
				hideNoVideo();
			}
			else
			{
				gvVideoData.setVisibility(View.GONE);
			}
			imgViewVideo.setImageResource(R.drawable.arrow);
			isViewVideoOpened = false;
		}
	}

	/**
	 * Collapses audio and video: hides the grid and the empty message, restores the right arrow
	 * and clears the open flag.
	 */
	private void closeOtherTabsExceptImage()
	{
		hideNoAudio();
		gvAudioData.setVisibility(View.GONE);
		imgViewAudio.setImageResource(R.drawable.arrow);
		isViewAudioOpened = false;
		hideNoVideo();
		gvVideoData.setVisibility(View.GONE);
		imgViewVideo.setImageResource(R.drawable.arrow);
		isViewVideoOpened = false;
	}

	private void closeOtherTabsExceptAudio()
	{
		hideNoImages();
		gvImageData.setVisibility(View.GONE);
		imgViewImage.setImageResource(R.drawable.arrow);
		isViewImageOpened = false;
		hideNoVideo();
		gvVideoData.setVisibility(View.GONE);
		imgViewVideo.setImageResource(R.drawable.arrow);
		isViewVideoOpened = false;
	}

	private void closeOtherTabsExceptVideo()
	{
		hideNoImages();
		gvImageData.setVisibility(View.GONE);
		imgViewImage.setImageResource(R.drawable.arrow);
		isViewImageOpened = false;
		hideNoAudio();
		gvAudioData.setVisibility(View.GONE);
		imgViewAudio.setImageResource(R.drawable.arrow);
		isViewAudioOpened = false;
	}

	/**
	 * Hides the whole image header: label, arrow, divider line and container.
	 */
	private void hideImageTab()
	{
		txtViewImage.setVisibility(View.GONE);
		imgViewImage.setVisibility(View.GONE);
		imgLineViewImage.setVisibility(View.GONE);
		llHeaderImage.setVisibility(View.GONE);
	}

	private void hideAudioTab()
	{
		txtViewAudio.setVisibility(View.GONE);
		imgViewAudio.setVisibility(View.GONE);
		imgLineViewAudio.setVisibility(View.GONE);
		llHeaderAudio.setVisibility(View.GONE);
	}

	private void hideVideoTab()
	{
		txtViewVideo.setVisibility(View.GONE);
		imgViewVideo.setVisibility(View.GONE);
		imgLineViewVideo.setVisibility(View.GONE);
		llHeaderVideo.setVisibility(View.GONE);
	}

	private void openImage(String imagePath)
	{
		// Entries are file names appended to the fixed upload directory, so "a.jpg" becomes
		// ".../memorial_media/a.jpg".
		String image_url = "http://media-host.example/memorial_api/developer/uploads/memorial_media/" + imagePath;
		new ViewImageTask().execute(image_url, memorial_id);
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground runs the HEAD check
	 * off it, and onPostExecute either starts the download through GetFileTask or shows
	 * msg_no_image.
	 */
	private class ViewImageTask extends AsyncTask<String, Void, Boolean>
	{
		String image_url, image_id;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after the
		 * background step has finished.
		 */
		boolean error;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			error = false;
			// The dialog stays up through the check and the download; it is dismissed in the
			// download callback or in the not-found branch.
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			boolean isImageFileExists = false;
			image_url = params[0];
			image_id = params[1];
			try
			{
				if (image_url == null || image_url.equals(""))
				{
					error = true;
				}
				else
				{
					// setFollowRedirects is static, so it applies to every HttpURLConnection in
					// the process; with it off, a 3xx reply is not followed and counts as missing
					// because only 200 passes.
					HttpURLConnection.setFollowRedirects(false);
					HttpURLConnection con = (HttpURLConnection) new URL(image_url).openConnection();
					// HEAD fetches headers only, so existence is checked without downloading the
					// body; the empty Accept-Encoding asks for no compression.
					con.setRequestMethod("HEAD");
					con.setRequestProperty("Accept-Encoding", "");
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						isImageFileExists = true;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				error = true;
			}
			// On an exception this stays false and error is true, so onPostExecute shows the
			// not-found message.
			return isImageFileExists;
		}

		@Override
		protected void onPostExecute(Boolean isImageFileExists)
		{
			super.onPostExecute(isImageFileExists);
			if (isImageFileExists && !error)
			{
				// GetFileTask gets the URL and the name "media" + memorial_id; its callback
				// receives the local path it produced.
				new GetFileTask(new FileDownloadListener()
				{
					@Override
					public void onFileDownload(String path)
					{
						// Dismissed before decoding, so the dialog closes even when the file is
						// not an image and nothing opens.
						progressDialog.dismiss();
						Drawable d = Drawable.createFromPath(path);
						// Drawable.createFromPath returns null when the file cannot be decoded; in
						// that case no viewer is launched.
						if (d != null)
						{
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							bitmap = Utils.rotateBitmap(path, bitmap);
							// The rotated bitmap is written back over the same path as a JPEG at
							// quality 100, so the viewer opens the re-encoded file.
							persistImage(bitmap, path);

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
							startActivity(intent);
						}
					}
				}).execute(image_url, "media" + image_id);
			}
			else
			{
				progressDialog.dismiss();
				new AlertDialog.Builder(ViewMediaActivity.this).setMessage(getString(R.string.msg_no_image))
						.setPositiveButton(getString(R.string.ok), null).show();
			}
		}
	}

	private void openAudio(String audioPath)
	{
		String audio_url = "http://media-host.example/memorial_api/developer/uploads/memorial_media/" + audioPath;
		new PlayAudioTask().execute(audio_url);
	}

	/**
	 * Runs the same HEAD check as ViewImageTask but without a progress dialog; on success the
	 * remote URL itself, not a downloaded copy, goes to an external player.
	 */
	private class PlayAudioTask extends AsyncTask<String, Void, Boolean>
	{
		private String audio_url;
		private boolean error;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			error = false;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			boolean isExist = false;
			audio_url = params[0];
			// error is set only for a null or empty URL; an exception leaves error false but
			// isExist false, and both cases reach the same alert.
			if (audio_url == null || audio_url.equals(""))
			{
				error = true;
			}
			else
			{
				try
				{
					HttpURLConnection.setFollowRedirects(false);
					HttpURLConnection con = (HttpURLConnection) new URL(audio_url).openConnection();
					con.setRequestMethod("HEAD");
					con.setRequestProperty("Accept-Encoding", "");
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						isExist = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return isExist;
		}

		@Override
		protected void onPostExecute(Boolean isAudioExist)
		{
			super.onPostExecute(isAudioExist);
			if (error || !isAudioExist)
			{
				new AlertDialog.Builder(ViewMediaActivity.this).setMessage(getString(R.string.msg_audio_not_exist)).setPositiveButton(getString(R.string.ok), null)
						.show();
			}
			else
			{
				Intent viewMediaIntent = new Intent();
				viewMediaIntent.setAction(Intent.ACTION_VIEW);
				viewMediaIntent.setDataAndType(Uri.parse(audio_url), "audio/*");
				// NEW_TASK starts the player in its own task; SINGLE_TOP reuses an instance
				// already on top.
				viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(viewMediaIntent);
			}
		}
	}

	private void openVideo(String videoPath)
	{
		// Video entries are used as complete URLs, unlike image and audio entries, which are
		// appended to the upload directory.
		String youtube_url = videoPath;

		// Only entries that match Patterns.WEB_URL are opened; anything else shows msg_no_video.
		if (Patterns.WEB_URL.matcher(youtube_url).matches())
		{
			Intent videoClient = new Intent(Intent.ACTION_VIEW);
			videoClient.setData(Uri.parse(youtube_url));
			startActivityForResult(videoClient, 1234);
		}
		else
		{
			new AlertDialog.Builder(this).setMessage(getString(R.string.msg_no_video)).setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	/**
	 * Overwrites the file at imagePath with the bitmap as a JPEG at quality 100; write errors are
	 * only logged, and the path is returned either way.
	 */
	private String persistImage(Bitmap bitmap, String imagePath)
	{
		File imageFile = new File(imagePath);
		try
		{
			OutputStream os = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
		}
		catch (Exception e)
		{
			Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
		}
		return imageFile.getAbsolutePath();
	}

	/**
	 * Inserts the bitmap into the MediaStore image collection under the title "Title" and returns
	 * the content path it reports, parsed as a Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Visibility of no images
	 */

	private void showNoImages()
	{
		// Shown in place of the image grid when arrImage is empty.
		txtNoImage.setVisibility(View.VISIBLE);
	}

	private void hideNoImages()
	{
		txtNoImage.setVisibility(View.GONE);
	}

	/**
	 * Visibility of no audio
	 */
	private void showNoAudio()
	{
		txtNoAudio.setVisibility(View.VISIBLE);
	}

	private void hideNoAudio()
	{
		txtNoAudio.setVisibility(View.GONE);
	}

	/**
	 * Visibility of no video
	 */
	private void showNoVideo()
	{
		txtNoVideo.setVisibility(View.VISIBLE);
	}

	private void hideNoVideo()
	{
		txtNoVideo.setVisibility(View.GONE);
	}
}
