/*
 * Tests what the decoder does with each kind of scanned code. A plaque linked to a memorial opens
 * it, and an unknown plaque is stored for login or creation. A foreign code opens a view intent,
 * and a for_result caller gets the code handed back. The scanner checks for a camera, and each
 * beep's media player is released. The camera feature and media info are set before each test. The
 * scan helper builds the decoder and feeds it one read. A plaque code may arrive as a bare string
 * or as the last path segment of a plaque URL.
 */
package com.pelrera.memorial;

import static com.pelrera.memorial.AccountTest.started;
import static com.pelrera.memorial.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Looper;

import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

public class QrScanTest extends AppTest {
	@Before
	public void aPhoneWithACamera() {
		// Each test starts with a camera. The media info provider gives every sound a duration of
		// 100 ms and no preparation delay, so beeps finish quickly once the looper is idled.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** The decoder, as the scanner screen opens it, with a code read by the camera. */
	DecoderActivity scan(Intent intent, String text) {
		DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class, intent).setup().get();
		// The read is passed with no corner points.
		decoder.onQRCodeRead(text, new PointF[0]);
		settle();
		return decoder;
	}

	@Test
	public void theScannerOpensTheDecoderOnlyWithACamera() {
		ScanQRCodeActivity screen = Robolectric.setupActivity(ScanQRCodeActivity.class);
		screen.onClickScanQRCode(null);
		assertEquals(DecoderActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// With the camera feature removed, the same click only shows a toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		screen.onClickScanQRCode(null);
		assertEquals("No camera found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlaqueOfAMemorialOpensIt() throws Exception {
		String[] owner = newUser("Quin");
		String code = "QR" + System.nanoTime();
		ArrayList<MemorialLocation> none = new ArrayList<MemorialLocation>();
		// The last argument links the plaque code to the new memorial. The id is taken from
		// success.memorial_id in the response.
		String res = Soap.CreateMemorial(owner[2], "dev", "Plaque", "", "Owner", "1950-01-01", "2000-01-01", "", none, "false",
				"false", "false", "false", "", "", "", "", new ArrayList<String>(), owner[3], "Friend", "0",
				new ArrayList<String>(), new ArrayList<String>(), "", "", "1", "0", code);
		String id = new org.json.JSONObject(res).getJSONObject("success").getString("memorial_id");
		// The code after /m/ in the URL is looked up. A linked plaque opens its memorial with
		// is_join "0" and closes the decoder.
		DecoderActivity decoder = scan(new Intent(), "http://plaques.example/m/" + code);
		Intent open = shadowOf(decoder).getNextStartedActivity();
		assertEquals(ViewSelctedMemorial.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra("memorial_id"));
		assertEquals("0", open.getStringExtra("is_join"));
		assertTrue(decoder.isFinishing());
	}

	@Test
	public void aNewPlaqueIsKeptForTheMemorialCreatedNext() throws Exception {
		// Logged out, an unlinked code sends the user to login and is kept in prefs under qr_code.
		// The memorial created next uses that code.
		DecoderActivity loggedOut = scan(new Intent(), "http://plaques.example/m/PLAQUE1002");
		assertEquals(LoginActivity.class.getName(), started(loggedOut));
		assertEquals("PLAQUE1002", BaseActivity.prefs.getString("qr_code", ""));

		logIn(newUser("Nia"));
		// A bare code works too. After the creation form is submitted, a server lookup by the code
		// returns the new memorial's id.
		DecoderActivity decoder = scan(new Intent(), "PLAQUE1002");
		Intent create = shadowOf(decoder).getNextStartedActivity();
		assertEquals(CreateMemorialActivity.class.getName(), create.getComponent().getClassName());
		CreateMemorialActivity form = Robolectric.buildActivity(CreateMemorialActivity.class, create).setup().get();
		type(form, R.id.etFirstName, "New");
		type(form, R.id.etLastName, "Plaque");
		type(form, R.id.etBirthDate, "01/01/1940");
		type(form, R.id.etDeathDate, "01/01/2010");
		form.findViewById(R.id.btnDone).performClick();
		settle();
		String id = shadowOf(form).getNextStartedActivity().getStringExtra("memorial_id");
		assertEquals(id, new JSONArray(Soap.apiGetSingleMemorial("", "dev", "", "", "PLAQUE1002")).getJSONObject(0).getString("memorial_id"));
	}

	@Test
	public void anInvalidCodeOpensTheShopAndForResultHandsTheCodeBack() {
		// A URL from another host is rejected with a toast and an ACTION_VIEW intent.
		DecoderActivity decoder = scan(new Intent(), "http://elsewhere.example/not-a-plaque");
		Intent shop = shadowOf(decoder).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("This QR code is not a memorial plaque.", ShadowToast.getTextOfLatestToast());

		// With for_result set, the decoder returns RESULT_OK and the code in qr_code instead of
		// opening anything.
		DecoderActivity forResult = scan(new Intent().putExtra("for_result", true), "http://plaques.example/m/PLAQUE1003");
		assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
		assertEquals("PLAQUE1003", shadowOf(forResult).getResultIntent().getStringExtra("qr_code"));
	}

	@Test
	public void aLookupThatFailsLeavesTheScannerReadyAndEachBeepIsReleased() throws Exception {
		ArrayList<ShadowMediaPlayer> beeps = new ArrayList<ShadowMediaPlayer>();
		// The create listener records the shadow of every MediaPlayer the decoder makes, one per
		// read.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
		String[] user = newUser("Tom");
		logIn(user);
		Soap.login(user[0], user[1], "dev", "0");
		// A lookup of PLAQUE1001 that leads nowhere leaves the decoder open, so a second read is
		// still handled.
		DecoderActivity decoder = scan(new Intent(), "PLAQUE1001");
		assertFalse(decoder.isFinishing());
		decoder.onQRCodeRead("http://elsewhere.example/not-a-plaque", new PointF[0]);
		settle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(decoder).getNextStartedActivity().getAction());
		// One second outlasts both 100 ms beeps. Reaching END means each player was released after
		// it played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, beeps.size());
		for (ShadowMediaPlayer beep : beeps)
			assertEquals(ShadowMediaPlayer.State.END, beep.getState());
	}
}
