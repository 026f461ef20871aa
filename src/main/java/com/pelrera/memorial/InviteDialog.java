package com.pelrera.memorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shown after the invitation e-mail: offers to send the same invitation (subject and message)
 * through other apps. Done opens the memorial when one was named, else just closes.
 */
public class InviteDialog extends Activity {
	String subject, message, memorial_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_request);
		subject = getIntent().getStringExtra("subject");
		message = getIntent().getStringExtra("message");
		memorial_id = getIntent().getStringExtra("memorial_id");
		((TextView) findViewById(R.id.txtDialogTitle)).setText(getString(R.string.invite_title));
		String name = getIntent().hasExtra("first_name")
				? getIntent().getStringExtra("first_name") + " " + getIntent().getStringExtra("last_name") : "";
		((TextView) findViewById(R.id.txtDialogBody)).setText(getString(R.string.invite_more, name).replace("  ", " "));
	}

	/** Done. */
	public void onClickNo(View v) {
		if (memorial_id != null)
			startActivity(new Intent(this, ViewSelctedMemorial.class).putExtra("memorial_id", memorial_id));
		finish();
	}

	/** Share the invitation through another app. */
	public void onClickYes(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		startActivity(Intent.createChooser(share, getString(R.string.invite_title)));
	}
}
