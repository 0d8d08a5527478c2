/*
 * Maps each service interface the game uses to one fixed implementation: FirebaseAnalyticsManager,
 * PlayIAPManager, FirebasePushNotifications, SNSPlayManager and PlayAdManagerAppLovin. Each getter
 * builds a new object on every call, so callers such as DownloaderReceiver and InstantWar hold
 * separate instances. InstantWar.onCreate calls initialize before it creates the analytics and
 * push managers.
 */
package com.meltetro.instantwar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.meltetro.instantwar.interfaces.IAPManager;
import com.meltetro.instantwar.interfaces.IAdManager;
import com.meltetro.instantwar.interfaces.IAnalyticsManager;
import com.meltetro.instantwar.interfaces.IPushNotificationsManager;
import com.meltetro.instantwar.interfaces.SNSManager;

public final class Flavor {
	
	public static IAnalyticsManager getAnalytics(Context context) {
		return new FirebaseAnalyticsManager(context);
	}
	
	public static IAPManager getIAPManager(Activity activity){
		return new PlayIAPManager(activity);
	}

	public static IPushNotificationsManager getPushNotifications(InstantWar activity) {
		return new FirebasePushNotifications(activity);
	}

	public static SNSManager getPlatformSocialNetwork(Activity activity) {
		return new SNSPlayManager(activity);
	}

	public static IAdManager getAdManager(Activity activity) {
		return new PlayAdManagerAppLovin(activity);
	}

	public static void initialize(Activity activity) {
		Log.i("InstantWar", "Initializing firebase");
		FirebaseApp.initializeApp(activity);
	}
}
