/*
 * Turns each incoming push message into a notification chosen by its "NT" value. Types 1 and 99
 * post a notification that opens ViewSelctedMemorial. Type 3 first fetches the request through
 * Soap, opens JoinDialogActivity at once, then posts a notification that opens UserDetailActivity.
 * Any other or missing type posts nothing. The static id counter, shared by all messages, serves
 * both as the notification id and as the PendingIntent request code.
 */
package com.pelrera.memorial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelrera.memorial.utils.Soap;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";
	/**
	 * Static so the count continues across messages. It is incremented before the type is checked,
	 * so even an ignored message uses a number. For example, messages of type 1 then type 99 are
	 * posted as ids 1 and 2 and do not replace each other.
	 */
	static int id = 0;

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		createNotification(data, this);
	}

	public void createNotification(Bundle b, Context mContext) {
		//notification_type = 1 -> location request, opens the memorial for editing
		//notification_type = 3 -> join request for a memorial
		//notification_type = 99 -> opens the memorial

		id++;
		final String notification_type =	b.getString("NT");

		if(notification_type != null) {
			if (notification_type.equals("1")) {
				// For this type "m" holds a memorial id, while for type 3 it holds the requested
				// user's id.
				final String memorial_id = b.getString("m");
				final String msg = b.getString("alert");

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Location Request")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

				Intent notificationIntent = new Intent(this, ViewSelctedMemorial.class);
				notificationIntent.putExtra("memorial_id", memorial_id);
				notificationIntent.putExtra("edit_memorial","edit_memorial");

				// A distinct request code per notification keeps the PendingIntents separate; with
				// a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of notifications
				// already shown.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, id, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = mBuilder.build();
				// Auto-cancel removes the notification once it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotifyMgr.notify(id, notification);

			} else if (notification_type.equals("3")) {

				final String user_id_requested = b.getString("m");
				final String msg = b.getString("alert");
				final String memorial_id_from_notification = b.getString("memorial_id");
				final String memorial_name = b.getString("memorial_name");

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Join Request")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

				Intent notificationIntent = new Intent();

				notificationIntent = new Intent(this, UserDetailActivity.class);
				// Assigns BaseActivity's static prefs from the default preferences before the
				// stored sec_token is read, which is empty if none is saved.
				BaseActivity.prefs = PreferenceManager.getDefaultSharedPreferences(this);
				BaseActivity.prefs.getString("user_id", "");
				String sec_token = BaseActivity.prefs.getString("sec_token", "");
				String res;
				try {

					// Only the first element of the returned array is used. An empty array or a
					// missing key throws JSONException; that, or a network error, ends this branch
					// with no dialog and no notification.
					res = Soap.apiGetSingleRequestData(user_id_requested, sec_token, memorial_id_from_notification);
					JSONArray arrRes;
					try {
						arrRes = new JSONArray(res);
						
						JSONObject c = arrRes.getJSONObject(0);
						String uid = c.getString("uid"),
						memorial_id = c.getString("memorial_id");
						String admin_user_id = c.getString("admin_user_id");
						String user_id = c.getString("user_id");			
						String status = c.getString("status");
						
						Intent intent = new Intent(this, JoinDialogActivity.class);
						intent.putExtra("user_id", user_id);
						intent.putExtra("uid", uid);
						intent.putExtra("position", "0");
						intent.putExtra("status", status);
						intent.putExtra("memorial_id", memorial_id);
						intent.putExtra("memorial_name", memorial_name);
						intent.putExtra("msg", msg);
						// NEW_TASK is required because the activity is started from a service
						// context, not from an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						
						// The notification carries the same request details as the dialog, minus
						// msg, so tapping it later opens UserDetailActivity for that request.
						notificationIntent.putExtra("user_id", user_id);
						notificationIntent.putExtra("uid", uid);
						notificationIntent.putExtra("position", "0");
						notificationIntent.putExtra("status", status);
						notificationIntent.putExtra("memorial_id", memorial_id);
						notificationIntent.putExtra("memorial_name", memorial_name);
						PendingIntent pendingIntent = PendingIntent.getActivity(this, id, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
						NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = mBuilder.build();
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						mNotifyMgr.notify(id, notification);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}



			}else if(notification_type.equals("99")){
				// Type 99 reads the memorial id from "memorial_id" rather than "m", and opens the
				// memorial without the edit_memorial extra.
				final String memorial_id = b.getString("memorial_id");
				final String msg = b.getString("alert");

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Join Request")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
				Intent notificationIntent = new Intent();

				notificationIntent = new Intent(this, ViewSelctedMemorial.class);
				notificationIntent.putExtra("memorial_id", memorial_id);

				PendingIntent pendingIntent = PendingIntent.getActivity(this, id, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = mBuilder.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotifyMgr.notify(id, notification);
			}
		}
	}

	
}
