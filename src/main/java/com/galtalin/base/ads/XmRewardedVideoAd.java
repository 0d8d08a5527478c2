package com.galtalin.base.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdEventLogger;
import com.galtalin.base.ads.internal.AdFactory;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.RewardedVideoManager;
import com.galtalin.base.ads.internal.common.request.AdRequest;
import com.galtalin.base.ads.internal.common.model.PublisherDetails;
import com.galtalin.base.ads.internal.utils.DisplayUtil;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

/**
 * This class represents a rewarded video ad unit.<br>
 * <b>pseudocode example below</b>
 * <pre>
 *      class MainActivity extends Activity implements XmRewardedVideoAdListener{
 *          ...
 *
 *          XmRewardedVideoAd rewardedVideoAd;
 *          &#064;Override
 *          onCreate(){
 *              ...
 *              rewardedVideoAd = new XmRewardedVideoAd(this);
 *              rewardedVideoAd.setRewardedVideoAdListener(this);
 *              XmAdSettings adSetting = new XmAdSettings();
 *              ...
 *              rewardedVideoAd.load(adSetting);
 *          }
 *          ...
 *          rewardedVideoAd.show();
 *          ...
 *          //callback methods implementation..
 *          ...
 *      }
 * </pre>
 *
 * @see XmRewardedVideoAdListener
 */

public class XmRewardedVideoAd extends XmBaseAdView {


	private RewardedVideoManager adManager;


	/**
	 * This class should be instantiated with the current context. After the instantiation, proper listener needs to be set on the object.
	 * @param app - current activity.
	 */
	public XmRewardedVideoAd(Activity app) {
		super(app);
		adManager = (RewardedVideoManager) AdFactory.create(app, this);
	}

	/**
	 * returns the rewarded video ad format
	 */
	@Override
	public AdFormat getAdFormat() {
		return AdFormat.REWARDED_VIDEO;
	}

	/**
	 * registered the rewarded video ad event listener with the object so that you can get rewarded video ad events.
	 * @param listener - must implement XmRewardedVideoAdListener methods.
	 * @see XmRewardedVideoAdListener
	 */
	public void setRewardedVideoAdListener(XmRewardedVideoAdListener listener){
		if(adManager != null){
			adManager.adListener = listener;
		}
	}


	/**
	 * Requests new ad with the specified configuration.
	 *
	 * @param adSetting The configuration of the new ad request
	 *            {@link XmAdSettings}.
	 * @see XmAdSettings
	 */
	public void load(XmAdSettings adSetting){
		if(adManager != null){
			RewardedVideoManager manager = adManager;
			// A fresh event logger for each load, so log entries are grouped per load attempt.
			manager.eventLogger = new AdEventLogger(AdFormat.REWARDED_VIDEO);
			manager.eventLogger.log("loadAd() begin..");
			PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(manager.context);
			// Checks run in a fixed order: view, publisher details, connectivity, then state
			// flags. The first failure is reported and ends the call.
			if (manager.adView == null) {
				manager.reportError("Ad view not instantiated.", XmErrorCode.BAD_REQUEST);
				return;
			}
			if (!RewardedVideoManager.isValid(publisherDetails)) {
				manager.reportError("Can't load an ad in this ad view because the appId or pubId is not set.", XmErrorCode.BAD_REQUEST);
				return;
			}
			NetworkInfo activeNetworkInfo;
			boolean isConnected;
			// A null context or no active
			// network counts as offline.
			if (manager.context != null && (activeNetworkInfo = ((ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo()) != null && activeNetworkInfo.isConnected()) {
				isConnected = true;
			} else {
				isConnected = false;
			}
			if (!isConnected) {
				manager.reportError("Internet not available. Ad failed to load.", XmErrorCode.NO_CONNECTION);
				return;
			}
			if (adSetting == null) {
				// Null settings are replaced by defaults only after the offline check, so an
				// offline call never builds them.
				adSetting = RewardedVideoManager.defaultSettings();
			}
			if (manager.showing) {
				manager.reportError("Ad showing in progress.Please wait..", XmErrorCode.AD_SHOWING);
				return;
			}
			if (manager.loading) {
				manager.reportError("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
				return;
			}
			// An already loaded ad is reported as a message, not an error, and no new request is
			// sent.
			if (manager.loaded) {
				manager.reportMessage("Ad already loaded.");
				return;
			}
			// loading is set before the request is built, so a second load during the request gets
			// AD_LOADING.
			manager.loading = true;
			manager.adSettings = adSetting;
			// Size comes from the view's current pixel size converted to dp. A view not yet laid
			// out reports 0 width and height.
			manager.adSize = new XmAdSize(DisplayUtil.pxToDp(manager.adView.getWidth(), manager.context),
					DisplayUtil.pxToDp(manager.adView.getHeight(), manager.context));
			AdRequest.AdRequestBuilder requestBuilder = new AdRequest.AdRequestBuilder(manager.context)
					.setFormat(AdFormat.REWARDED_VIDEO, manager.adSize);
			requestBuilder.publisherDetails = publisherDetails;
			requestBuilder.setAdSettings(manager.adSettings).load(manager);
		}
	}


	/**
	 * Checks whether the rewarded video is loaded and ready to be shown.
	 * @return <strong>true</strong> if it's ready and can be shown, <strong>false</strong> otherwise.
	 */
	public boolean isReady(){
		if(adManager != null) {
			RewardedVideoManager manager = adManager;
			return !manager.showing && manager.loaded;
		}
		else
			return false;
	}


	/**
	 * Shows rewarded video if it is loaded.
	 * @return the result reported by the ad manager, <strong>false</strong> if there is none.
	 */

	public boolean show(){
		if(adManager != null){
			// The result is whatever showAd returns. The state checks live in the manager.
			return adManager.showAd();
		}
		return false;
	}


	/**
	 * clean all resources related to the view
	 */
	public void destroy(){
		// adManager is not cleared, so later calls still reach the manager after destroyAd.
		if(adManager != null) adManager.destroyAd();
	}

}
