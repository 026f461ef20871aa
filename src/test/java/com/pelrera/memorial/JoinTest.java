/*
 * Drives the join-a-memorial flow through Robolectric screens against the server that Soap calls.
 * The tests cover four cases: an anonymous visitor is sent to log in, a member's first request
 * goes through and a repeat is refused, the owner approves an incoming request that the requester
 * then sees, and push messages post notifications and open the join dialog. Each test makes its
 * own users and a memorial whose name ends in System.nanoTime(), so runs don't collide on names.
 * The helpers view and answer call settle after each step, before anything is asserted. Login
 * state is shared through logIn, so a screen shows whoever was logged in when it was built.
 */
package com.pelrera.memorial;

import static com.pelrera.memorial.AccountTest.dialogMessage;
import static com.pelrera.memorial.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.utils.Soap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class JoinTest extends AppTest {
	/**
	 * Builds the memorial screen for the given id and runs it through the full setup lifecycle.
	 * The screen must be built after any logIn call, because it reflects the user who is logged in
	 * at that moment.
	 */
	ViewSelctedMemorial view(String id) {
		ViewSelctedMemorial screen = Robolectric.buildActivity(ViewSelctedMemorial.class, new Intent().putExtra("memorial_id", id)).setup().get();
		settle();
		return screen;
	}

	/**
	 * Clicks one of the DialogInterface BUTTON_ constants on the most recent AlertDialog. A dialog
	 * must already be showing, since the latest dialog is cast and used directly.
	 */
	void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		settle();
	}

	@Test
	public void joiningAsksToLogInThenSendsOneRequest() throws Exception {
		String[] owner = newUser("Ida");
		// The nanoTime suffix keeps the memorial name unique across runs. The remaining arguments
		// are the zero and null values this flow doesn't look at.
		String id = createMemorial(owner, "Join", "Join" + System.nanoTime(), 0, 0, "0", "0", null, null);
		ViewSelctedMemorial anonymous = view(id);
		anonymous.findViewById(R.id.btnJoinCommunity).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_login), dialogMessage());
		// The neutral button leads to login. The started intent names this screen and carries the
		// memorial id, so login can come back to the same memorial.
		answer(DialogInterface.BUTTON_NEUTRAL);
		Intent login = shadowOf(anonymous).getNextStartedActivity();
		assertEquals("ViewSelctedMemorial", login.getStringExtra("activity_to_start"));
		assertEquals(id, login.getStringExtra("memorial_id"));

		// The anonymous screen keeps its logged-out state, so a new screen is built after logging
		// in a fresh user.
		logIn(newUser("Joe"));
		ViewSelctedMemorial screen = view(id);
		screen.findViewById(R.id.btnJoinCommunity).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your request to join has been sent.", ShadowToast.getTextOfLatestToast());
		// A sent request also moves the member on to ContributeMemorialActivity.
		Intent contribute = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContributeMemorialActivity.class.getName(), contribute.getComponent().getClassName());

		// A second click on the same screen hits the duplicate case. Whichever button is pressed,
		// the toast says the request was already sent and the screen closes.
		screen.findViewById(R.id.btnJoinCommunity).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("You have already sent join request to this memorial.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theOwnerApprovesAnIncomingRequestAndTheMemberSeesIt() throws Exception {
		String[] owner = newUser("Ada");
		String id = createMemorial(owner, "Req", "Req" + System.nanoTime(), 0, 0, "0", "0", null, null);
		String[] requester = newUser("Rob");
		// The request is sent straight through Soap, not the UI, so the owner starts with exactly
		// one incoming request.
		Soap.apiJoinMemorial(requester[2], "dev", requester[3], id);

		logIn(owner);
		// With the server down, two loads fail: the incoming list at setup and the outgoing tab.
		// Together they leave two toasts, and the last one is the network error. The server is
		// brought back before any assert, so the later steps can reach it.
		serverDown(true);
		JoinRequestManagementActivity offline = Robolectric.setupActivity(JoinRequestManagementActivity.class);
		settle();
		offline.onClickOutgoing(null);
		settle();
		serverDown(false);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(offline.getString(R.string.err_network_), ShadowToast.getTextOfLatestToast());
		JoinRequestManagementActivity requests = Robolectric.setupActivity(JoinRequestManagementActivity.class);
		ListView incoming = requests.findViewById(R.id.listJoinRequest);
		// Idling the main looper lets the list lay out its rows before they are clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(incoming).performItemClick(0);
		// A scroll state of 0 is SCROLL_STATE_IDLE. The click and the scroll are replayed while
		// the list is live, before the count is checked.
		shadowOf(incoming).getOnScrollListener().onScrollStateChanged(incoming, 0);
		settle();
		assertEquals(1, requests.arrJoinRequestsIncoming.size());
		assertEquals("Rob Tester", ((TextView) incoming.getAdapter().getView(0, null, incoming).findViewById(R.id.txtContributionName)).getText().toString());
		shadowOf(incoming).performItemClick(0);
		// The row click starts the detail screen for a result. Its intent is reused below, both
		// for the real request and for a copy with a uid that matches no request.
		Intent detail = shadowOf(requests).getNextStartedActivityForResult().intent;
		UserDetailActivity unknown = Robolectric.buildActivity(UserDetailActivity.class, new Intent(detail).putExtra("uid", "none")).setup().get();
		settle();
		unknown.onClickApprove(null);
		settle();
		assertEquals("Join request not found.", dialogMessage());
		// Finishing without approving returns a status of "0" to the list.
		unknown.finish(); // as the back key does
		assertEquals("0", shadowOf(unknown).getResultIntent().getStringExtra("status"));
		UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
		settle();
		assertTrue(((TextView) user.findViewById(R.id.txtUserName)).getText().toString().startsWith("Rob Tester has requested"));
		user.onClickApprove(null);
		settle();
		assertTrue(user.isFinishing());
		// The detail screen's result is fed back to the list under the same request. The row's
		// action button then reads Approved without a reload.
		shadowOf(requests).receiveResult(detail, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
		assertEquals("Approved", ((Button) incoming.getAdapter().getView(0, null, incoming).findViewById(R.id.btnAction)).getText().toString());
		requests.onClickOutgoing(null);
		settle();
		requests.onClickIncoming(null);
		// Switching tabs and widening the list by one pixel forces a fresh load and layout. The
		// count staying at 1 shows the approved request isn't listed twice.
		incoming.layout(0, 0, incoming.getWidth() + 1, incoming.getHeight());
		settle();
		assertEquals(1, requests.arrJoinRequestsIncoming.size());

		// Logged in as the requester, the outgoing row opens the memorial. The now-member sees
		// btnDone, and the server's community list holds the requester's first field.
		logIn(requester);
		JoinRequestManagementActivity mine = Robolectric.setupActivity(JoinRequestManagementActivity.class);
		settle();
		mine.onClickOutgoing(null);
		settle();
		ListView outgoing = mine.findViewById(R.id.listJoinRequestOutgoing);
		shadowOf(outgoing).performItemClick(0);
		assertEquals(id, shadowOf(mine).getNextStartedActivity().getStringExtra("memorial_id"));
		assertEquals(android.view.View.VISIBLE, view(id).findViewById(R.id.btnDone).getVisibility());
		JSONObject members = new JSONObject(Soap.apiViewCommunity(requester[2], "dev", requester[3], id)).getJSONObject("success");
		assertTrue(members.getJSONArray("message").toString().contains(requester[0]));
	}

	@Test
	public void aPendingOutgoingRequestShowsItsStatus() throws Exception {
		String[] owner = newUser("Oz");
		String id = createMemorial(owner, "Out", "Out" + System.nanoTime(), 0, 0, "0", "0", null, null);
		String[] requester = newUser("Pat");
		Soap.apiJoinMemorial(requester[2], "dev", requester[3], id);
		logIn(requester);
		JoinRequestManagementActivity mine = Robolectric.setupActivity(JoinRequestManagementActivity.class);
		settle();
		mine.onClickOutgoing(null);
		settle();
		shadowOf((ListView) mine.findViewById(R.id.listJoinRequestOutgoing)).performItemClick(0);
		// The outgoing row opens UserDetailOutgoing for a result. For an unanswered request it
		// shows Pending and names the memorial owner.
		UserDetailOutgoing detail = Robolectric.buildActivity(UserDetailOutgoing.class,
				shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
		settle();
		assertEquals("Pending", ((TextView) detail.findViewById(R.id.txtStatus)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.txtUserName)).getText().toString().contains("Oz Tester"));
	}

	@Test
	public void pushMessagesPostNotificationsAndTheJoinDialog() throws Exception {
		String[] owner = newUser("Nan");
		String id = createMemorial(owner, "Push", "Push" + System.nanoTime(), 0, 0, "0", "0", null, null);
		String[] requester = newUser("Ray");
		Soap.apiJoinMemorial(requester[2], "dev", requester[3], id);
		logIn(owner);
		MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		// Type "1" carries a memorial id in "m". Its notification opens the memorial with an
		// edit_memorial extra, which sends the screen straight on to EditMemorialFromViewMemorial.
		Bundle edit = new Bundle();
		edit.putString("NT", "1");
		edit.putString("m", id);
		edit.putString("alert", "Please add a location");
		service.onMessageReceived("sender", edit);
		Notification first = shadowOf(notifications).getAllNotifications().get(0);
		Intent opens = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals("edit_memorial", opens.getStringExtra("edit_memorial"));
		ViewSelctedMemorial memorial = Robolectric.buildActivity(ViewSelctedMemorial.class, opens).setup().get();
		settle();
		assertEquals(EditMemorialFromViewMemorial.class.getName(), started(memorial));

		// Type "3" carries the requester in "m". It starts JoinDialogActivity from the application
		// context and also posts a second notification.
		Bundle join = new Bundle();
		join.putString("NT", "3");
		join.putString("m", requester[2]);
		join.putString("memorial_id", id);
		join.putString("memorial_name", "Push");
		join.putString("alert", "Ray wants to join");
		service.onMessageReceived("sender", join);
		Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(JoinDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
		JoinDialogActivity ask = Robolectric.buildActivity(JoinDialogActivity.class, dialog).setup().get();
		assertEquals("Ray wants to join", ((TextView) ask.findViewById(R.id.txtDialogBody)).getText().toString());
		// Yes opens the requester's details with status "0", the same status a not-yet-answered
		// request has. No is pressed on a separate dialog built from the same intent.
		ask.onClickYes(null);
		Intent detail = shadowOf(ask).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(requester[2], detail.getStringExtra("user_id"));
		assertEquals("0", detail.getStringExtra("status"));
		Robolectric.buildActivity(JoinDialogActivity.class, dialog).setup().get().onClickNo(null);

		Bundle approved = new Bundle();
		// A type other than "1" or "3" still posts a notification, making three.
		approved.putString("NT", "99");
		approved.putString("memorial_id", id);
		approved.putString("alert", "You joined");
		service.onMessageReceived("sender", approved);
		assertEquals(3, shadowOf(notifications).getAllNotifications().size());
	}
}
