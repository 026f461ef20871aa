/*
 * Pins down how ErrorMgmt classifies server responses and keeps a message, and how the Utils date
 * helpers convert between the server's yyyy-MM-dd form and the screen's forms.
 */
package com.pelrera.memorial;

import static org.junit.Assert.assertEquals;

import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every screen rests on: how a response counts as an error, and the date formats. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** isError, isArrayError, isSecTokenExpired and getMessage() afterwards. */
	static String read(String res) {
		ErrorMgmt e = new ErrorMgmt(null);
		// Joins the four results with spaces, with the message in brackets, so one string compares
		// every check at once.
		return e.isError(res) + " " + e.isArrayError(res) + " " + e.isSecTokenExpired(res) + " [" + e.getMessage() + "]";
	}

	@Test
	public void errorMgmtReadsEveryKindOfResponse() {
		assertEquals("true true false []", read(null));
		assertEquals("true true false []", read("<html>"));
		// An empty array counts as an error for object responses but not for array ones. A success
		// object is the reverse.
		assertEquals("true false false []", read("[]"));
		assertEquals("false true false []", read("{\"success\":{\"message\":\"ok\"}}"));
		// An expired token is not reported as a plain error. Its message is still kept.
		assertEquals("false false true [Security Token Expired]", read("{\"error\":{\"message\":\"Security Token Expired\"}}"));
		assertEquals("true true false [Email not Found in record.]", read("{\"error\":{\"message\":\"Email not Found in record.\"}}"));
		// An array message is kept as its raw JSON text. An error that is a bare string leaves the
		// message empty.
		assertEquals("true true false [[\"Login Failed\"]]", read("{\"error\":{\"message\":[\"Login Failed\"]}}"));
		assertEquals("true true false []", read("{\"error\":\"broken\"}"));
	}

	@Test
	public void datesGoBetweenTheServerAndTheScreen() {
		// 1921-03-07 becomes day/month/year 07/03/1921, and getDateInAPIFormat reverses it.
		assertEquals("07/03/1921", Utils.getDateInValidFormat("1921-03-07"));
		assertEquals("07 Mar 1921", Utils.getDateInValidFormat2("1921-03-07 10:00:00"));
		assertEquals("1921-03-07", Utils.getDateInAPIFormat("07/03/1921"));
		// Empty and null input give an empty string. Text that doesn't parse comes back unchanged.
		assertEquals("", Utils.getDateInAPIFormat(""));
		assertEquals("", Utils.getDateInValidFormat(null));
		assertEquals("someday", Utils.getDateInValidFormat("someday"));
	}
}
