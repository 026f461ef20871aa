/*
 * Runs a camera QR scanner and turns each decoded code into server calls through two chained
 * AsyncTasks. onQRCodeRead beeps and, if no request is in flight, starts ValidateQRCodeTask. A
 * valid code either goes back to the caller as the activity result or goes to
 * GetMemorialDetailTask. That task opens the matching memorial, or else the login or
 * memorial-creation screen. The isCallingApi flag is shared by the reader callback and both tasks:
 * it is set before each request and cleared only where the flow ends without finishing the
 * activity, so repeated reads of one code do not start duplicate requests.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecoderActivity extends BaseActivityWithoutMenu implements QRCodeReaderView.OnQRCodeReadListener 
{

	private TextView myTextView;
	private QRCodeReaderView mydecoderview;
	private ImageView line_image;
	/**
	 * True when the caller expects the scanned code back as a result instead of having the
	 * memorial opened.
	 */
	private boolean isStartedForResult=false;
	private boolean isCallingApi=false;
	/**
	 * Limits the shop page to one launch per two seconds; a delayed Handler post in invalidQrCode
	 * resets it.
	 */
	private boolean isURLOpen=false;
	/**
	 * Raw scanned text, set by ValidateQRCodeTask and reused by the detail lookup and the returned
	 * result.
	 */
	private String qr_code=null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decoder);
		setTitle("Scan QR Code");
		if(getIntent().hasExtra("for_result"))
		{
			// Read only when the extra is present; without it the field keeps false.
			isStartedForResult = getIntent().getBooleanExtra("for_result", true);
		}
		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);

		myTextView = (TextView) findViewById(R.id.exampleTextView);
		myTextView.setVisibility(View.GONE);

		line_image = (ImageView) findViewById(R.id.red_line_image);

		// Moves the line from the top to half the parent's height over 1 s, reversing forever.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		line_image.setAnimation(mAnimation);

	}
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle= (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack=(ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				DecoderActivity.this.finish();				
			}
		});;
		txtTitle.setText(title);
	}

	// Called when a QR is decoded
	// "text" : the text encoded in QR
	// "points" : points where QR control points are placed
	@Override
	public synchronized void onQRCodeRead(String text, PointF[] points)
	{
		// The beep and the text update happen on every read, even when isCallingApi causes the
		// read to be dropped.
		MediaPlayer beep = MediaPlayer.create(DecoderActivity.this, R.raw.beep);
		// Each beep's player is released once it has played.
		beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		beep.start();
		myTextView.setText(text);		
		// Reads that arrive while a request runs are dropped. The flag is set before the task
		// starts, so the next decoded frame already sees it.
		if(!isCallingApi)
		{
			if(!General.isConnectingToInternet(DecoderActivity.this))
			{
				General.showToast(this, getString(R.string.err_network_));
			}
			else
			{
				isCallingApi=true;
				new ValidateQRCodeTask().execute(text);
			}
		}
	}

	public void cameraNotFound() 
	{

	}

	public void QRCodeNotFoundOnCamImage() 
	{

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera runs only while the activity is in the foreground: startCamera here pairs
		// with stopCamera in onPause.
		mydecoderview.startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mydecoderview.stopCamera();
	}

	private class ValidateQRCodeTask extends AsyncTask<String, Void, Void>
	{
		private String message;
		private boolean error;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();	
		}

		@Override
		protected Void doInBackground(String... params) 
		{
			try 
			{
				// Written to the outer field from the worker thread; later steps read it on the UI
				// thread after this task has ended.
				qr_code = params[0];
				String res = Soap.apiValidateQRCode(qr_code);
				if(!TextUtils.isEmpty(res))
				{
					JSONObject objRes = new JSONObject(res);
					// A reply whose "success" key is absent or null counts as an error, and its
					// text comes from error.message[0]. An empty reply or any network or JSON
					// failure gives the generic message.
					if(!objRes.isNull("success"))
					{
						error = false;
						message = objRes.getJSONObject("success").getJSONArray("message").getString(0);
					}
					else
					{
						error = true;
						message = objRes.getJSONObject("error").getJSONArray("message").getString(0);
					}
				}
				else
				{
					error = true;
					message = "Problem in loading data.";
				}
			} 
			catch (ClientProtocolException e) 
			{
				error = true;
				message = "Problem in loading data.";
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				error = true;
				message = "Problem in loading data.";
				e.printStackTrace();
			} catch (JSONException e) {
				error = true;
				message = "Problem in loading data.";
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if(!error)
			{
				// Validation succeeded, so the code is either looked up as a memorial or returned
				// to the caller.
				if(!isStartedForResult)
				{
					if(General.isConnectingToInternet(DecoderActivity.this))
					{	
						// isCallingApi stays set while the memorial is looked up.
						isCallingApi=true;
						new GetMemorialDetailTask().execute();
					}
					else
					{
						new AlertDialog.Builder(DecoderActivity.this).setTitle(R.string.err_network_title)
						.setMessage(R.string.err_network_)
						.setPositiveButton(getString(R.string.ok), null)
						.show();
						isCallingApi=false;
					}
				}
				else
				{
					// The result carries the cleaned code from getQRCodeFromBaseUrl, not the raw
					// scanned text.
					Intent data = new Intent();
					data.putExtra("qr_code", getQRCodeFromBaseUrl(qr_code));
					setResult(RESULT_OK, data);
					finish();
				}
			}
			else
			{
				// invalidQrCode also clears isCallingApi, so the next scan is accepted.
				invalidQrCode();
			}
		}
	}

	private void invalidQrCode()
	{
		// While the flag is set, another invalid scan within two seconds does not open a second
		// browser window.
		if(!isURLOpen)
		{
			isURLOpen=true;
			// Opens the shop page in an external browser and tells the user the code was not
			// recognized.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://www.memorial-store.example/shop/"));
			startActivity(i);
			General.showToast(this, getString(R.string.err_invalid_qr_code));
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {					
					isURLOpen=false;
				}
			}, 2*1000);
		}
		// Cleared whether or not the browser was opened.
		this.isCallingApi = false;
	}

	private class GetMemorialDetailTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progressDialog;
		boolean error;
		String res=""; 
		ErrorMgmt errorMgmt;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			this.res="";
			errorMgmt = new ErrorMgmt(DecoderActivity.this);
			error = false;
			progressDialog = new ProgressDialog(DecoderActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Loads the default shared preferences into prefs before user_id and sec_token are
			// read; both default to empty strings.
			prefs = PreferenceManager.getDefaultSharedPreferences(DecoderActivity.this);
			String user_id = BaseActivity.prefs.getString("user_id", "");
			String sec_token = BaseActivity.prefs.getString("sec_token", "");
			try 
			{
				// getDeviceId runs before regId is read for the request.
				getDeviceId(DecoderActivity.this);
				String decoded_qr_code = getQRCodeFromBaseUrl(qr_code);
				res = Soap.apiGetSingleMemorial(user_id,regId,sec_token,"", decoded_qr_code);
				// error takes ErrorMgmt's isSecTokenExpired verdict on the reply; a network
				// failure sets it as well.
				error = errorMgmt.isSecTokenExpired(res);
			} 
			catch (ClientProtocolException e) 
			{
				error = true;
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				error = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On an empty or token-expired response the dialog is dismissed and the scanner stays
			// open for the next scan.
			if(!"".equals(res) && !error)
			{
				try 
				{
					res = res.trim();
					// A reply starting with "{" takes this branch. The user goes to login if
					// is_logged_in is false, otherwise to memorial creation with an empty address.
					// The cleaned code is saved under "qr_code" in prefs.
					if (res.startsWith("{")) 
					{
						JSONObject objERROR = new JSONObject(res).getJSONObject("error");
						// Read only to confirm that error.message[0] exists; if it does not,
						// JSONException skips the navigation below.
						objERROR.getJSONArray("message").getString(0);
						error = true;
						if(!prefs.getBoolean("is_logged_in", false))
						{
							startActivity(new Intent(DecoderActivity.this,LoginActivity.class));	
						}
						else
						{
							Intent i = new Intent(DecoderActivity.this,CreateMemorialActivity.class);
							i.putExtra("address", "");
							startActivity(i);
						}
						SharedPreferences.Editor e = prefs.edit();
						e.putString("qr_code", getQRCodeFromBaseUrl(qr_code));
						e.commit();
					}
					else
					{
						// Any other reply is parsed as a JSON array whose first element describes
						// the memorial; without memorial_id nothing is opened.
						JSONObject objJSON = new JSONArray(res).getJSONObject(0);
						if (!objJSON.isNull("memorial_id")) 
						{
							String memorial_id = objJSON.getString("memorial_id");
							String isJoined = objJSON.getString("is_join");
							Intent i = new Intent(DecoderActivity.this, ViewSelctedMemorial.class);
							i.putExtra("memorial_id", memorial_id);
							i.putExtra("is_join", isJoined);
							// The whole raw reply is passed on as "res".
							i.putExtra("res", res); 
							startActivity(i);
						}
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				// Runs after both branches and after a JSONException, so any non-empty,
				// non-expired reply closes the scanner.
				finish();
			}
			else
				isCallingApi=false;
		}
	}
	/**
	 * Used for the result, the detail request and the stored "qr_code", so all three get the same
	 * cleaned code.
	 */
	private String getQRCodeFromBaseUrl(String qr_code)
	{
		// Keeps the text after the last '/', e.g. "a/b/XYZ" gives "XYZ". Text ending in '/' leaves
		// an empty code, which is returned as it is.
		String code = qr_code.substring(qr_code.lastIndexOf("/")+1).trim();
		// Logs the code and its length at error level.
		Log.e("QRCode",code);
		char[] chars = code.toCharArray();
		Log.e("QRCode",""+chars.length);
		int firstChar = chars.length > 0 ? chars[0] : 0;
		// Drop a leading zero-width space (U+200B) from a 9-character code
		if(code.length()==9 && (firstChar==8203))
		{
			// replace removes every U+200B in the code, so a 9-char code with a leading one comes
			// back as 8 chars.
			return code.replace(String.valueOf(chars[0]), "");
		}
		return code;
	}
}
