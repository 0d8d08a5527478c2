/*
 * Reacts to the download manager's broadcasts for completed downloads and for clicks on download
 * notifications, and passes each outcome to DownloaderActivity as an action bundle. On completion
 * it looks up the download's row by id. It then turns the status and local URI into a finished or
 * cancelled action, broadcasts that action under the activity's canonical class name, and logs an
 * analytics event. When the last outstanding download finishes and it was a .pak file, it also
 * posts a notification that reopens DownloaderActivity. The download manager and analytics handles
 * are fetched lazily in onReceive and kept in fields.
 */
package com.meltetro.instantwar;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.meltetro.instantwar.interfaces.IAnalyticsManager;
import com.safedk.android.utils.Logger;

public class DownloaderReceiver extends BroadcastReceiver {
	
	private final String TAG = DownloaderReceiver.class.getName();
	
	IAnalyticsManager mAnalytics;
	/**
	 * Set at the top of onReceive; hasActiveDownload reads it without a null check, so it must
	 * only run after onReceive has filled it.
	 */
	DownloadManager mDownloadManager;
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		try {
			if (mDownloadManager==null)
				mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			if (mAnalytics==null)
				mAnalytics = Flavor.getAnalytics(context);

			String action=intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// The id selects at most one row; an id with no row ends in the else branch below.
				long downloadId = intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query=new DownloadManager.Query().setFilterById(downloadId);
				Cursor c = mDownloadManager.query(query);
				if (c.moveToFirst()) {
					int columnIndex=c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status=c.getInt(columnIndex);
					String uri=c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					String filename=c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
					Bundle bundle=new Bundle();
					bundle.putString("file", filename);
					// A download counts as finished only with a local URI and STATUS_SUCCESSFUL;
					// any other status is reported as cancelled, with no id or URI in the bundle.
					if (uri==null || status!=DownloadManager.STATUS_SUCCESSFUL) {
						Log.d(TAG,"ACTION_DOWNLOAD_CANCELLED because uri == null");
						Bundle actionBundle=new Bundle();
						actionBundle.putInt("action", DownloaderActivity.ACTION_DOWNLOAD_CANCELLED);
						sendDownloadAction(context,actionBundle);
						mAnalytics.logEvent("DLC_download_cancel", null);
					}
					else {
						Bundle actionBundle=new Bundle();
						actionBundle.putInt("action", DownloaderActivity.ACTION_DOWNLOAD_FINISHED);
						actionBundle.putLong("downloadId",downloadId);
						actionBundle.putInt("status", status);
						actionBundle.putString("uri", uri);
						sendDownloadAction(context,actionBundle);
						Log.d(TAG, "Finished downloading " + uri);
						// Only the success event carries the file description, under the key file.
						mAnalytics.logEvent("DLC_download_finish", bundle);
						Log.d(TAG,"DLC_download_finish");
						// Queried after this download has completed, so true means other downloads
						// are still pending, running or paused.
						boolean hasActiveDownload = hasActiveDownload();
						Log.d(TAG, (!hasActiveDownload?"No pending downloads":"Has pending downloads"));
						// The notice is posted once, when the last outstanding download completes
						// and it is a .pak file; for example, two .pak downloads finishing in turn
						// give one notification, after the second.
						if (!hasActiveDownload && uri.endsWith(".pak")) {
							// Send system notification to user that download completed
							Intent activityIntent = createDownloaderActivityIntent(context);
							// Tapping the notice brings DownloaderActivity to the front, starting
							// it in a new task if needed.
							PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_MUTABLE);
				            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "miscellaneous")
				            		.setSmallIcon(android.R.drawable.stat_sys_download_done)
				            		.setContentTitle(context.getString(R.string.app_name))
				            		.setContentText(context.getString(R.string.download_update_completed))
				    				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				    				.setAutoCancel(true)
				            		.setContentIntent(pendingIntent);
				            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				            // A fixed id, so a newer completion notice replaces one still shown.
				            notificationManager.notify(-1144657633, builder.build());
						}
					}
				} else {
					Log.d(TAG,"ACTION_DOWNLOAD_CANCELLED because c.moveToFirst() failed.");
					// With no row to read, a cancel is broadcast only while the activity reports
					// itself active, but the cancel event is logged either way.
					if (DownloaderActivity.IsActive) {
						Log.d(TAG,"Nudle active activity");
						Bundle actionBundle=new Bundle();
						actionBundle.putInt("action", DownloaderActivity.ACTION_DOWNLOAD_CANCELLED);
						sendDownloadAction(context,actionBundle);
					}
					mAnalytics.logEvent("DLC_download_cancel", null);
					Log.d(TAG,"DLC_download_cancel");
				}
				c.close();
			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
				Log.d(TAG,"DownloadManager.ACTION_NOTIFICATION_CLICKED");
				Bundle actionBundle=new Bundle();
				actionBundle.putInt("action", DownloaderActivity.ACTION_DOWNLOAD_CLICKED);
				sendToDownloader(context, actionBundle);
			}
		} catch (SQLiteException e) {
			Log.e(TAG,"Unexpected error",e);
		}
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing DownloaderActivity forward instead of stacking a new
	 * one, and NEW_TASK is required when starting an activity from a non-activity context such as
	 * a receiver.
	 */
	private Intent createDownloaderActivityIntent(Context context) {
		Intent activityIntent = new Intent(context, DownloaderActivity.class);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return activityIntent;
	}
	
	void sendToDownloader(Context context, Bundle bundle) {
		sendToDownloader(context,bundle,false);
	}
	
	/**
	 * When DownloaderActivity is inactive, starts it with the bundle as extras unless
	 * skipNotActivityIntents is set, in which case the bundle is dropped. When it is active, the
	 * bundle is broadcast under the activity's canonical class name.
	 */
	void sendToDownloader(Context context, Bundle bundle,boolean skipNotActivityIntents) {
		if (!DownloaderActivity.IsActive) {
			if (!skipNotActivityIntents) {
				Log.d(TAG,"Send intent to inactive activity");
				Intent intent = createDownloaderActivityIntent(context);
				intent.putExtras(bundle);
				safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
			} else
				Log.d(TAG,"Do not send intent because inactive activity");
		} else {
			Log.d(TAG,"Send intent to active activity");
			Intent intent = new Intent(DownloaderActivity.class.getCanonicalName());
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Broadcasts without checking IsActive; only receivers registered for that action at that
	 * moment get it.
	 */
	void sendDownloadAction(Context context, Bundle bundle) {
		Intent intent = new Intent(DownloaderActivity.class.getCanonicalName());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Returns true if any download is pending, running or paused.
	 */
	boolean hasActiveDownload() {
		try {
			// The status values are bit flags, so OR-ing them matches a download in any of the
			// three states.
			DownloadManager.Query query=new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
			Cursor c = mDownloadManager.query(query);
			try {
				// Any row at all is enough; the count is not read.
				if (c.moveToFirst())
					return true;
			} finally {
				c.close();
			}
		}
		catch (SQLiteException e) {
			Log.e(TAG,"Unexpected error",e);
		}
		// A query error is treated as no active download.
		return false;
	}

	/**
	 * Logs the call, then starts the activity; a null intent starts nothing.
	 */
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
