/*
 * Drives Soap calls that no screen issues yet and checks each through the answer of a later call,
 * not only through its own reply. Each test makes its email or surname unique with
 * System.nanoTime, so repeated runs against the same server state don't collide.
 */
package com.pelrera.memorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelrera.memorial.utils.Soap;

import org.json.JSONObject;
import org.junit.Test;


/** The calls no screen makes yet, each checked by its effect on a later call. */
public class SoapCallsTest extends AppTest {
	/**
	 * The whole text of the token error: the server wraps TOKEN_EXPIRED in error and message and
	 * writes JSON without spaces, so whole-string equality holds.
	 */
	static final String EXPIRED = "{\"error\":{\"message\":\"Security Token Expired\"}}";

	@Test
	public void socialLoginsFindTheSameUserByTheirId() throws Exception {
		String email = "social" + System.nanoTime() + "@example.org";
		JSONObject fb = new JSONObject(Soap.apiFacebookLogin("fb-1" + email, "Fay", "Book", email, "", "", "", "0", "dev", "1", ""));
		assertEquals("0", fb.getString("flogin"));
		// Same Facebook id with an empty email: the server finds the user by fb_id first, and
		// flogin is now "1" because the first login cleared first_login.
		JSONObject again = new JSONObject(Soap.apiFacebookLogin("fb-1" + email, "Fay", "Book", "", "", "", "", "0", "dev", "1", ""));
		assertEquals(fb.getString("user_id"), again.getString("user_id"));
		assertEquals("1", again.getString("flogin"));
		// New Twitter and Google ids that carry the same email land on the same user through the
		// email lookup.
		JSONObject tw = new JSONObject(Soap.apiTwitterLogin("tw-1" + email, "Fay", "Book", email, "", "", "", "0", "dev", "2", ""));
		JSONObject gp = new JSONObject(Soap.apiGPlusLogin("gp-1" + email, "Fay", "Book", email, "", "", "", "0", "dev", "3", ""));
		assertEquals(fb.getString("user_id"), tw.getString("user_id"));
		assertEquals(fb.getString("user_id"), gp.getString("user_id"));
		// Every login issues a fresh token and drops the previous one, so after the three later
		// logins only gp's token still works.
		assertEquals(EXPIRED, Soap.notificationDays(fb.getString("user_id"), "dev", fb.getString("security_token"), "3"));
		assertTrue(Soap.notificationDays(gp.getString("user_id"), "dev", gp.getString("security_token"), "3").contains("success"));
	}

	@Test
	public void approvedContributionsListOnlyApprovedEntries() throws Exception {
		String[] owner = newUser("Olive");
		String memorialId = createMemorial(owner, "Ada", "Lovelace" + System.nanoTime(), 51.5, -0.12, "0", "0", null, null);
		// The owner's own entries count as approved at once, because a memorial's save gives its
		// entries status 1.
		JSONObject approved = new JSONObject(Soap.apiGetMemorialDetail(memorialId, owner[3], owner[2], "dev")).getJSONObject("success");
		assertEquals("Her family", approved.getJSONArray("family").getJSONObject(0).getString("contribution_text"));
		assertEquals("Her work", approved.getJSONArray("working_life").getJSONObject(0).getString("contribution_text"));
		assertEquals(EXPIRED, Soap.apiGetMemorialDetail(memorialId, "stale", owner[2], "dev"));
	}

	@Test
	public void shareDeleteLogoutAndDeleteUser() throws Exception {
		String[] owner = newUser("Sam");
		String memorialId = createMemorial(owner, "Ada", "Share" + System.nanoTime(), 51.5, -0.12, "0", "0", null, null);
		assertTrue(Soap.apiPostToTwitter(owner[2], "dev", owner[3], memorialId).contains("success"));

		String[] other = newUser("Otto");
		// Otto isn't the owner, so his delete is refused.
		assertTrue(Soap.DeleteMemorial(other[2], "dev", other[3], memorialId).contains("error"));
		assertTrue(Soap.DeleteMemorial(owner[2], "dev", owner[3], memorialId).contains("success"));
		assertTrue(Soap.apiGetSingleMemorial("", "dev", "", memorialId, "").contains("error"));
		assertTrue(Soap.apiPostToTwitter(owner[2], "dev", owner[3], memorialId).contains("Memorial not found."));

		assertTrue(Soap.apiLogout(owner[2], owner[3]).contains("success"));
		assertEquals(EXPIRED, Soap.notificationDays(owner[2], "dev", owner[3], "2"));

		assertTrue(Soap.DeleteUser(other[2], "dev", other[3]).contains("success"));
		assertEquals("{\"error\":{\"message\":[\"Login Failed\"]}}", Soap.login(other[0], other[1], "dev", "0"));
		assertNotEquals(null, Soap.login(owner[0], owner[1], "dev", "0"));
	}
}
