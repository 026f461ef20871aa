package com.pelrera.memorial;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.server.MemorialServer;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Base of the screen tests: one server replacement for the whole run, with memorial.api and the
 * http proxy pointed at it before Soap is loaded, AsyncTasks run by settle(), and a few helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static int users;
	static MemorialServer server;
	static int port;
	static boolean down;
	PausedExecutorService background = new PausedExecutorService();

	static {
		if (System.getProperty("memorial.api") == null) {
			try {
				server = new MemorialServer();
				server.start(0);
				port = server.port();
				System.setProperty("memorial.api", "http://127.0.0.1:" + port + "/memorial_api/developer/api/");
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Before
	public void runTasksHere() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		BaseActivity.activity_to_start = "";
		BaseActivity.currActivity = "";
		BaseActivity.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Stops the server replacement, as a lost connection does, or starts it again on its port. */
	static void serverDown(boolean stop) throws Exception {
		if (stop)
			server.stop();
		else
			server.start(port);
		down = stop;
	}

	@After
	public void serverUp() throws Exception {
		if (down)
			serverDown(false);
	}

	/** Runs the started AsyncTasks and the main looper until both are quiet. */
	void settle() {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (background.runAll() == 0 && !background.hasQueuedTasks()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	/** Settles until the condition holds, for work on threads of its own. */
	void settleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			settle();
			Thread.sleep(20);
		}
	}

	/** A new user: email, password, user_id and token, registered and logged in through Soap. */
	static String[] newUser(String firstName) throws Exception {
		String email = "user" + (++users) + "." + System.nanoTime() + "@example.org";
		Soap.apiRegistration("", "", "", "", email, "secret1", "", "", "", "0", "dev", "0", "", "", "");
		JSONObject login = new JSONObject(Soap.login(email, "secret1", "dev", "0"));
		String[] user = { email, "secret1", login.getString("user_id"), login.getString("security_token") };
		Soap.updateUser(user[2], "dev", user[3], firstName, "Tester", "", "", "", "", "", "0");
		return user;
	}

	/**
	 * A memorial of the user's at one location, with family and working life texts; a given image
	 * file becomes its profile, cover and family image, a given audio file its family audio.
	 */
	static String createMemorial(String[] user, String first, String last, double lat, double lng, String famous,
			String pubPri, File image, File audio) throws Exception {
		MemorialLocation loc = new MemorialLocation();
		loc.lat = lat;
		loc.lng = lng;
		loc.address = "Place of " + last;
		ArrayList<MemorialLocation> locs = new ArrayList<MemorialLocation>();
		locs.add(loc);
		ArrayList<String> images = new ArrayList<String>(), audios = new ArrayList<String>();
		if (image != null)
			images.add(image.getPath());
		if (audio != null)
			audios.add(audio.getPath());
		String path = image == null ? "" : image.getPath();
		String res = Soap.CreateMemorial(user[2], "dev", first, "", last, "1915-06-20", "1990-03-01", "Beloved", locs,
				String.valueOf(image != null || audio != null), "false", "false", "false", "Her family", "Her work", "", "",
				new ArrayList<String>(Arrays.asList("https://www.youtube.com/watch?v=abc")), user[3], "Friend", famous,
				audios, images, path, path, "1", pubPri, "");
		return new JSONObject(res).getJSONObject("success").getString("memorial_id");
	}

	/** A small PNG or a short WAV file. */
	static File file(String suffix) throws Exception {
		File f = File.createTempFile("media", suffix);
		FileOutputStream out = new FileOutputStream(f);
		if (suffix.equals(".png"))
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		else
			out.write(new byte[] { 'R', 'I', 'F', 'F', 0, 0, 0, 0 });
		out.close();
		return f;
	}

	/** Keeps the user in prefs as LoginActivity does. */
	static void logIn(String[] user) {
		BaseActivity.prefs.edit().putString("user_id", user[2]).putString("sec_token", user[3])
				.putString("email", user[0]).putBoolean("is_logged_in", true).commit();
	}
}
