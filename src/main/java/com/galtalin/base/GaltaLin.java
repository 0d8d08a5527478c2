package com.galtalin.base;

import android.app.Application;
import android.content.Context;

import com.galtalin.base.ads.internal.InitCallback;
import com.galtalin.base.ads.internal.TrackingTimerTask;
import com.galtalin.base.ads.internal.XmSdkManager;
import com.galtalin.base.ads.internal.common.initialization.InitConfig;
import com.galtalin.base.ads.internal.common.network.AdLoader;
import com.galtalin.base.ads.internal.common.network.NetworkClient;
import com.galtalin.base.ads.internal.common.tracking.TrackingCallback;
import com.galtalin.base.ads.internal.common.tracking.TrackingRequest;
import com.galtalin.base.ads.internal.utils.AdLogger;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Timer;

/**
 * This class has API to initialise SDK with publisher information and update GDPR settings
 */
public class GaltaLin {

	/**
	 * Call this method on your <strong>Application</strong> class so that it does other prerequisites and configurations
	 * @param app Your current application context scoped as Application.
	 * @param pubId Your publisher id obtained from the dashboard
	 * @param appId Your app id obtained from the dashboard
	 */
	@ProguardTarget
	public static void init(final Application app, String pubId, String appId) {
		// lifecycleCallbacks is created here but registered with the Application only as the last
		// step of init, after config loading and install tracking have started.
		XmSdkManager manager = XmSdkManager.getInstance();
		manager.appId = appId;
		manager.pubId = pubId;
		manager.lifecycleCallbacks = manager.new LifecycleCallbacks();
		Context applicationContext = app.getApplicationContext();
		manager.initialize(applicationContext);
		// Ad units check publisher details before loading (see XmRewardedVideoAd.load), so init
		// must run before any ad is loaded.
		XmSdkManager.savePublisherDetails(app, pubId, appId);
		AdLoader adLoader = new AdLoader(new NetworkClient());
		// Re-applies the GDPR flags the manager already holds, so the stored consent state takes
		// effect as soon as the SDK starts.
		manager.updateGdpr(applicationContext, manager.gdprConsent.get(), manager.gdprApplies.get());
		InitConfig.Builder configBuilder = new InitConfig.Builder();
		configBuilder.pubId = pubId;
		configBuilder.appId = appId;
		InitConfig initConfig;
		// Only null ids are rejected here; empty strings still build a config. With a null id the
		// error is logged and no config is loaded, but tracking and callback registration below
		// still run.
		if (configBuilder.appId != null && configBuilder.pubId != null) {
			initConfig = new InitConfig(configBuilder, (byte) 0);
		} else {
			initConfig = null;
		}
		if (initConfig == null) {
			AdLogger.error("Invalid appId or pubId");
		} else {
			InitCallback initCallback = new InitCallback(manager, applicationContext);
			adLoader.client.loadConfig(initConfig, initCallback);
		}
		// The device id comes from shared preferences first, then from the manager. If both are
		// null, the install tracker is retried once, 5000 ms later, on a new Timer thread.
		String deviceIdentifier = SharedPrefUtil.getDeviceIdentifier(app);
		if (deviceIdentifier == null) {
			deviceIdentifier = manager.getDeviceId(app);
		}
		if (deviceIdentifier == null) {
			// retry the install tracker once the device id may be available
			AdLogger.info("device id is null. tracker will be fired after 5 sec");
			new Timer().schedule(new TrackingTimerTask(manager, app, pubId, appId), 5000L);
		} else {
			String trackingUrl = "https://tracking.adserver.example/tracking/api/v1/trck?reqType=6&pubId=" + pubId + "&appId=" + appId
					+ "&devId=" + deviceIdentifier + "&aNId=&aReqId=&aType=";
			new TrackingRequest(new TrackingCallback()).send(trackingUrl);
		}
		app.registerActivityLifecycleCallbacks(manager.lifecycleCallbacks);
	}

	/**
	 * Should be used to toggle banner refresh mechanism "ON" or "OFF" manually
	 * <b>Note: </b>This is global setting for all the banner ad units<br>
	 * <b>pseudocode example below</b>
	 *
	 * <pre>
	 *        class MainActivity {
	 *
	 *                protected void onCreate() {
	 *                        GaltaLin.shouldRefreshBanner(true)
	 *
	 *            }
	 *             ...
	 *        }
	 *</pre>
	 *
	 * @param shouldRefresh a true or false value that specifies whether any
	 * banner ad view should auto refresh or not.
	 *
	 * @see #init(Application, String, String)
	 */
	@ProguardTarget
	public static void shouldRefreshBanner(boolean shouldRefresh) {
		XmSdkManager.getInstance().shouldRefreshBanner = shouldRefresh;
	}

	/**
	 * Should be used to set the custom refresh rate of banner ads.<br>
	 * <b>Note: </b>This is global setting for all the banner ad units.
	 *      <br>use this method to set your custom refresh time(optional) ex- 40 sec.
	 * <br>
	 * <b>pseudocode example below</b>
	 *
	 * <pre>
	 *        class MainActivity {
	 *
	 *                onCretae(){
	 *                        GaltaLin.setBannerRefreshTime(30);
	 *                }
	 *             ...
	 *        }
	 * </pre>
	 *
	 * @param refreshRate an integer with refresh time(in seconds) to set.
	 * min sec = 30, max sec = 90
	 *
	 * @see #init(Application, String, String)
	 */
	@ProguardTarget
	public static void setBannerRefreshTime(int refreshRate) {
		XmSdkManager manager = XmSdkManager.getInstance();
		AdLogger.info("XmSdkSetup - user input for setBannerRefreshTime = ".concat(String.valueOf(refreshRate)));
		// Out-of-range values are clamped, not rejected: 20 becomes 30, 120 becomes 90, and 45 is
		// kept.
		if (refreshRate >= 30 && refreshRate <= 90) {
			manager.bannerRefreshTime = refreshRate;
			return;
		}
		if (refreshRate < 30) {
			manager.bannerRefreshTime = 30;
			return;
		}
		manager.bannerRefreshTime = 90;
	}

	/**
	 * Should be used to update the GDPR consent settings.
	 * @param context - a context of current activity.
	 * @param gdprConsent - the consent will be <strong>true</strong> if publisher has ask for consent from user or <strong>false</strong> for non-GDPR traffic
	 * @param gdprApplies - true if publisher is sending GDPR traffic otherwise false for non-GDPR traffic.
	 */
	@ProguardTarget
	public static void updateGDPRSettings(Context context, boolean gdprConsent, boolean gdprApplies) {
		// Same path init uses at start-up. Calling this before init still reaches the manager
		// singleton.
		XmSdkManager.getInstance().updateGdpr(context, gdprConsent, gdprApplies);
	}
}
