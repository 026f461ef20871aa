/*
 * Stand-in for Facebook sign-in (a sign-in service, not rebuilt here). It hands back the account
 * that the run says is signed in on the device, and cancels when there is none.
 */
package com.facebook.login;

import android.app.Activity;

public class FacebookSignIn {
	public static class Account {
		public final String id, firstName, lastName, email;

		public Account(String id, String firstName, String lastName, String email) {
			this.id = id;
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
		}
	}

	public interface Callback {
		void onSuccess(Account account);

		void onCancel();
	}

	private static Account signedIn;

	/** The account signed in on the device; null for none. */
	public static void setSignedInAccount(Account account) {
		signedIn = account;
	}

	public static void signIn(Activity activity, Callback callback) {
		if (signedIn == null)
			callback.onCancel();
		else
			callback.onSuccess(signedIn);
	}
}
