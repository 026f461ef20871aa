/*
 * Stand-in for the memorial app's server (memorial_api), which can't be had: a small working
 * replacement written from shared/API.md, on the JDK's HTTP server, with all its state in memory.
 * It answers every path utils/Soap.java posts to under /memorial_api/developer/api/, and serves
 * uploaded files back under /memorial_api/developer/uploads/ (also to absolute-form requests that
 * arrive through an http proxy setting). Run: java com.pelrera.memorial.server.MemorialServer [port]
 */
package com.pelrera.memorial.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MemorialServer {
	/**
	 * Prefixes that handle strips: the rest of an API path is the key that call switches on, and
	 * the rest of an uploads path is the key into uploads, such as memorial_image/5_a.png.
	 */
	static final String API = "/memorial_api/developer/api/", UPLOADS = "/memorial_api/developer/uploads/";
	/**
	 * This order is the index k of contribution_text[k] and media_id[k] in saveMemorial and
	 * contribute: 0 is family, 1 hobbies, 2 working_life, 3 legacy.
	 */
	static final String[] TAGS = { "family", "hobbies", "working_life", "legacy" };
	static final String TOKEN_EXPIRED = "Security Token Expired";

	/** A row of a table: field name to text. */
	static class Row extends LinkedHashMap<String, String> {
		/**
		 * Takes key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		 */
		Row(String... keysAndValues) {
			for (int i = 0; i < keysAndValues.length; i += 2)
				put(keysAndValues[i], keysAndValues[i + 1]);
		}

		/**
		 * Absent fields read as empty text, so comparisons never meet null; code that must tell
		 * absent from empty uses get instead.
		 */
		String s(String key) {
			String v = get(key);
			return v == null ? "" : v;
		}
	}

	/** An error answer; message is a string or a list of strings. */
	static class ApiError extends Exception {
		/**
		 * Kept as an object so that json writes a list as a JSON array and a string as a plain
		 * string.
		 */
		final Object message;

		ApiError(Object message) {
			super(String.valueOf(message));
			this.message = message;
		}
	}

	/** One request: its text fields and its uploaded files (field name to file name). */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, String> files = new HashMap<String, String>();

		String s(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		/**
		 * Collects key[0] through key[99] in index order, skipping gaps, so loc_id[0] and
		 * loc_id[2] give a list of two and later positions shift; indexes past 99 are ignored.
		 */
		List<String> list(String key) {
			List<String> values = new ArrayList<String>();
			for (int i = 0; i < 100; i++)
				if (p.containsKey(key + "[" + i + "]"))
					values.add(p.get(key + "[" + i + "]"));
			return values;
		}
	}

	/**
	 * Keyed by id and kept in insertion order, which is the order that lists and searches walk.
	 */
	final Map<String, Row> users = new LinkedHashMap<String, Row>();
	final Map<String, Row> memorials = new LinkedHashMap<String, Row>();
	/**
	 * Each memorial's locations, replaced whole on every save.
	 */
	final Map<String, List<Row>> locations = new HashMap<String, List<Row>>();
	/** Contribution entries, one per tag; "group" ties the four entries of one contribution. */
	final List<Row> entries = new ArrayList<Row>();
	/**
	 * Contribution headers; a header's contribution_id is the group value on its four entries, and
	 * its status is copied to them.
	 */
	final List<Row> groups = new ArrayList<Row>();
	/**
	 * Join requests: status 0 is pending and 1 approved; only 1 makes a member, and 2 lets the
	 * user ask again.
	 */
	final List<Row> joins = new ArrayList<Row>();
	/**
	 * Upload bytes keyed by folder plus stored name, as served under UPLOADS.
	 */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Set<String> plaqueCodes = new HashSet<String>(Arrays.asList("PLAQUE1001", "PLAQUE1002", "PLAQUE1003"));
	final List<Row> faqs = Arrays.asList(
			new Row("faq_id", "1", "question", "What is a memorial?", "answer",
					"A page that keeps the memory of someone who has died: dates, places, photos and stories."),
			new Row("faq_id", "2", "question", "What does a special location mean?", "answer",
					"A place that meant something to the person, such as a grave, a home or a favourite spot."),
			new Row("faq_id", "3", "question", "How do I join a community?", "answer",
					"Open the memorial and tap Join. The memorial's owner approves the request."));
	/**
	 * One counter for every table and upload, so ids never repeat across kinds within a run.
	 */
	int nextId = 1;
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		MemorialServer server = new MemorialServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Memorial server replacement at http://127.0.0.1:" + server.port() + API);
	}

	/** Listens on 127.0.0.1 at the given port, or a free one for 0. */
	public void start(int port) throws IOException {
		// Binds loopback only; a backlog of 0 lets the system choose.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// A single context takes every path; an exception other than ApiError becomes a 500 with
		// an empty body, while handle turns an ApiError into a normal 200 answer.
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				respond(ex, 500, "text/plain", new byte[0]);
			}
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(UPLOADS)) {
			byte[] file = uploads.get(path.substring(UPLOADS.length()));
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
			respond(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
			return;
		}
		if (!path.startsWith(API)) {
			respond(ex, 404, "text/plain", new byte[0]);
			return;
		}
		Req req = parse(ex);
		Object body;
		// Calls read and change the shared tables, so they run one at a time.
		synchronized (this) {
			try {
				body = call(path.substring(API.length()), req);
			} catch (ApiError e) {
				body = map("error", map("message", e.message));
			}
		}
		// A String result is sent as is, which is how nearby's "false" reaches the client as a
		// bare JSON literal.
		String text = body instanceof String ? (String) body : json(body);
		respond(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void respond(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		// In HttpExchange a length of -1 means no body, while 0 would mean a chunked one, so empty
		// bodies and HEAD answers use -1.
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
		}
		ex.close();
	}

	Object call(String path, Req r) throws ApiError {
		switch (path) {
		case "user/registration": return register(r);
		case "user/login": return login(r);
		case "user/fblogin": return socialLogin(r, "fb_id", r.s("fb_uid"));
		case "user/twitterlogin": return socialLogin(r, "twitter_id", r.s("twitter_uid"));
		case "user/googlepluslogin": return socialLogin(r, "googleplus_id", r.s("googleplus_uid"));
		case "user/forgetPassword": return forgotPassword(r);
		case "user/userupdate": return updateUser(r);
		// Removing the token makes every later auth with it fail with the token error.
		case "user/logout": auth(r).remove("token"); return ok("You are logged out.");
		case "user/deleteuser": return deleteUser(r);
		case "user/days": auth(r).put("days", r.s("days")); return ok("Notification days saved.");
		case "user/faq": return faqs;
		// Checks a token only when user_id or security_token is sent; the answer is for
		// requested_user_id.
		case "user/getuserdetail": optionalAuth(r); return map("success", Arrays.asList(user(userOf(r.s("requested_user_id")))));
		case "user/userlist": return userList(r);
		case "memorial/createMemorialMultipleLocation": return saveMemorial(r, null);
		case "memorial/updateMemorialMultipleLocation": return saveMemorial(r, owned(r));
		case "memorial/deletememorial": return deleteMemorial(r);
		case "memorial/getMemorial": return getMemorial(r);
		case "memorial/getMemoriallocation": return search(r);
		case "memorial/getSingleMemorial": return advancedSearch(r);
		case "memorial/searchByLocationNew": return nearby(r);
		case "memorial/checkQrcode": return checkQrCode(r);
		// Only checks the caller's token and that the memorial exists; nothing is recorded.
		case "memorial/shareWithTwitter": auth(r); memorialOf(r.s("memorial_id")); return ok("The memorial was shared.");
		case "memorial/requestJoin": return requestJoin(r);
		case "memorial/requestjoinlist": return joinList(r, true);
		case "memorial/sendjoinlist": return joinList(r, false);
		case "memorial/requestJoinStatus": return joinStatus(r);
		case "user/getjoin": return getJoin(r);
		case "user/viewcommunity": return community(r);
		case "user/createContributionMultiple": return contribute(r);
		case "user/contributionRequest": return contributionRequests(r);
		case "user/approvedContributionRecord": return contributionStatus(r);
		case "user/approvedContribution": return approvedContributions(r);
		// Unknown paths are an ApiError, so the client gets a 200 with an error body, not a 404.
		default: throw new ApiError("Unknown path " + path);
		}
	}

	// ---------------------------------------------------------------- users

	Object register(Req r) throws ApiError {
		// Emails are trimmed and lower-cased here as in login and the social logins, so a padded
		// or mixed-case email finds the same account.
		String email = r.s("email").trim().toLowerCase(Locale.US);
		if (email.isEmpty() || r.s("password").isEmpty())
			throw new ApiError("Email and password are required.");
		if (userByEmail(email) != null)
			throw new ApiError("Email already exists.");
		Row u = newUser(r, email);
		u.put("password", r.s("password"));
		// Copies the social ids even when empty; an empty id can't match later, because
		// socialLogin rejects an empty uid before searching.
		for (String key : new String[] { "fb_id", "twitter_id", "googleplus_id" })
			u.put(key, r.s(key));
		return map("success", map("user_id", u.s("user_id"), "security_token", newToken(u)));
	}

	Row newUser(Req r, String email) {
		// first_login stays "1" until loginAnswer runs; register hands out a token without it, so
		// the first password login after registering still reports flogin "0".
		Row u = new Row("user_id", id(), "email", email, "login_type", r.s("login_type"), "first_login", "1");
		profile(u, r);
		users.put(u.s("user_id"), u);
		return u;
	}

	/**
	 * Only fields present in the request are written, so an update leaves the others alone, while
	 * a field sent empty is cleared.
	 */
	void profile(Row u, Req r) {
		for (String key : new String[] { "first_name", "middle_name", "last_name", "telephone_no", "country", "image_url" })
			if (r.p.containsKey(key))
				u.put(key, r.s(key));
		if (r.files.containsKey("user_image"))
			u.put("user_image", r.files.get("user_image"));
	}

	Object login(Req r) throws ApiError {
		Row u = userByEmail(r.s("email").trim().toLowerCase(Locale.US));
		// An unknown email and a wrong password give the same list-form message.
		if (u == null || !u.s("password").equals(r.s("password")))
			throw new ApiError(Arrays.asList("Login Failed"));
		return loginAnswer(u);
	}

	/** Logs in by the service's user id: the user who has it, else the one with that email, else a new user. */
	Object socialLogin(Req r, String idKey, String uid) throws ApiError {
		if (uid.isEmpty())
			throw new ApiError("The account id is required.");
		Row u = null;
		// No break: when several users carry the id, the last in insertion order is taken.
		for (Row each : users.values())
			if (uid.equals(each.get(idKey)))
				u = each;
		if (u == null)
			u = userByEmail(r.s("email").trim().toLowerCase(Locale.US));
		if (u == null)
			u = newUser(r, r.s("email").trim().toLowerCase(Locale.US));
		// The id is stored on whichever user was found, so a service account is linked to an
		// existing email user; login_type is overwritten even when sent empty.
		u.put(idKey, uid);
		u.put("login_type", r.s("login_type"));
		return loginAnswer(u);
	}

	/** The flat login object; flogin is "0" on a user's first login, "1" afterwards. */
	Row loginAnswer(Row u) {
		Row answer = user(u);
		// Example: a new user has first_login "1", so the answer says flogin "0" and the row is
		// set to "0", making every later login answer "1".
		answer.put("flogin", u.s("first_login").equals("1") ? "0" : "1");
		u.put("first_login", "0");
		answer.put("login_type", u.s("login_type"));
		// A new token replaces the stored one, so a user has one working token and any earlier
		// session gets the token error.
		answer.put("security_token", newToken(u));
		return answer;
	}

	Object forgotPassword(Req r) throws ApiError {
		if (userByEmail(r.s("email").trim().toLowerCase(Locale.US)) == null)
			throw new ApiError("Email not Found in record.");
		return ok("A link to reset your password has been sent to your email.");
	}

	Object updateUser(Req r) throws ApiError {
		Row u = auth(r);
		profile(u, r);
		if (r.p.containsKey("login_type"))
			u.put("login_type", r.s("login_type"));
		Row answer = user(u);
		answer.put("login_type", u.s("login_type"));
		// The current token is returned unchanged.
		answer.put("security_token", u.s("token"));
		return map("success", answer);
	}

	Object deleteUser(Req r) throws ApiError {
		Row u = auth(r);
		// Only the user row is removed; memorials, joins and entries that name the user stay, and
		// the lists fall back to empty names for it.
		users.remove(u.s("user_id"));
		return ok("Your account has been deleted.");
	}

	Object userList(Req r) throws ApiError {
		Row me = auth(r);
		// An empty name matches every other user, since any text contains the empty string.
		String name = r.s("name").trim().toLowerCase(Locale.US);
		List<Object> found = new ArrayList<Object>();
		for (Row u : users.values())
			if (u != me && (u.s("first_name") + " " + u.s("last_name") + " " + u.s("email")).toLowerCase(Locale.US).contains(name))
				found.add(user(u));
		// Without total_record the page runs from range_from to the end of the list.
		List<Object> page = page(found, r, r.p.containsKey("total_record") ? num(r.s("total_record")) : found.size());
		// An empty page is an error with an empty message.
		if (page.isEmpty())
			throw new ApiError("");
		return map("success", page);
	}

	/** USER: the public fields of a user. */
	Row user(Row u) {
		// Copies only these fields, so the password and token are never sent.
		Row out = new Row("user_id", u.s("user_id"));
		for (String key : new String[] { "first_name", "middle_name", "last_name", "email", "user_image", "image_url", "telephone_no", "country" })
			out.put(key, u.s(key));
		return out;
	}

	Row userOf(String userId) throws ApiError {
		Row u = users.get(userId);
		if (u == null)
			throw new ApiError("User not found.");
		return u;
	}

	Row userByEmail(String email) {
		for (Row u : users.values())
			if (u.s("email").equals(email))
				return u;
		return null;
	}

	String newToken(Row u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		u.put("token", token);
		return token;
	}

	/** The user whose token this is; anything else is the token error. */
	Row auth(Req r) throws ApiError {
		Row u = users.get(r.s("user_id"));
		// An unknown user, an empty token and a token that isn't the current one all give the same
		// error, so the caller can't tell them apart.
		if (u == null || r.s("security_token").isEmpty() || !r.s("security_token").equals(u.get("token")))
			throw new ApiError(TOKEN_EXPIRED);
		return u;
	}

	/** As auth, but a call without user and token is anonymous (null). */
	Row optionalAuth(Req r) throws ApiError {
		// The call is anonymous only when both are empty; sending just one of them goes through
		// auth and fails.
		return r.s("security_token").isEmpty() && r.s("user_id").isEmpty() ? null : auth(r);
	}

	// ---------------------------------------------------------------- memorials

	Row memorialOf(String memorialId) throws ApiError {
		Row m = memorials.get(memorialId);
		if (m == null)
			throw new ApiError("Memorial not found.");
		return m;
	}

	Row owned(Req r) throws ApiError {
		Row m = memorialOf(r.s("memorial_id"));
		// memorialOf runs before auth, so an unknown memorial reports "Memorial not found." even
		// with a bad token.
		if (!m.s("user_id").equals(auth(r).s("user_id")))
			throw new ApiError("Only the memorial's owner can do this.");
		return m;
	}

	/** Creates (m == null) or updates a memorial with its locations, images and the sender's four entries. */
	Object saveMemorial(Req r, Row m) throws ApiError {
		Row me = auth(r);
		boolean create = m == null;
		if (create) {
			// A new memorial starts with empty image, cover_image and qr_code fields.
			m = new Row("memorial_id", id(), "user_id", me.s("user_id"), "image", "", "cover_image", "", "qr_code", "");
			memorials.put(m.s("memorial_id"), m);
		}
		// Only the fields sent are changed, so an update may send just the ones that differ.
		for (String key : new String[] { "first_name", "middle_name", "last_name", "birth_date", "death_date", "title",
				"status", "pub_pri", "relationship", "is_person_famous", "qr_code" })
			if (r.p.containsKey(key))
				m.put(key, r.s(key));
		for (String key : new String[] { "image", "cover_image" })
			if (r.files.containsKey(key))
				m.put(key, r.files.get(key));
		// location[] decides how many locations there are; a missing loc_id gets a new id and a
		// missing coordinate gives "0". Example: location[0]=Home with latitude[0]=51.50 and no
		// longitude gives latitude 51.5 and longitude 0. An update without location[] clears the
		// list.
		List<String> ids = r.list("loc_id"), names = r.list("location"), lats = r.list("latitude"), lngs = r.list("longitude");
		List<Row> locs = new ArrayList<Row>();
		for (int i = 0; i < names.size(); i++)
			locs.add(new Row("loc_id", i < ids.size() && !ids.get(i).isEmpty() ? ids.get(i) : id(), "user_id", me.s("user_id"),
					"memorial_id", m.s("memorial_id"), "location", names.get(i), "latitude", number(lats, i), "longitude", number(lngs, i)));
		locations.put(m.s("memorial_id"), locs);
		List<String> mediaIds = r.list("media_id");
		Row[] own = new Row[4];
		Row group = null;
		// On create, the first turn makes one group with status 1, so the owner's text is approved
		// at once; on update, each tag reuses the entry found by media_id[k] or an approved one,
		// and tags with neither share one new approved group made when first needed.
		for (int k = 0; k < 4; k++) {
			own[k] = create ? null : findEntry(k < mediaIds.size() ? mediaIds.get(k) : "", m, me, TAGS[k]);
			if (own[k] == null)
				own[k] = entryOf(group != null ? group : (group = newGroup(m, me, "1")), TAGS[k]);
			// Always written, so an update that leaves out contribution_text[k] clears that tag's
			// text.
			own[k].put("contribution_text", r.s("contribution_text[" + k + "]"));
			addMedia(own[k], r);
		}
		// Removals apply by exact file name to every entry the sender has on this memorial, in any
		// group.
		for (Row e : entries)
			if (e.s("memorial_id").equals(m.s("memorial_id")) && e.s("user_id").equals(me.s("user_id"))) {
				e.put("media", without(e.s("media"), r.list("deletAudio")));
				e.put("media_image", without(e.s("media_image"), r.list("deleteImage")));
				e.put("video", without(e.s("video"), r.list("deletVideo")));
			}
		return map("success", map("message", create ? "Memorial created." : "Memorial updated.", "memorial_id", m.s("memorial_id")));
	}

	/** The user's entry for a tag: by media_id, else the user's approved one; null for none. */
	Row findEntry(String mediaId, Row m, Row me, String tag) {
		// The first entry in insertion order that has either the media_id or approved status is
		// taken, so an earlier approved entry wins over a later one with the given media_id.
		for (Row e : entries)
			if (e.s("memorial_id").equals(m.s("memorial_id")) && e.s("user_id").equals(me.s("user_id")) && e.s("tag").equals(tag)
					&& (e.s("media_id").equals(mediaId) || e.s("status").equals("1")))
				return e;
		return null;
	}

	/** Adds the uploaded media and the videos to an entry whose tag is named in media_typre. */
	void addMedia(Row e, Req r) {
		// The same uploads and videos are appended to every tag named in media_typre, so naming
		// two tags puts the files on both.
		if (!r.list("media_typre").contains(e.s("tag")))
			return;
		e.put("media", join(e.s("media"), files(r, "media")));
		e.put("media_image", join(e.s("media_image"), files(r, "media_image")));
		// video is comma-separated text of names; an empty value adds none.
		e.put("video", join(e.s("video"), r.s("video").isEmpty() ? new ArrayList<String>() : Arrays.asList(r.s("video").split(","))));
	}

	Object deleteMemorial(Req r) throws ApiError {
		Row m = owned(r);
		memorials.remove(m.s("memorial_id"));
		return ok("Memorial deleted.");
	}

	Object getMemorial(Req r) throws ApiError {
		Row me = optionalAuth(r);
		Row m = memorials.get(r.s("memorial_id"));
		// A sent qr_code overrides memorial_id; only the text after the last "/" is compared,
		// ignoring case, and the last memorial that matches wins.
		if (!r.s("qr_code").isEmpty())
			for (Row each : memorials.values())
				if (code(r.s("qr_code")).equalsIgnoreCase(each.s("qr_code")))
					m = each;
		// The message speaks of a QR code even when the lookup was by memorial_id.
		if (m == null)
			throw new ApiError(Arrays.asList("No memorial found for this QR code."));
		Map<String, Object> out = row(m, me);
		out.put("qr_code", m.s("qr_code"));
		out.put("pub_pri", m.s("pub_pri"));
		// Holds the approved entries by tag, not text.
		out.put("contribution_text", approved(m));
		return Arrays.asList(out);
	}

	/** The approved entries of a memorial by tag. */
	Map<String, Object> approved(Row m) {
		// Tags come out in TAGS order, each with a list that may be empty, so all four keys are
		// always present.
		Map<String, Object> byTag = new LinkedHashMap<String, Object>();
		for (String tag : TAGS) {
			List<Object> list = new ArrayList<Object>();
			for (Row e : entries)
				if (e.s("memorial_id").equals(m.s("memorial_id")) && e.s("tag").equals(tag) && e.s("status").equals("1"))
					list.add(e);
			byTag.put(tag, list);
		}
		return byTag;
	}

	Object approvedContributions(Req r) throws ApiError {
		auth(r);
		return map("success", approved(memorialOf(r.s("memorial_id"))));
	}

	/** ROW: a memorial as the lists show it, with is_join for the caller. */
	Map<String, Object> row(Row m, Row me) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "memorial_id", "user_id", "first_name", "middle_name", "last_name", "birth_date",
				"death_date", "image", "cover_image", "title", "relationship", "is_person_famous" })
			out.put(key, m.s(key));
		// Every memorial is made in saveMemorial, which always stores a location list, so locs is
		// not null here; the first location gives the row's place, and without one the coordinates
		// read "0".
		List<Row> locs = locations.get(m.s("memorial_id"));
		Row first = locs.isEmpty() ? new Row() : locs.get(0);
		out.put("location", first.s("location"));
		out.put("latitude", first.get("latitude") == null ? "0" : first.s("latitude"));
		out.put("longitude", first.get("longitude") == null ? "0" : first.s("longitude"));
		out.put("media_file", "");
		// is_join is "1" for the owner or an approved requester, and always "0" for an anonymous
		// caller.
		out.put("is_join", me != null && isMember(m, me.s("user_id")) ? "1" : "0");
		out.put("memorial_locations", locs);
		return out;
	}

	boolean isMember(Row m, String userId) {
		if (m.s("user_id").equals(userId))
			return true;
		for (Row j : joins)
			if (j.s("memorial_id").equals(m.s("memorial_id")) && j.s("user_id").equals(userId) && j.s("status").equals("1"))
				return true;
		return false;
	}

	/** closet: nearest first; famouscloset: famous ones, nearest first; personal: the caller's own and joined ones. */
	Object search(Req r) throws ApiError {
		Row me = optionalAuth(r);
		// A SearchType other than famouscloset or personal filters by keyword only; an empty
		// keyword matches every memorial.
		String type = r.s("SearchType"), keyword = r.s("keyword").trim().toLowerCase(Locale.US);
		// Checked before the loop, which calls me.s on personal searches and would otherwise meet
		// a null caller.
		if (type.equals("personal") && me == null)
			throw new ApiError("Please log in to see your memorials.");
		// Missing or unreadable coordinates count as 0, 0.
		final double lat = dbl(r.s("latitude")), lng = dbl(r.s("longitude"));
		List<Row> found = new ArrayList<Row>();
		for (Row m : memorials.values())
			if (name(m).toLowerCase(Locale.US).contains(keyword) && (!type.equals("famouscloset") || m.s("is_person_famous").equals("1"))
					&& (!type.equals("personal") || isMember(m, me.s("user_id"))))
				found.add(m);
		// The sort is stable, so equal distances keep insertion order; memorials without a
		// location sort last at Double.MAX_VALUE.
		found.sort(Comparator.comparingDouble(m -> distance(m, lat, lng)));
		List<Object> rows = new ArrayList<Object>();
		for (Row m : found)
			rows.add(row(m, me));
		List<Object> page = page(rows, r, r.p.containsKey("total_record") ? num(r.s("total_record")) : rows.size());
		// Here the message is a string, while advancedSearch sends the same words as a list.
		if (page.isEmpty())
			throw new ApiError("No List Found.");
		return page;
	}

	Object advancedSearch(Req r) throws ApiError {
		Row me = optionalAuth(r);
		List<Object> rows = new ArrayList<Object>();
		// last_name must match apart from case, so an empty last_name finds only memorials without
		// one; the other fields count only when sent. Results keep insertion order, unsorted.
		for (Row m : memorials.values())
			if (m.s("last_name").equalsIgnoreCase(r.s("last_name").trim()) && matches(m, r, "first_name") && matches(m, r, "middle_name")
					&& matches(m, r, "birth_date") && matches(m, r, "death_date"))
				rows.add(row(m, me));
		if (rows.isEmpty())
			throw new ApiError(Arrays.asList("No List Found."));
		return rows;
	}

	static boolean matches(Row m, Req r, String key) {
		return r.s(key).trim().isEmpty() || m.s(key).equalsIgnoreCase(r.s(key).trim());
	}

	/** Other memorials with a location within 50 km of the given point, nearest first; none: false. */
	Object nearby(Req r) throws ApiError {
		Row me = optionalAuth(r);
		final double lat = dbl(r.s("latitude")), lng = dbl(r.s("longitude"));
		List<Row> found = new ArrayList<Row>();
		// The memorial named in the request is left out; 50 km is inclusive, and memorials without
		// a location never qualify.
		for (Row m : memorials.values())
			if (!m.s("memorial_id").equals(r.s("memorial_id")) && distance(m, lat, lng) <= 50)
				found.add(m);
		if (found.isEmpty())
			return "false";
		found.sort(Comparator.comparingDouble(m -> distance(m, lat, lng)));
		List<Object> rows = new ArrayList<Object>();
		for (Row m : found)
			rows.add(row(m, me));
		return rows;
	}

	/** Kilometres from the point to the memorial's nearest location; no location is infinitely far. */
	double distance(Row m, double lat, double lng) {
		double best = Double.MAX_VALUE;
		for (Row l : locations.get(m.s("memorial_id"))) {
			// Haversine great-circle distance on a sphere of radius 6371 km. Example: from 51.5,
			// -0.12 to a location at 52.5, -0.12, dLat is 0.01745 rad, a is about 0.0000762, and
			// the result is about 111.2 km.
			double dLat = Math.toRadians(dbl(l.s("latitude")) - lat), dLng = Math.toRadians(dbl(l.s("longitude")) - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(l.s("latitude")))) * Math.pow(Math.sin(dLng / 2), 2);
			best = Math.min(best, 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
		}
		return best;
	}

	/** A plaque code is valid when it is a seeded one or a memorial's; only the text after the last "/" counts. */
	Object checkQrCode(Req r) throws ApiError {
		String code = code(r.s("qr_code"));
		boolean valid = false;
		// Every seeded code and memorial code is compared without stopping early; case is ignored.
		for (String c : plaqueCodes)
			valid |= c.equalsIgnoreCase(code);
		for (Row m : memorials.values())
			valid |= m.s("qr_code").equalsIgnoreCase(code);
		// An empty code is rejected even though memorials without a qr_code would match it.
		if (!valid || code.isEmpty())
			throw new ApiError(Arrays.asList("Invalid QR code."));
		return map("success", map("message", Arrays.asList("Valid QR code.")));
	}

	static String code(String scanned) {
		// With no "/", lastIndexOf gives -1 and the whole text is used; "a/b/X9 " gives "X9".
		return scanned.substring(scanned.lastIndexOf('/') + 1).trim();
	}

	// ---------------------------------------------------------------- joining

	Object requestJoin(Req r) throws ApiError {
		Row me = auth(r);
		Row m = memorialOf(r.s("memorial_id"));
		// Blocks a new request while one is pending or approved; after a rejection with status 2
		// the user may ask again.
		for (Row j : joins)
			if (j.s("memorial_id").equals(m.s("memorial_id")) && j.s("user_id").equals(me.s("user_id")) && !j.s("status").equals("2"))
				throw new ApiError("You have already sent join request to this memorial.");
		// admin_user_id is the memorial's owner at request time; status 0 is pending.
		joins.add(new Row("uid", id(), "memorial_id", m.s("memorial_id"), "admin_user_id", m.s("user_id"), "user_id", me.s("user_id"), "status", "0"));
		return ok("Your request to join has been sent to the memorial's owner.");
	}

	/** incoming: requests to the caller's memorials (user = requester); outgoing: the caller's own (user = owner). */
	Object joinList(Req r, boolean incoming) throws ApiError {
		Row me = auth(r);
		List<Object> rows = new ArrayList<Object>();
		for (Row j : joins) {
			Row m = memorials.get(j.s("memorial_id"));
			// Requests for deleted memorials are skipped.
			if (m == null || !j.s(incoming ? "admin_user_id" : "user_id").equals(me.s("user_id")))
				continue;
			Row other = users.get(j.s(incoming ? "user_id" : "admin_user_id"));
			Row out = new Row("uid", j.s("uid"), "memorial_id", j.s("memorial_id"), "admin_user_id", j.s("admin_user_id"),
					"user_id", j.s(incoming ? "user_id" : "admin_user_id"), "status", j.s("status"),
					"username", other == null ? "" : (other.s("first_name") + " " + other.s("last_name")).trim(),
					"memorialname", name(m), "image", m.s("image"));
			rows.add(out);
		}
		// total_record is needed here: without it num gives 0 and the page is empty.
		return map("success", page(rows, r, num(r.s("total_record"))));
	}

	Object joinStatus(Req r) throws ApiError {
		Row me = auth(r);
		for (Row j : joins)
			if (j.s("uid").equals(r.s("uid")) && j.s("admin_user_id").equals(me.s("user_id"))) {
				// Only the memorial's owner reaches this; the status is stored as sent, and any
				// value but "1" is reported as a rejection.
				j.put("status", r.s("status"));
				return ok(r.s("status").equals("1") ? "The request has been approved." : "The request has been rejected.");
			}
		throw new ApiError("Join request not found.");
	}

	/** The request of user_id for memorial_id; the token is the memorial owner's, not the requester's. */
	Object getJoin(Req r) throws ApiError {
		boolean known = false;
		// Any user's current token passes, whoever that user is; the loop doesn't stop at the
		// first hit.
		for (Row u : users.values())
			known |= !r.s("security_token").isEmpty() && r.s("security_token").equals(u.get("token"));
		if (!known)
			throw new ApiError(TOKEN_EXPIRED);
		// The first matching request in the order made is returned, as a one-item list.
		for (Row j : joins)
			if (j.s("user_id").equals(r.s("user_id")) && j.s("memorial_id").equals(r.s("memorial_id")))
				return Arrays.asList(new Row("uid", j.s("uid"), "memorial_id", j.s("memorial_id"), "admin_user_id",
						j.s("admin_user_id"), "user_id", j.s("user_id"), "status", j.s("status")));
		throw new ApiError("Join request not found.");
	}

	/** The memorial's members: its owner and the approved requesters. */
	Object community(Req r) throws ApiError {
		optionalAuth(r);
		Row m = memorialOf(r.s("memorial_id"));
		List<Object> members = new ArrayList<Object>();
		// Members come in user insertion order; an owner whose user row was deleted isn't listed.
		for (Row u : users.values())
			if (isMember(m, u.s("user_id")))
				members.add(user(u));
		return map("success", map("message", members));
	}

	// ---------------------------------------------------------------- contributions

	Row newGroup(Row m, Row me, String status) {
		// The date uses the server's default time zone.
		Row g = new Row("contribution_id", id(), "memorial_id", m.s("memorial_id"), "contributor_id", me.s("user_id"), "status", status,
				"date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		groups.add(g);
		// Always four entries, one per tag, sharing the group's status and date, so entryOf finds
		// every tag of a group made here.
		for (String tag : TAGS)
			entries.add(new Row("media_id", id(), "memorial_id", m.s("memorial_id"), "user_id", me.s("user_id"), "contribution_text", "",
					"media", "", "video", "", "media_image", "", "tag", tag, "status", status, "is_contribut", "1", "date", g.s("date"),
					"contribution_name", (me.s("first_name") + " " + me.s("last_name")).trim(), "group", g.s("contribution_id")));
		return g;
	}

	Row entryOf(Row group, String tag) {
		for (Row e : entries)
			if (e.s("group").equals(group.s("contribution_id")) && e.s("tag").equals(tag))
				return e;
		return null;
	}

	/** A pending contribution: one entry per tag, with the media on the tags named in media_typre. */
	Object contribute(Req r) throws ApiError {
		Row me = auth(r);
		// Status 0 keeps the entries out of approved until the owner sets them in
		// contributionStatus; this holds even when the owner contributes this way.
		Row g = newGroup(memorialOf(r.s("memorial_id")), me, "0");
		for (int k = 0; k < 4; k++) {
			Row e = entryOf(g, TAGS[k]);
			e.put("contribution_text", r.s("contribution_text[" + k + "]"));
			addMedia(e, r);
		}
		return ok("Thank you. Your contribution has been sent to the memorial's owner.");
	}

	/** Contributions of others to the caller's memorials, newest first. */
	Object contributionRequests(Req r) throws ApiError {
		Row me = auth(r);
		List<Object> rows = new ArrayList<Object>();
		// Walks groups backwards for newest first; the owner's own groups, including those
		// saveMemorial makes, are skipped, and every status is listed.
		for (int i = groups.size() - 1; i >= 0; i--) {
			Row g = groups.get(i);
			Row m = memorials.get(g.s("memorial_id"));
			if (m == null || !m.s("user_id").equals(me.s("user_id")) || g.s("contributor_id").equals(me.s("user_id")))
				continue;
			Row contributor = users.get(g.s("contributor_id"));
			Map<String, Object> out = new LinkedHashMap<String, Object>(g);
			out.put("is_contribut", "1");
			out.put("contribution_name", entryOf(g, "family").s("contribution_name"));
			out.put("memorial_name", name(m));
			out.put("memorial_image", m.s("image"));
			out.put("cover_image", m.s("cover_image"));
			out.put("contributor_image", contributor == null ? "" : contributor.s("user_image"));
			Map<String, Object> byTag = new LinkedHashMap<String, Object>();
			for (String tag : TAGS)
				byTag.put(tag, entryOf(g, tag));
			out.put("contribution", byTag);
			rows.add(out);
		}
		// As in joinList, leaving out total_record gives an empty page.
		return page(rows, r, num(r.s("total_record")));
	}

	Object contributionStatus(Req r) throws ApiError {
		Row me = auth(r);
		for (Row g : groups)
			if (g.s("contribution_id").equals(r.s("contribution_id")) && memorialOf(g.s("memorial_id")).s("user_id").equals(me.s("user_id"))) {
				// The status goes to the group and all four entries; "1" makes them show in
				// approved.
				g.put("status", r.s("status"));
				for (Row e : entries)
					if (e.s("group").equals(g.s("contribution_id")))
						e.put("status", r.s("status"));
				return ok("The contribution's status has been changed.");
			}
		throw new ApiError("Contribution not found.");
	}

	// ---------------------------------------------------------------- helpers

	String id() {
		return String.valueOf(nextId++);
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Keys must be Strings; pairs work as in Row.
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String message) {
		return map("success", map("message", message));
	}

	static String name(Row m) {
		// Collapses the gap an empty part leaves: Ada, empty, Lovelace gives "Ada Lovelace".
		return (m.s("first_name") + " " + m.s("middle_name") + " " + m.s("last_name")).replaceAll("\\s+", " ").trim();
	}

	static List<Object> page(List<Object> rows, Req r, int size) {
		// Example: with 5 rows, range_from 2 and size 2 gives rows 2 and 3; range_from 9 is
		// clamped to 5 and gives none. The sublist is copied, not kept as a view.
		int from = Math.min(num(r.s("range_from")), rows.size());
		return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + Math.max(size, 0))));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// Unreadable or empty text counts as 0.
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String number(List<String> values, int i) {
		// Stores the parsed double as text, so 51.50 becomes 51.5 and unreadable text 0.0, while a
		// missing index gives 0.
		return i < values.size() ? String.valueOf(dbl(values.get(i))) : "0";
	}

	/** The stored names of the uploaded files of media[i] or media_image[i]. */
	static List<String> files(Req r, String key) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 100; i++)
			if (r.files.containsKey(key + "[" + i + "]"))
				names.add(r.files.get(key + "[" + i + "]"));
		return names;
	}

	static String join(String csv, List<String> more) {
		List<String> all = new ArrayList<String>(csv.isEmpty() ? new ArrayList<String>() : Arrays.asList(csv.split(",")));
		// Added names are trimmed and blanks dropped; names already present are kept as they are.
		for (String s : more)
			if (!s.trim().isEmpty())
				all.add(s.trim());
		return String.join(",", all);
	}

	static String without(String csv, List<String> removed) {
		List<String> kept = new ArrayList<String>();
		// Matches whole names exactly, without trimming.
		for (String s : csv.isEmpty() ? new String[0] : csv.split(","))
			if (!removed.contains(s))
				kept.add(s);
		return String.join(",", kept);
	}

	// ---------------------------------------------------------------- HTTP bodies

	/** Reads a form or multipart body; uploaded files are kept and named by their upload folder. */
	Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			// ISO-8859-1 maps each byte to one char and back, so file bytes survive the string
			// split; text fields are decoded as UTF-8 afterwards.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				// Parts with no blank line after their headers, such as the closing -- part, are
				// skipped.
				if (split < 0)
					continue;
				String headers = part.substring(0, split);
				// Drops the CRLF before the next boundary; Math.max keeps the range valid for a
				// part shorter than that.
				String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
				String name = attribute(headers, "name");
				String filename = attribute(headers, "filename");
				// A part with a filename is an upload, and its field maps to the stored name; a
				// repeated field name keeps the last part.
				if (filename == null)
					req.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				else
					req.files.put(name, store(name, filename, content.getBytes(StandardCharsets.ISO_8859_1)));
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				// Keys and values are URL-decoded; a pair without = gets an empty value.
				req.p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return req;
	}

	static String attribute(String headers, String key) {
		// The leading ; or space keeps name from matching inside filename.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** Keeps an upload under a new URL-safe name and returns that name. */
	String store(String field, String filename, byte[] content) {
		// Example: field media[0] with file my clip.mp4 and next id 12 is kept at
		// memorial_media/12_my_clip.mp4 and answered as 12_my_clip.mp4; the folder isn't part of
		// the returned name.
		String name = id() + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
		String folder = field.equals("user_image") ? "" : field.equals("image") || field.equals("cover_image") ? "memorial_image/" : "memorial_media/";
		uploads.put(folder + name, content);
		return name;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 at the end of the body.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** JSON text of maps, lists and strings; every scalar is sent as a string. */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			sb.append('{');
			// The comma test works because the builder holds only the bracket before the first
			// member.
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			sb.append('[');
			for (Object each : (List<?>) o)
				sb.append(sb.length() > 1 ? "," : "").append(json(each));
			return sb.append(']').toString();
		}
		// Anything else, numbers included, becomes a string, and null becomes empty text.
		sb.append('"');
		for (char c : String.valueOf(o == null ? "" : o).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}
}
