/*
 * Robolectric tests of the account screens (registration, email and Facebook login, password
 * reset, logout, profile and notification settings), run against the server replacement that
 * AppTest starts. Each test drives a screen through its views or click handlers, then calls
 * settle() so the started AsyncTasks and the main looper finish. It then checks toasts, dialogs,
 * the next started activity and BaseActivity.prefs. Users come from newUser, which registers and
 * logs in through Soap, so results are also checked on the server through Soap calls. The static
 * helpers are used by ContributionTest too.
 */
package com.pelrera.memorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.FacebookSignIn;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AccountTest extends AppTest {
	/**
	 * The Facebook test sets a signed-in account; clearing it after each test keeps later tests
	 * from finding one already signed in.
	 */
	@After
	public void signOutOfFacebook() {
		FacebookSignIn.setSignedInAccount(null);
	}

	/**
	 * Sets the field's text directly, so no key events or focus changes happen.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Robolectric's getNextStartedActivity takes the oldest started intent off the queue, so each
	 * call reports a different start; null means nothing was started since the last call.
	 */
	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Reads the message of the most recently shown AlertDialog, so it must be called after the
	 * action that opens the dialog.
	 */
	static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * The button's handler may start tasks or new screens, so settle() runs them before the caller
	 * asserts.
	 */
	void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		settle();
	}

	/**
	 * settle() runs any async work the click started before the latest toast is read.
	 */
	void clickAndExpectToast(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksItsFieldsInOrderThenCreatesTheAccountOnce() {
		// Each click is expected to stop at the first failing check, so the fields are filled one
		// at a time to walk through the checks in order.
		CreateAcc screen = Robolectric.setupActivity(CreateAcc.class);
		clickAndExpectToast(screen, R.id.btnCreateAcc, "Please enter your email address.");
		type(screen, R.id.etEmail, "not-an-email");
		clickAndExpectToast(screen, R.id.btnCreateAcc, "Please enter a valid email address.");
		// nanoTime makes the address unique, so the registration cannot collide with an account
		// left by an earlier test on the same server.
		String email = "new" + System.nanoTime() + "@example.org";
		type(screen, R.id.etEmail, email);
		clickAndExpectToast(screen, R.id.btnCreateAcc, "Please enter your password.");
		type(screen, R.id.etPwd, "abc");
		// "abc" has 3 characters, below the 6 the message asks for.
		clickAndExpectToast(screen, R.id.btnCreateAcc, "Password must have at least 6 characters.");
		type(screen, R.id.etPwd, "abcdef");
		clickAndExpectToast(screen, R.id.btnCreateAcc, "Please confirm your password.");
		type(screen, R.id.etConfirmPwd, "abcdeX");
		clickAndExpectToast(screen, R.id.btnCreateAcc, "The passwords do not match.");
		type(screen, R.id.etConfirmPwd, "abcdef");
		clickAndExpectToast(screen, R.id.btnCreateAcc, "Please accept the terms and conditions.");
		// The checkbox starts unchecked; one click checks it.
		screen.findViewById(R.id.chkTermsAndCond).performClick();
		screen.findViewById(R.id.btnCreateAcc).performClick();
		settle();
		assertEquals("Your account has been created. Please log in.", dialogMessage());
		// A successful registration leaves a security token in prefs.
		assertFalse(BaseActivity.prefs.getString("sec_token", "").isEmpty());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());

		// A second registration with the same email must be refused by the server, so the account
		// is created only once.
		CreateAcc again = Robolectric.setupActivity(CreateAcc.class);
		type(again, R.id.etEmail, email);
		type(again, R.id.etPwd, "abcdef");
		type(again, R.id.etConfirmPwd, "abcdef");
		again.findViewById(R.id.chkTermsAndCond).performClick();
		again.findViewById(R.id.btnCreateAcc).performClick();
		settle();
		assertEquals("An account with this email already exists.", dialogMessage());
	}

	/**
	 * Built with the given intent so LoginActivity sees extras such as activity_to_start; the
	 * sign-in handler is called directly with a null view.
	 */
	LoginActivity login(Intent intent, String email, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(screen, R.id.etEmail, email);
		type(screen, R.id.etPwd, password);
		screen.onClickSignIn(null);
		settle();
		return screen;
	}

	@Test
	public void loginSavesTheProfileAndOpensTheNextScreen() throws Exception {
		String[] user = newUser("Lena");
		// A wrong password gives a toast and starts no screen.
		LoginActivity wrong = login(new Intent(), user[0], "wrong-password");
		assertEquals("Login has failed. Please try again", ShadowToast.getTextOfLatestToast());
		assertNull(started(wrong));

		// newUser logged in once already, so flogin is "1": the profile opens.
		assertEquals(MyAccount.class.getName(), started(login(new Intent(), user[0], user[1])));
		assertEquals("Lena", BaseActivity.prefs.getString("user_fname", ""));
		assertTrue(BaseActivity.prefs.getBoolean("is_logged_in", false));

		// These extras ask the login screen to open a given memorial next; the memorial_id must be
		// passed on to it, and activity_to_start is reset to "" once used.
		Intent back = new Intent().putExtra("activity_to_start", "ViewSelctedMemorial").putExtra("memorial_id", "42");
		Intent next = shadowOf(login(back, user[0], user[1])).getNextStartedActivity();
		assertEquals(ViewSelctedMemorial.class.getName(), next.getComponent().getClassName());
		assertEquals("42", next.getStringExtra("memorial_id"));
		assertEquals("", BaseActivity.activity_to_start);
	}

	@Test
	public void facebookLoginUsesTheSignedInAccountAndCancelsWithoutOne() {
		LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
		// With no signed-in Facebook account the click ends as a cancel: the button is enabled
		// again and no screen starts.
		screen.findViewById(R.id.facebook_button).performClick();
		settle();
		assertTrue(screen.findViewById(R.id.facebook_button).isEnabled());
		assertNull(started(screen));

		String email = "fb" + System.nanoTime() + "@example.org";
		// The account's id, first name, last name and email; the email is unique per run.
		FacebookSignIn.setSignedInAccount(new FacebookSignIn.Account("fb" + email, "Faye", "Brook", email));
		screen.findViewById(R.id.facebook_button).performClick();
		settle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// A Facebook login goes to MainActivity with the CreateAcc extra and keeps the email and
		// first name in prefs.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("CreateAcc", next.getStringExtra("CreateAcc"));
		assertEquals(email, BaseActivity.prefs.getString("email", ""));
		assertEquals("Faye", BaseActivity.prefs.getString("user_fname", ""));
	}

	@Test
	public void forgotPasswordSendsForKnownEmailsOnly() throws Exception {
		String[] user = newUser("Fred");
		ForgotPassActivity screen = Robolectric.setupActivity(ForgotPassActivity.class);
		type(screen, R.id.etEmail, "nobody" + System.nanoTime() + "@example.org");
		// The confirmation field copies the email field, so only the unknown address can make the
		// request fail.
		type(screen, R.id.etEmailConfirm, ((TextView) screen.findViewById(R.id.etEmail)).getText().toString());
		screen.onClickSubmit(null);
		settle();
		assertTrue(dialogMessage().startsWith("No such account exists."));

		type(screen, R.id.etEmail, user[0]);
		type(screen, R.id.etEmailConfirm, user[0]);
		screen.onClickSubmit(null);
		settle();
		assertEquals("An email to reset your password has been sent.", dialogMessage());
		// Dismissing the success dialog sends the user to the login screen.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(LoginActivity.class.getName(), started(screen));
	}

	@Test
	public void logoutEndsTheSessionAndShowsHome() throws Exception {
		String[] user = newUser("Lou");
		// Puts the session straight into prefs, skipping the login screen.
		logIn(user);
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.onClickDrawer();
		// The drawer is an AlertDialog list; the item at position 9 is the one this test expects
		// to log out.
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(9);
		settle();
		assertFalse(BaseActivity.prefs.getBoolean("is_logged_in", false));
		assertTrue(home.isFinishing());
		assertEquals(MainActivity.class.getName(), started(home));
		// After logout the server no longer accepts the user's token.
		assertEquals(SoapCallsTest.EXPIRED, Soap.notificationDays(user[2], "dev", user[3], "2"));
	}

	@Test
	public void myProfileShowsEditsSavesAndDeletes() throws Exception {
		String[] user = newUser("Mia");
		// Logging in through the screen fills the prefs the profile screen reads its fields from.
		login(new Intent(), user[0], user[1]);
		MyAccount screen = Robolectric.setupActivity(MyAccount.class);
		assertEquals("Mia", ((EditText) screen.findViewById(R.id.etFirstName)).getText().toString());
		assertEquals(user[0], ((TextView) screen.findViewById(R.id.txtEmail)).getText().toString());

		type(screen, R.id.etFirstName, "Maria");
		type(screen, R.id.etTelephone, "555 0100");
		((Spinner) screen.findViewById(R.id.spCountry)).setSelection(3);
		// Tapping the photo starts an ACTION_PICK; the result is then fed back with the test PNG's
		// file URI, as a gallery would return it.
		screen.findViewById(R.id.imgUser).performClick();
		File photo = file(".png");
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		screen.onClickSave(null);
		settle();
		assertEquals("Your profile has been saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("Algeria", BaseActivity.prefs.getString("user_country", ""));
		// The saved profile is read back from the server with the token login stored, to check
		// that the new name, telephone and image reached it.
		JSONObject saved = new JSONObject(Soap.getUserDetail(user[2], "dev", BaseActivity.prefs.getString("sec_token", ""), user[2]))
				.getJSONArray("success").getJSONObject(0);
		assertEquals("Maria", saved.getString("first_name"));
		assertEquals("555 0100", saved.getString("telephone_no"));
		assertTrue(saved.getString("user_image").endsWith(photo.getName()));

		// Deleting asks for confirmation; the positive button confirms, after which the session
		// ends and the old password no longer logs in.
		screen.onClickDeleteAccount(null);
		press(DialogInterface.BUTTON_POSITIVE);
		settle();
		assertFalse(BaseActivity.prefs.getBoolean("is_logged_in", false));
		assertEquals(MainActivity.class.getName(), started(screen));
		assertTrue(Soap.login(user[0], user[1], "dev", "0").contains("Login Failed"));
	}

	@Test
	public void notificationsSendTheChosenDaysAndLogOutOnAnExpiredToken() throws Exception {
		String[] user = newUser("Nia");
		logIn(user);
		SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
		// Loading the screen's current setting must not send an update, so no toast appears yet.
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		((Spinner) screen.findViewById(R.id.spNotification)).setSelection(2);
		settle();
		assertEquals("Notification settings updated.", ShadowToast.getTextOfLatestToast());

		screen.onClickPrivacy(null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

		// A token the server does not know makes the next update fail with the expired-token
		// dialog.
		BaseActivity.prefs.edit().putString("sec_token", "stale").commit();
		((Spinner) screen.findViewById(R.id.spNotification)).setSelection(4);
		settle();
		assertEquals("Security Token Expired", dialogMessage());
		// Closing that dialog opens the login screen and clears the stored user_id.
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", BaseActivity.prefs.getString("user_id", ""));
	}
}
