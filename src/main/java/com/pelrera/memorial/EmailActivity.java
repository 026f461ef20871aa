/*
 * Shows a prefilled, read-only invitation, with recipients, subject and body taken from the
 * starting intent, and on Done hands it to an email app through a chooser. savebitmap first writes
 * the bundled logo to a PNG file, which is attached when the write worked. When the chooser
 * returns with REQUEST_CODE_SEND_EMAIL, InviteDialog opens with the same subject and message and
 * this screen closes.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.utils.General;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class EmailActivity extends BaseActivityWithoutMenu
{
	EditText  etEmailTo,etSubject,etBody;
	private final int REQUEST_CODE_SEND_EMAIL=1;
	String[] emails;
	String message;
	String subject;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initUI();
		setTitle("Invite");
		getDataFromIntent(getIntent());
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);	
		// responseCode is not looked at, so backing out of the email app leads to the same
		// InviteDialog step as sending.
		if(requestCode ==REQUEST_CODE_SEND_EMAIL)
		{
			Intent i = new Intent(EmailActivity.this, InviteDialog.class);
			i.putExtra("subject",subject);
			i.putExtra("message",message);
			startActivity(i);
			finish();
		}
	}
	private void getDataFromIntent(Intent intent)
	{
		if(intent.hasExtra("to"))
		{
			emails= intent.getStringArrayExtra("to");
			String to ="";
			for (int i = 0; i < emails.length; i++) {
				to+=emails[i]+",";
			}
			to = to.substring(0, to.length() -1);
			etEmailTo.setText(to);
		}
		// Each extra is optional; a missing one leaves its field blank, which the Done checks then
		// report.
		if(intent.hasExtra("subject"))
		{
			subject=intent.getStringExtra("subject");
			etSubject.setText(subject);
		}
		if(intent.hasExtra("message"))
		{
			message=intent.getStringExtra("message");
			etBody.setText(message);
		}

	}

	private void initUI()
	{
		etEmailTo=(EditText) findViewById(R.id.etEmail);
		etSubject=(EditText) findViewById(R.id.etSubject);
		etBody=(EditText) findViewById(R.id.etBody);
		// The fields are disabled, so the user reviews what will be sent but cannot edit it.
		etEmailTo.setEnabled(false);
		etBody.setEnabled(false);
		etSubject.setEnabled(false);		
	}
	@Override
	public void setTitle(CharSequence title) 
	{
		super.setTitle(title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		TextView txtTitle= (TextView) findViewById(R.id.txtTitle);
		Button btnDone=(Button) findViewById(R.id.btnDone);
		btnDone.setVisibility(View.VISIBLE);
		btnDone.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The checks read the displayed fields, but the email itself is built from emails,
				// subject and message as taken from the intent.
				if(etEmailTo.getText().toString().trim().equals(""))
					General.showToast(EmailActivity.this, getString(R.string.val_email));
				else if(etSubject.getText().toString().trim().equals(""))
					General.showToast(EmailActivity.this, getString(R.string.val_subject));
				else if(etBody.getText().toString().trim().equals(""))
					General.showToast(EmailActivity.this, getString(R.string.val_message));
				else
				{
					Bitmap myBitmap = null;		
					BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
					// Decodes the logo at 32 bits per pixel before it is saved as a PNG.
					bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					myBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.logo, bitmapFatoryOptions);
					File mFile = savebitmap(myBitmap);
					Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("message/rfc822");
				    intent.putExtra(Intent.EXTRA_EMAIL  , emails);
				    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				    intent.putExtra(Intent.EXTRA_TEXT   , message);
				    // A logo that could not be written is left out.
				    if (mFile != null)
				    	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
				    // Started for a result so that onActivityResult can follow up with
				    // InviteDialog once the chooser closes.
				    startActivityForResult(Intent.createChooser(intent, "Send Email"), REQUEST_CODE_SEND_EMAIL);
				}

			}
		});
		// In this layout the drawer icon slot is reused as a back button.
		ImageView imgBack=(ImageView) findViewById(R.id.imgDrawer);
		imgBack.setImageResource(R.drawable.back_icon);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				EmailActivity.this.finish();				
			}
		});
		txtTitle.setText(title);
	}

	private File savebitmap(Bitmap bmp) {
		// Writes to the same file each time, SplashItShare.png under
		// General.LogFilePath/SplashItTemp. It creates the folder if needed and deletes an old
		// copy first.
		String temp="SplashItShare";
		String path=General.LogFilePath;
		new File(path+"/SplashItTemp").mkdirs();	
		File file = new File(path+"/SplashItTemp", temp+ ".png");
		if (file.exists())
		{
			file.delete();
			file = new File(path+"/SplashItTemp", temp + ".png");
		}
		try {
			OutputStream outStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any write failure returns null, and the caller then leaves the attachment out.
			file=null;
		}

		return file;
	}
}
