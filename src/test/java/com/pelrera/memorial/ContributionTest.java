/*
 * Robolectric tests of the contribution flow against the server replacement from AppTest. A member
 * of an owner's memorial fills in the contribution form with text, an image and an audio file, and
 * the request is then checked through Soap on the owner's side. The owner then pages through
 * pending requests, opens one, views its media, approves it and later disapproves it. Each change
 * is confirmed by reading the memorial's family texts back from the server. Server work runs
 * through settle(), and settleUntil when the result comes from a thread of its own, such as with
 * the server stopped.
 */
package com.pelrera.memorial;

import static com.pelrera.memorial.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.model.Contribution;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ContributionTest extends AppTest {
	/** A member of a new memorial of the owner's. */
	static String[] member(String[] owner, String memorialId, String name) throws Exception {
		String[] member = newUser(name);
		Soap.apiJoinMemorial(member[2], "dev", member[3], memorialId);
		String uid = new JSONObject(Soap.getJoinRequests(owner[2], "dev", owner[3], "0", "100")).getJSONArray("success")
				.getJSONObject(0).getString("uid");
		Soap.changeStatusofJoinReq(owner[2], "dev", owner[3], member[2], uid, "1", memorialId);
		return member;
	}

	/**
	 * Reads the memorial with empty user and token values and returns the texts shown in its
	 * family section.
	 */
	static JSONArray family(String memorialId) throws Exception {
		return new JSONArray(Soap.apiGetSingleMemorial("", "dev", "", memorialId, "")).getJSONObject(0)
				.getJSONObject("contribution_text").getJSONArray("family");
	}

	@Test
	public void aMemberContributesFromTheMemorial() throws Exception {
		String[] owner = newUser("Owen");
		String id = createMemorial(owner, "Cara", "Contrib" + System.nanoTime(), 0, 0, "0", "0", null, null);
		String[] member = member(owner, id, "Mona");
		logIn(member);
		// The memorial id comes in the intent extra; settle() lets the screen load the memorial
		// before its button is used.
		ViewSelctedMemorial view = Robolectric.buildActivity(ViewSelctedMemorial.class, new Intent().putExtra("memorial_id", id)).setup().get();
		settle();
		// On the memorial screen this button opens the contribution form, whose intent is then
		// used to build it.
		view.findViewById(R.id.btnDone).performClick();
		ContributeMemorialActivity form = Robolectric.buildActivity(ContributeMemorialActivity.class,
				shadowOf(view).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) form.findViewById(R.id.txtMemorialName)).getText().toString().startsWith("Cara"));
		// Submitting with no text and no media is refused with a toast and sends nothing.
		form.findViewById(R.id.btnDone).performClick();
		assertEquals("Please write something or add media.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etFamily, "We sang together");
		form.onClickAddImage(null);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file(".png"))));
		// The audio button has no id of its own here: it is the first child of the view just
		// before txtAudio in the same parent.
		View txtAudio = form.findViewById(R.id.txtAudio);
		ViewGroup parent = (ViewGroup) txtAudio.getParent();
		((ViewGroup) parent.getChildAt(parent.indexOfChild(txtAudio) - 1)).getChildAt(0).performClick();
		Intent audioPick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioPick.getData());
		File audio = file(".wav");
		shadowOf(form).receiveResult(audioPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
		// The picked audio file's name is shown in place of the label.
		assertEquals(audio.getName(), ((TextView) txtAudio).getText().toString());
		form.findViewById(R.id.chkFamily).performClick();
		form.findViewById(R.id.btnDone).performClick();
		settle();
		assertEquals("Thank you. Your contribution has been sent to the memorial's owner.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// The owner sees exactly one request, and its family media points at the uploaded audio
		// file.
		JSONArray requests = new JSONArray(Soap.apiContributionList(owner[2], "dev", owner[3], "10", "0"));
		assertEquals(1, requests.length());
		assertTrue(requests.getJSONObject(0).getJSONObject("contribution").getJSONObject("family").getString("media").endsWith(audio.getName()));

		// A fresh login through Soap leaves the token in prefs unaccepted by the server, as a
		// login from another phone would.
		Soap.login(member[0], member[1], "dev", "0");
		ContributeMemorialActivity stale = Robolectric.buildActivity(ContributeMemorialActivity.class, form.getIntent()).setup().get();
		type(stale, R.id.etFamily, "Sent from a phone logged out elsewhere");
		stale.findViewById(R.id.btnDone).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), AccountTest.started(stale));
		assertEquals("", BaseActivity.prefs.getString("sec_token", ""));
		// The stale submit sent nothing: the owner still has only one request.
		assertEquals(1, new JSONArray(Soap.apiContributionList(owner[2], "dev", owner[3], "10", "0")).length());
	}

	@Test
	public void theOwnerReviewsPagedRequestsApprovingAndRejecting() throws Exception {
		String[] owner = newUser("Rhea");
		String id = createMemorial(owner, "Rev", "Review" + System.nanoTime(), 0, 0, "0", "0", null, null);
		String[] member = member(owner, id, "Kit");
		// Six requests, each with family text "Memory i" and its own PNG, so they fill more than
		// one page of the list.
		for (int i = 0; i < 6; i++)
			Soap.apiContributeMemorial(id, member[2], "dev", "true", "false", "false", "false", "Memory " + i, "", "", "",
					new java.util.ArrayList<String>(), member[3], new java.util.ArrayList<String>(),
					new java.util.ArrayList<String>(java.util.Arrays.asList(file(".png").getPath())));
		logIn(owner);
		RequestContributionManagementActivity requests = Robolectric.setupActivity(RequestContributionManagementActivity.class);
		settle();
		ListView list = requests.findViewById(R.id.listRequest);
		// Only the first page of 5 is loaded at first.
		assertEquals(5, requests.arrContribution.size());
		// Scrolling to the last row and reporting the idle scroll state (0) asks for the next
		// page. The state is reported twice, and the count of 6 afterwards shows the sixth request
		// is added only once.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		settle();
		assertEquals(6, requests.arrContribution.size());

		// Tapping a row opens ViewContribution with the request as a serialized extra, which the
		// tests then edit before building each screen.
		shadowOf(list).performItemClick(0);
		Intent opens = shadowOf(requests).getNextStartedActivity();
		Contribution row = (Contribution) opens.getSerializableExtra("contribution");
		String image = row.objFamily.media_image;
		// A media name the server does not have, so loading the image fails.
		row.objFamily.media_image = "missing.png";
		ViewContribution missing = Robolectric.buildActivity(ViewContribution.class, opens).setup().get();
		missing.findViewById(R.id.txtFamily).performClick();
		((LinearLayout) missing.findViewById(R.id.llFamily)).getChildAt(2).performClick();
		View seeImage = ShadowDialog.getLatestDialog().findViewById(R.id.btnSeeImage);
		// Two taps each show the no-image message and dismiss it, so a failed load must not leave
		// the button unusable.
		for (int tap = 1; tap <= 2; tap++) {
			seeImage.performClick();
			settle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(missing.getString(R.string.msg_no_image), AccountTest.dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
		row.objFamily.media_image = image;
		ViewContribution newest = Robolectric.buildActivity(ViewContribution.class, opens).setup().get();
		newest.findViewById(R.id.txtFamily).performClick();
		LinearLayout family = newest.findViewById(R.id.llFamily);
		// The first family row shows "Memory 5", the last one sent, so the list puts the newest
		// request first.
		assertEquals("Memory 5", ((TextView) family.getChildAt(0)).getText().toString());
		family.getChildAt(2).performClick();
		Dialog media = ShadowDialog.getLatestDialog();
		// This request has no audio, so its play button is hidden.
		assertEquals(View.GONE, media.findViewById(R.id.btnPlayAudio).getVisibility());
		media.findViewById(R.id.btnSeeImage).performClick();
		settle();
		assertEquals("image/*", shadowOf(newest).getNextStartedActivity().getType());

		assertEquals("Approve", ((TextView) newest.findViewById(R.id.btnAction)).getText().toString());
		// With the server stopped the approval fails on its own thread, so settleUntil waits for
		// the error toast.
		serverDown(true);
		newest.findViewById(R.id.btnAction).performClick();
		String failed = newest.getString(R.string.contribution_approve_error);
		settleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		serverDown(false);
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		// After the failure the progress dialog is closed and the screen stays open for another
		// try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(newest.isFinishing());
		newest.findViewById(R.id.btnAction).performClick();
		settleUntil(newest::isFinishing);
		assertEquals("The contribution has been approved.", ShadowToast.getTextOfLatestToast());

		// An approved contribution's text becomes part of the memorial's family section.
		assertTrue(family(id).toString().contains("Memory 5"));

		RequestContributionManagementActivity again = Robolectric.setupActivity(RequestContributionManagementActivity.class);
		settle();
		shadowOf((ListView) again.findViewById(R.id.listRequest)).performItemClick(0);
		ViewContribution approved = Robolectric.buildActivity(ViewContribution.class, shadowOf(again).getNextStartedActivity()).setup().get();
		// An approved request offers Disapprove, which removes its text from the memorial again.
		assertEquals("Disapprove", ((TextView) approved.findViewById(R.id.btnAction)).getText().toString());
		approved.findViewById(R.id.btnAction).performClick();
		settleUntil(approved::isFinishing);
		assertEquals("The contribution has been disapproved.", ShadowToast.getTextOfLatestToast());
		assertFalse(family(id).toString().contains("Memory"));
	}
}
