/*
 * Sends a password-reset request for an email address that is typed twice, and reports the
 * server's answer. onClickSubmit checks the two fields with FormValidate, then the email format,
 * the match between the two fields and the connection, and only then runs ForgotPasswordTask. The
 * task shows a blocking progress dialog, calls Soap.apiForgotPassword off the main thread and
 * classifies the reply with ErrorMgmt. Back on the main thread it shows either the sent message or
 * an error; success and most errors lead to LoginActivity.
 */
package com.pelrera.memorial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.utils.ElementToValidate;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.FormValidate;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class ForgotPassActivity extends BaseActivityWithoutMenu {

	EditText etEmail, etEmailConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass);
		initUI();
		registerBaseActivityReceiver();
		setTitle("Forgot Password");
	}
	
	@Override
	public void setTitle(CharSequence title) {

		super.setTitle(title);
		// Puts in a custom action bar with the title and a back arrow that simply finishes.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotPassActivity.this.finish();
			}
		});
		txtTitle.setText(title);

	}

	private void initUI() {
		etEmail = (EditText) findViewById(R.id.etEmail);
		etEmailConfirm = (EditText) findViewById(R.id.etEmailConfirm);
	}

	/**
	 * Checks run in order, and the first failure shows a toast and stops the submit.
	 */
	public void onClickSubmit(View v) {
		General.hideSoftKeyboard(this);

		String email = etEmail.getText().toString();
		String conf_email = etEmailConfirm.getText().toString();

		ArrayList<ElementToValidate> arrElemToValidate = new ArrayList<ElementToValidate>();
		ElementToValidate<EditText> elem = new ElementToValidate<EditText>(
				etEmail, EditText.class, getResources().getString(
						R.string.val_email));
		arrElemToValidate.add(elem);

		ElementToValidate<EditText> elem1 = new ElementToValidate<EditText>(
				etEmailConfirm, EditText.class, getResources().getString(
						R.string.val_conf_email));
		arrElemToValidate.add(elem1);

		FormValidate frmValidate = new FormValidate(arrElemToValidate);

		// When validate returns true, its message is shown as a toast and no request is made.
		if (frmValidate.validate()) {
			String message = frmValidate.getMessage();
			General.showToast(this, message);
		} else if (!General.isEmailValid(email)) {
			General.showToast(getBaseContext(), getString(R.string.err_email));
		} else if (!email.equals(conf_email)) {
			General.showToast(getBaseContext(),
					getString(R.string.err_email_match));
		} else {
			if (General.isConnectingToInternet(this)) {

				// The email is passed as the task's single parameter.
				new ForgotPasswordTask().execute(email);
			} else {
				// No internet connection
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.err_network_title)
						.setMessage(R.string.err_network_).setPositiveButton(
								getString(R.string.ok), null).show();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	private class ForgotPasswordTask extends AsyncTask<String, Void, Void> {
		ProgressDialog mDialog;
		/**
		 * error and res are shared between the background call and onPostExecute; onPreExecute
		 * resets them, so each run starts with no error and an empty reply.
		 */
		boolean error;
		String res;
		ErrorMgmt errorMgmt;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			errorMgmt = new ErrorMgmt(ForgotPassActivity.this);
			res = "";
			error = false;
			mDialog = new ProgressDialog(ForgotPassActivity.this);
			mDialog.setMessage("Loading...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Network exceptions are only logged, leaving res as "" and error false.
			try {
				res = Soap.apiForgotPassword(params[0]);
				error = errorMgmt.isEmailError(res);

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
			mDialog.dismiss();
			// res != "" compares references; when the call threw, res is still the "" literal set
			// in onPreExecute, which leads to the error branch.
			if (!error && res != "") {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ForgotPassActivity.this);
				alert.setMessage(
						ForgotPassActivity.this.getString(R.string.msg_email_sent))
						.setNeutralButton(ForgotPassActivity.this.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										Intent i = new Intent(ForgotPassActivity.this,
												LoginActivity.class);
										startActivity(i);
										// Finishing after starting login takes this screen off the
										// back stack.
										ForgotPassActivity.this.finish();

									}
								}).show();
			} else {
				String errorMsg = errorMgmt.getMessage();
				// The not-found reply gets a friendlier text, and its OK button keeps the user
				// here to correct the address; any other error message leads to LoginActivity like
				// success.
				if (errorMsg
						.equalsIgnoreCase("Email not Found in record.")) {
					errorMsg = "No such account exists.\n\nPlease check that you have registered and verified with the email address requested";
					AlertDialog.Builder alert = new AlertDialog.Builder(
							ForgotPassActivity.this);
					alert.setMessage(errorMsg)
							.setNeutralButton(ForgotPassActivity.this.getString(R.string.ok),
									null).show();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							ForgotPassActivity.this);
					alert.setMessage(errorMsg)
							.setNeutralButton(ForgotPassActivity.this.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent i = new Intent(ForgotPassActivity.this,
													LoginActivity.class);
											startActivity(i);
											ForgotPassActivity.this.finish();

										}
									}).show();

				}

			}
		}
	}

}
