/*
 * Posts the notification carried by an alarm from InstantWar.scheduleNotification, under the id
 * stored alongside it.
 */
package com.meltetro.instantwar;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationsPublisher extends BroadcastReceiver {
	/**
	 * Extra key names shared with InstantWar.scheduleNotification; a missing id extra gives 0.
	 */
	public static String NOTIFICATION_ID = "instant-war";
	public static String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		notificationManager.notify(id, notification);
	}
}
