package com.galtalin.base.ads;

import android.app.Activity;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdFactory;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.FullscreenAdManager;
import com.galtalin.base.ads.internal.interstitial.InterstitialAdapter;
import com.galtalin.base.ads.internal.utils.AdLogger;
import com.galtalin.base.ads.internal.video.VideoAdapter;

/**
 * This class represent a full screen ad. You need to implement {@link XmFullScreenAdListener} to know ad events.
 */
public class XmFullscreenAd extends XmBaseAdView {

	private FullscreenAdManager adManager;


	/**
	 * This class should be instantiated with the current context. After the instantiation, proper listener needs to be set on the object.
	 * @param activity - current activity.
	 */
	public XmFullscreenAd(Activity activity) {
		super(activity);
		// If the factory yields null, the listener setters only log and load, show and isReady do
		// nothing or return false.
		adManager = (FullscreenAdManager) AdFactory.create(activity, this);
	}

	/**
	 * registered the full screen ad event listener with the object so that you can get full screen ad events.
	 * @param interstitialAdListener - must implement XmFullScreenAdListener methods.
	 * @see XmFullScreenAdListener
	 */
	public void setFullScreenAdListener(XmFullScreenAdListener interstitialAdListener) {
			if (adManager != null) {
				adManager.fullScreenAdListener = interstitialAdListener;
			} else {
			AdLogger.info("full screen ad manager is null");
			}
	}

	public void setVideoPlayBackListener(XmFullscreenAdVideoPlayBackListener listener){
		if (adManager != null) {
			adManager.videoPlayBackListener = listener;
		}else{
			AdLogger.info("full screen ad manager is null");
		}
	}

	public void load(XmFullScreenAdType type){
		if (adManager != null) {
			// Null settings are passed through to the manager unchanged.
			adManager.loadAd(type, null);
		}
	}

	public void load(XmFullScreenAdType type, XmAdSettings adSetting){
		if (adManager != null) {
			adManager.loadAd(type, adSetting);
		}
	}
	/**
	 *  just load the full screen ad of type XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT
	 * @param adSetting - ad targeting
	 */
	public void load(XmAdSettings adSetting){
		if (adManager != null) {
			adManager.loadAd(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT, adSetting);
		}
	}

	/**
	 * Checks whether the full screen ad is loaded and ready to be shown.
	 * @return <strong>true</strong> if it's ready and can be shown, <strong>false</strong> otherwise.
	 */
	public boolean isReady() {
		if (adManager != null) {
			FullscreenAdManager manager = adManager;
			// Ready means loaded and not currently showing. A shown ad stays unready until the
			// manager clears showing.
			return !manager.showing && manager.loaded;
		}
		return false;
	}


	/**
	 * Shows the full screen ad if it is loaded.
	 */
	public void show() {
		if (adManager != null) {
			FullscreenAdManager manager = adManager;
			// Checks run in a fixed order: showing, then loading, then loaded. Only the first two
			// report an error to the listener.
			if (manager.showing) {
				manager.reportError("Ad already showing up.Please wait..", XmErrorCode.AD_SHOWING);
				return;
			}
			if (manager.loading) {
				manager.reportError("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
				return;
			}
			if (manager.loaded) {
				// An interstitial with a null adapter falls into the else branch. That branch logs
				// an error and returns, because its format is not VIDEO.
				if (manager.adFormat == AdFormat.INTERSTITIAL && manager.interstitialAdapter != null) {
					manager.eventLogger.log("Full Screen Interstitial ad show begin idle time ..");
					InterstitialAdapter interstitialAdapter = manager.interstitialAdapter;
					interstitialAdapter.showInterstitial();
					// Whether or not the adapter ends in FAILED, the call ends here. A FAILED
					// state adds no further report in this method.
					if (interstitialAdapter.state != InterstitialAdapter.State.FAILED) {
						return;
					}
				} else {
					if (manager.adFormat != AdFormat.VIDEO || manager.videoAdapter == null) {
						AdLogger.error("InterstitialAdManager :: Show CustomEventInterstitialAdapter is null");
						return;
					}
					manager.eventLogger.log("Full Screen ad show begin idle time ..");
					VideoAdapter videoAdapter = manager.videoAdapter;
					videoAdapter.showVideo();
					if (videoAdapter.state != VideoAdapter.State.FAILED) {
						return;
					}
				}
			} else {
				AdLogger.error("Ad is not ready. Please load ad before show.");
			}
		}
	}

	/**
	 * clean all resources related to the view
	 */
	public void destroy(){
		// adManager itself is kept, so load can be called again after destroy. Adapter exceptions
		// are logged, not thrown. Both adapters are cleared whichever format was loaded.
		if (adManager != null) {
			FullscreenAdManager manager = adManager;
			manager.loading = false;
			manager.loaded = false;
			manager.showing = false;
			if (manager.adRequest != null) {
				manager.adRequest.cancel();
				manager.adRequest = null;
			}
			if (manager.adContainer != null) {
				manager.adContainer.removeAllViews();
				manager.adContainer = null;
			}
			manager.loaded = false;
			manager.loading = false;
			manager.showing = false;
			if (manager.videoAdapter != null) {
				try {
					manager.videoAdapter.invalidate();
				} catch (Exception e) {
					AdLogger.errorWithCause("Error invalidating adapter", e);
				}
			}
			if (manager.interstitialAdapter != null) {
				try {
					manager.interstitialAdapter.invalidate();
				} catch (Exception e) {
					AdLogger.errorWithCause("Error invalidating adapter", e);
				}
			}
			manager.videoAdapter = null;
			manager.interstitialAdapter = null;
		}

	}


	/**
	 * returns the full screen ad format
	 */
	@Override
	public AdFormat getAdFormat() {
		return AdFormat.FULL_SCREEN;
	}
}
