/*
 * Handles an incoming cloud message. Send-error and deleted types are ignored, and any other type
 * goes on. A message with a "message" extra wakes the screen, posts a notification that opens
 * MainActivity, and starts DialogActivity with the title and text. This happens only while
 * MainActivity.self is set. The result code is set to OK in every case.
 */
package com.welrelia.stapre.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welrelia.stapre.DialogActivity;
import com.welrelia.stapre.MainActivity;
import com.welrelia.stapre.R;

@SuppressLint("Wakelock")
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	protected PowerManager.WakeLock lock;
	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(context);
		String messageType = gcm.getMessageType(intent);

		if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
				.equals(messageType) &&
				!GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
			String title = intent
					.getStringExtra("title");
			String msg = intent
					.getStringExtra("message");
			// Without a "message" extra nothing is shown. The title may be null and is passed on
			// as it is.
			if (msg != null) {
				if (lock != null) {
					lock.release();
				}
				if (MainActivity.self != null) {
					PowerManager pm = (PowerManager) context
							.getSystemService(Context.POWER_SERVICE);
					// This lock turns the screen on. It is acquired with a 10-second timeout, as
					// each broadcast gets a new instance that no later message reaches.
					lock = pm.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"LockTag");
					lock.acquire(10 * 1000);
					// The notification is always posted under id 100, so each new message replaces
					// the previous notification rather than adding another.
					Notification notification = new Notification(
							R.drawable.ic_launcher,
							msg,
							System.currentTimeMillis());
					Intent newIntent = new Intent(
							MainActivity.self,
							MainActivity.class);
					// With CLEAR_TOP and SINGLE_TOP, a MainActivity instance already at the top
					// receives the intent through onNewIntent instead of being created again.
					newIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pend = PendingIntent
							.getActivity(
									MainActivity.self, 0,
									newIntent, 0);
					notification
							.setLatestEventInfo(
									context, msg,
									"",
									pend);
					// Sound and vibration use the system defaults.
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					NotificationManager notificationManager = (NotificationManager) MainActivity.self
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(
							100, notification);
					Intent dialog = new Intent(
							context,
							DialogActivity.class);
					// NEW_TASK is required because the receiver's context is not an Activity, and
					// the platform refuses to start an activity from such a context without it.
					dialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					dialog.putExtra("title", title);
					dialog.putExtra("message", msg);
					context.startActivity(dialog);
				}
			}
		}
		this.setResultCode(Activity.RESULT_OK);
	}
}
