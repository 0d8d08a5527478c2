/*
 * Main game activity, built on SDL. It ties the flavor's analytics, push, billing, ad and social
 * managers into the activity lifecycle and keeps the screen in sticky immersive mode. At startup
 * it syncs the bundled .pak assets into the bundle subfolder of the resource path, starts
 * AppsFlyer attribution, and reads the advertising id on a background task. Its other methods send
 * AppsFlyer events and resolve resource paths. They also schedule local notifications that fire
 * through AlarmManager and LocalNotificationsPublisher, and run an image picker whose result goes
 * to the native onImagePicked methods.
 */
package com.meltetro.instantwar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.meltetro.instantwar.interfaces.IAPManager;
import com.meltetro.instantwar.interfaces.IAdManager;
import com.meltetro.instantwar.interfaces.IAnalyticsManager;
import com.meltetro.instantwar.interfaces.IPushNotificationsManager;
import com.meltetro.instantwar.interfaces.SNSManager;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.libsdl.app.SDLActivity;

public class InstantWar extends SDLActivity {
	
	private static final String CHANNEL_ID = "instant-war";
	private static final String AI_APP_OPENED = "ai_app_opened";
	private static final String AI_APP_CLOSED = "ai_app_closed";
	private static final String AF_SESSION_TIME = "af_session_time";
	private static final String AF_TUTORIAL_COMPLETE = "af_tutorial_completion";
	private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	/**
	 * Created in onCreate after super.onCreate; onResume calls it without a null check.
	 */
	private IAPManager _iapManager;
	private IAdManager _adManager;	
	private IAnalyticsManager _analyticsManager;
	private IPushNotificationsManager _pushNotificationsManager;	
	/**
	 * Created once per process on Android O and later, then reused for every notification; only
	 * the synchronized static methods touch it.
	 */
	private static NotificationChannel _notificationChannel;
	/**
	 * Alarms scheduled through this instance, so removeAllScheduledLocalNotifications can cancel
	 * them; alarms set by calling the static scheduleNotification directly are not tracked here.
	 */
	private ArrayList<PendingIntent> _pendingAlarms;
	/**
	 * Request code that routes the picker result to the image branch of onActivityResult.
	 */
	private final static int IMAGE_PICKER_ACTION = 3000001;
	/**
	 * Native handle stored by showImagePicker and passed back with the result; being static, a
	 * second picker opened before the first returns overwrites it.
	 */
	private static long _imagePickerInstance;



	/**
	 * Keyed by the id passed to initSNS; a second init with the same id replaces the earlier
	 * manager. Every stored manager gets onResume and any activity result not meant for the
	 * picker.
	 */
	private Map<String, SNSManager> _snsManagers = new Hashtable<String, SNSManager>();

	private static final String TAG = InstantWar.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Firebase is started and the analytics and push managers are created before
		// SDLActivity.onCreate runs; the billing and ad managers are created after it.
		Flavor.initialize(this);
		
		_analyticsManager = Flavor.getAnalytics(this);		
		_pushNotificationsManager = Flavor.getPushNotifications(this);
		
		super.onCreate(savedInstanceState);
		_iapManager = Flavor.getIAPManager(this);
		_adManager = Flavor.getAdManager(this);
		enableImmersiveMode(this);
		// The flags are reapplied on every system UI visibility change, as well as on focus gain
		// and on resume.
		getWindow()
				.getDecorView()
				.setOnSystemUiVisibilityChangeListener(
					visibility -> enableImmersiveMode(InstantWar.this)
				 );
		// The .pak sync runs synchronously on the main thread, so startup waits for any copying.
		extractBundledPakFiles();
		initAppsFlyer();
		AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.INFO);
		if (_adManager != null) {
			_adManager.onCreate(savedInstanceState);
		}
		_pendingAlarms = new ArrayList<PendingIntent>();

		// The lookup can block, so it runs off the main thread; Platform.advertisingId is written
		// from that thread some time after onCreate returns.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					if (adInfo != null)
						Platform.advertisingId = adInfo.getId();
				} catch (Exception e) {
					// Advertising id stays unset
				}

			}
		});

		SecureStorage.init(this);
	}

	/**
	 * Sticky immersive fullscreen: the system bars stay hidden and come back only briefly on a swipe.
	 */
	static void enableImmersiveMode(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			enableImmersiveMode(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_adManager != null) {
			_adManager.onDestroy();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		Platform.appContext = this;
		// Every resume counts as an app open for AppsFlyer.
		AppsFlyerLib.getInstance().logEvent(this, AI_APP_OPENED, null);
		enableImmersiveMode(this);
		
		for (SNSManager snsManager : _snsManagers.values()) {
			snsManager.onResume();
		}

		_iapManager.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)   {
		switch(requestCode) {
			case IMAGE_PICKER_ACTION: {
				if( resultCode == RESULT_OK){
					try {
						// The stream is read to its end, however little available() reports. A
						// read error leaves length 0.
						InputStream stream = getContentResolver().openInputStream(data.getData());
						byte []imageData = new byte[1];
						int length = 0;
						try {
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							// For a 20000-byte image, reads might return 8192, 8192 and 3616
							// bytes, and the native side then gets all 20000 bytes with length
							// 20000.
							byte[] chunk = new byte[8192];
							int n;
							while ((n = stream.read(chunk)) != -1) bytes.write(chunk, 0, n);
							imageData = bytes.toByteArray();
							length = imageData.length;
							stream.close();
						}
						catch (IOException ex) {
							ex.printStackTrace();
						}
						if (length < 0)
							length = 0;

						onImagePicked2(_imagePickerInstance, imageData, length);
					} catch (FileNotFoundException e) {
						Log.e(TAG, "Image not found", e);
						// Reported as nothing picked, so the game does not wait on it.
						onImagePicked(_imagePickerInstance, 0, 0, null);
					}
				}
				else if (resultCode == RESULT_CANCELED) {
					// A cancel reports width 0, height 0 and a null array; any other result code
					// sends nothing back.
					onImagePicked(_imagePickerInstance, 0, 0, null);
				}
			}
			break;
			default: {
				// Other request codes go to SDL first, then to every social manager.
				super.onActivityResult(requestCode, resultCode, data);

				for (SNSManager snsManager : _snsManagers.values()) {
					snsManager.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
		}
	}


	private native static void onImagePicked(long instance, int width, int height, int[] imageArray);
	private native static void onImagePicked2(long instance, byte[] imageData, int length);
		
	@Override
	protected void onNewIntent(Intent intent) {
		// The push manager sees the intent before setIntent stores it, so later getIntent calls
		// return this intent.
		_pushNotificationsManager.onNewIntent(intent);
		setIntent(intent);
	}
	
	void registerPushNotifications() {
		_pushNotificationsManager.requestRegistration();
	}
	
	public String getResourcePath() {
		// Resolves against the SDL singleton rather than this, with no subfolder, so it returns
		// the root resource directory.
		return getResourcePath(mSingleton, null).getAbsolutePath();
	}

	/**
	 * Prefers app-specific external storage when media is mounted, else internal files; an empty
	 * subFolder counts as none. Example: subFolder bundle with storage mounted gives the external
	 * files dir plus /bundle, created if missing.
	 */
	public static File getResourcePath(Context context, String subFolder) {
		File externalFilesDir=null;
		if (subFolder!=null && subFolder.isEmpty())
			subFolder=null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			externalFilesDir = context.getExternalFilesDir(null);
			// getExternalFilesDir can return null; the hand-built path is then kept only if mkdirs
			// reports creating it, and mkdirs also returns false for a directory that already
			// exists, which leads to internal storage.
			if (externalFilesDir==null) {
				// Fall back to the conventional external files path
				externalFilesDir=new File(String.format("%s/Android/data/%s/files", Environment.getExternalStorageDirectory(), context.getPackageName()));
				if (externalFilesDir.mkdirs()==false)
					externalFilesDir=null;
			}
		}
		
		if (externalFilesDir==null)
			externalFilesDir=context.getFilesDir();
		
		if (subFolder!=null)
			externalFilesDir = new File(externalFilesDir, subFolder);
		if (!externalFilesDir.exists())
			externalFilesDir.mkdirs();
	
		return externalFilesDir;
	}
	
	public SNSManager initSNS(String snsId) {
		SNSManager snsManager=null;

		// Only the id PlatformGameService is recognized; any other id returns null and stores
		// nothing.
		if (snsId.equals("PlatformGameService"))
			snsManager=Flavor.getPlatformSocialNetwork(this);

		if (snsManager!=null)
			_snsManagers.put(snsId, snsManager);
		
		return snsManager;
	}
	
	
	public IAPManager getIAPManager() {
		return _iapManager;
	}
	
	public IAdManager getAdManager() {
		return _adManager;
	}

	Object getConnectivityManager() {
		return getSystemService(CONNECTIVITY_SERVICE);
	}
	
	String getAppsFlyerId() {
		return AppsFlyerLib.getInstance().getAppsFlyerUID(this);
	}
	
	void sendRegistrationCompleteEvent() {		
		AppsFlyerLib.getInstance().logEvent(getApplicationContext(),"af_complete_registration", null);
	}
	
	void sendTutorialCompleteEvent() {
        Log.d(TAG, "Sending tutorial complete event to trackers");
		AppsFlyerLib.getInstance().logEvent(this, AF_TUTORIAL_COMPLETE, null);
	}
	
	void sendInAppEvent(String productId,double amount, String currencyCode, int count) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_content_id", productId);
		eventValue.put("af_revenue", amount);
		eventValue.put("af_currency", currencyCode);
		eventValue.put("af_quantity", count);
		AppsFlyerLib.getInstance().logEvent(getApplicationContext(),"af_purchase", eventValue);

	}

	void sendEvent(String eventName) {
		AppsFlyerLib.getInstance().logEvent(getApplicationContext(), eventName, null);
	}
	
	void sendAdViewEvent() {
		AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_ad_view", null);
	}
	
	void sendAdClickEvent() {
		AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_ad_click", null);
	}

	void sendAppOpenedEvent() {
		AppsFlyerLib.getInstance().logEvent(this, AI_APP_OPENED, null);
	}

	void sendAppClosedEvent(long sessionTime) {
        Log.d(TAG, "Session time in seconds: " + sessionTime);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AF_SESSION_TIME, sessionTime);
		AppsFlyerLib.getInstance().logEvent(this, AI_APP_CLOSED, eventValue);
	}

	void setCustomerUserId(String userId) {
		// A session is logged only when the id changes, and TextUtils.equals treats two nulls as
		// equal. Because initAppsFlyer makes AppsFlyer wait for a customer user id, this call
		// supplies it.
		String currentId = AppsFlyerProperties.getInstance().getString("AppUserId");


		if (!TextUtils.equals(currentId, userId)) {
			AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId, this);
		}
	}

	static synchronized Notification buildNotification(Context context, String message) {
		// Channels exist only from Android O; the channel is created once, and the builder sets
		// the same channel id on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (InstantWar._notificationChannel == null) {
				InstantWar._notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
				NotificationManager notificationManager = ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE));
				notificationManager.createNotificationChannel(InstantWar._notificationChannel);
			}
		}

		// BigTextStyle lets a long message expand beyond one line.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.status_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle())
				.setChannelId(CHANNEL_ID);

		Log.v(TAG, "Nowtification: " + message);

		Intent activityIntent = new Intent(context, InstantWar.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Same intent and request code 0 each time, so every notification shares one PendingIntent
		// that brings InstantWar to the front.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_MUTABLE);
		builder.setContentIntent(pendingIntent);

		return builder.build();
	}

	/**
	 * Synchronized on the class, like buildNotification, so concurrent calls still create the
	 * channel only once.
	 */
	static synchronized PendingIntent scheduleNotification(Context context, String message, long delay) {
		Notification notification = buildNotification(context, message);

		Intent notificationIntent = new Intent(context, LocalNotificationsPublisher.class);
		// The message's hashCode is both the notification id and the request code, so scheduling
		// the same message again replaces the earlier alarm through FLAG_CANCEL_CURRENT and reuses
		// its id.
		notificationIntent.putExtra(LocalNotificationsPublisher.NOTIFICATION_ID, message.hashCode());
		notificationIntent.putExtra(LocalNotificationsPublisher.NOTIFICATION, notification);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE );
		// delay is in seconds: 3600 fires 3600000 ms from now on the elapsed-realtime clock, which
		// keeps counting during sleep; the WAKEUP type wakes the device.
		long futureInMillis = SystemClock.elapsedRealtime() + delay * 1000;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

		return pendingIntent;
	}

	void scheduleLocalNotification(String message, long delay) {
		PendingIntent pendingIntent = scheduleNotification(this, message, delay);
		// Tracked so removeAllScheduledLocalNotifications can cancel it later.
		this._pendingAlarms.add(pendingIntent);
	}

	void removeAllScheduledLocalNotifications() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Cancels only alarms scheduled through this instance since onCreate, then empties the
		// list.
		for (PendingIntent alarmId : _pendingAlarms) {
			alarmManager.cancel(alarmId);
		}

		_pendingAlarms.clear();
	}

	public static void showImagePicker(long instance)
	{
		// Static, using the SDL singleton, so the result arrives in that activity's
		// onActivityResult under IMAGE_PICKER_ACTION.
		_imagePickerInstance = instance;

		final Intent chooseFile = new Intent();
		chooseFile.setType("image/*");
		chooseFile.setAction(Intent.ACTION_GET_CONTENT);

		safedk_SDLActivity_startActivityForResult_fa7b891cc200739c5f67e8da84e367f1(
				InstantWar.mSingleton,
				Intent.createChooser(chooseFile, InstantWar.mSingleton.getString(R.string.select_image)),
				IMAGE_PICKER_ACTION
		);
	}

	void initAppsFlyer() {
		// The listener only logs attribution and conversion data.
		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				for (String attrName : conversionData.keySet())
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				for (String attrName : attributionData.keySet()) {
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
			}
		};
		// Set before init, so AppsFlyer holds its start until setCustomerUserId supplies an id.
		AppsFlyerLib.getInstance().waitForCustomerUserId(true);
		AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, getApplicationContext());
		AppsFlyerLib.getInstance().start(this.getApplication());


	}

	/**
	 * Syncs the bundle folder with the .pak assets. An asset's 4 bytes at offset 8 are compared
	 * with the same bytes of an existing copy of equal length, or with zeros when there is no such
	 * copy, and the asset is copied on any difference. Files in the folder that match no .pak
	 * asset are deleted. Returns false if any I/O step throws.
	 */
	boolean extractBundledPakFiles() {
		File destinationPath=getResourcePath(this,"bundle");
		try {
			// One 10 MiB buffer is shared by every copy.
			byte []readBuffer=new byte[10*1024*1024];
			List<String> keepFiles=new ArrayList<>();
			String []files=getAssets().list("");
			for(String file : files) {
				if (!file.endsWith(".pak")) {
					continue;
				}

				byte[] assetBuffer=new byte[4];
				byte[] fileBuffer=new byte[4];

				keepFiles.add(file);
				InputStream src = getAssets().open(file);

				src.skip(8);
				src.read(assetBuffer);
				src.reset();

				File dstFile=new File(destinationPath,file);
				// available() after reset is used as the asset's full length for the size check.
				if (dstFile.exists() && dstFile.length()==src.available()) {
					InputStream dstStream = new FileInputStream(dstFile);
					dstStream.skip(8);
					dstStream.read(fileBuffer);
					dstStream.close();
				}

				if (!Arrays.equals(assetBuffer,fileBuffer)) {
					dstFile.delete();
					FileOutputStream dstStream = new FileOutputStream(dstFile);
					int len;
					while((len=src.read(readBuffer))>0) {
						dstStream.write(readBuffer,0,len);
					}
					dstStream.close();
					Log.d(TAG,"Extracted "+file);
				}
				src.close();
			}

			// keepFiles holds every .pak name, copied or not, so only files with no matching asset
			// are deleted.
			File[] cacheFiles=(new File(destinationPath,"")).listFiles();
			for(File file : cacheFiles) {
				if (!keepFiles.contains(file.getName())) {
					file.delete();
				}
			}
			return true;
		}

		catch (IOException ex) {
			Log.e(TAG,"Failed extracting bundled assets.",ex);
		}
		return false;
	}

	/**
	 * Logs the call, then starts the activity for a result; a null intent starts nothing.
	 */
	public static void safedk_SDLActivity_startActivityForResult_fa7b891cc200739c5f67e8da84e367f1(SDLActivity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lorg/libsdl/app/SDLActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
