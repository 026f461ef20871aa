package com.pelrera.memorial.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a server response for its error. Every check parses the response again and keeps its
 * message; a check never throws. A response that is not JSON (null after a failed request) counts
 * as an error with an empty message. A token error is not counted by isError.
 */
public class ErrorMgmt {
	public static final String SEC_TOKEN_EXPIRED = "Security Token Expired";

	private String message = "";

	public ErrorMgmt(Context context) {
	}

	/** True unless the response is a JSON object without an error, or a token error. */
	public boolean isError(String res) {
		Object json = parse(res);
		if (json instanceof JSONObject)
			return hasError((JSONObject) json) && !isTokenMessage();
		return true;
	}

	public boolean isEmailError(String res) {
		return isError(res);
	}

	/** True unless the response is a JSON array, or a token error. */
	public boolean isArrayError(String res) {
		Object json = parse(res);
		if (json instanceof JSONObject)
			return !(hasError((JSONObject) json) && isTokenMessage());
		return !(json instanceof org.json.JSONArray);
	}

	public boolean isSecTokenExpired(String res) {
		Object json = parse(res);
		return json instanceof JSONObject && hasError((JSONObject) json) && isTokenMessage();
	}

	public String getMessage() {
		return message;
	}

	private Object parse(String res) {
		message = "";
		if (res == null)
			return null;
		try {
			return new JSONTokener(res).nextValue();
		} catch (JSONException e) {
			return null;
		}
	}

	private boolean hasError(JSONObject json) {
		if (json.isNull("error"))
			return false;
		JSONObject error = json.optJSONObject("error");
		if (error != null && !error.isNull("message"))
			message = error.optString("message");
		return true;
	}

	private boolean isTokenMessage() {
		return message.equalsIgnoreCase(SEC_TOKEN_EXPIRED);
	}
}
