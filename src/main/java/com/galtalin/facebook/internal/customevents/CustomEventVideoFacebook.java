/*
 * Serves video inventory through an Audience Network InterstitialAd under the CustomEventVideo
 * contract, with the adapter acting as the SDK listener. load checks for the placement id key,
 * builds the ad, initializes the SDK and starts an asynchronous load that ends in onAdLoaded or
 * onError. show displays only a loaded ad; otherwise it reports failure through onError when an ad
 * object exists. Dismissal is translated into a complete event followed by a closed event, and
 * destroy or onInvalidate release the ad and clear the listener.
 */
package com.galtalin.facebook.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.facebook.internal.sdk.SdkInitializer;

import java.util.Map;

public final class CustomEventVideoFacebook extends CustomEventVideo implements InterstitialAdListener {
	private final String TAG = CustomEventVideoFacebook.class.getSimpleName(); //facebook audience network

	private InterstitialAd interstitialAd;
	private CustomEventVideoListener listener;

	@ProguardTarget
	@Override
	public final void load(Context context, CustomEventVideoListener customEventListener, Map<String, Object> localExtras, Map<String, String> extras, XmAdSettings xmAdSettings) {

		this.listener = customEventListener;

		// Only the key's presence is checked; its value goes to the InterstitialAd constructor as
		// is.
		boolean extrasAreValid = extras.containsKey("interstitial_video_placement_id");

		if (extrasAreValid) {
			String placementId = extras.get("interstitial_video_placement_id");
			interstitialAd = new InterstitialAd(context, placementId);
			interstitialAd.setAdListener (this);

			// initialize facebook an sdk
			new SdkInitializer();
			SdkInitializer.initialize(context, xmAdSettings);

			// Loading is asynchronous; its outcome arrives through onAdLoaded or onError.
			interstitialAd.loadAd();
		} else {
			Log.d(TAG, "invalid extras");

			if (this.listener != null) {
				this.listener.onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
			}
		}
	}

	@Override
	public final void show() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		} else {
			Log.d(TAG, "Tried to show a Facebook video interstitial ad before it finished loading. Please try again.");
			// With an ad object, onError destroys the unready ad and reports NETWORK_NO_FILL; with
			// none, as before any load or after destroy, only a log line results.
			if (interstitialAd != null) {
				onError(interstitialAd, AdError.INTERNAL_ERROR);
			} else {
				Log.d(TAG, "video listener not instantiated. Please load interstitial again.");
			}
		}
	}

	@Override
	public final void pause(Context context) {
		// Both pause and resume throw UnsupportedOperationException, so callers must not invoke
		// them on this adapter.
		throw new UnsupportedOperationException("Facebook video ad does not provide pause method.");
	}

	@Override
	public final void resume(Context context) {
		throw new UnsupportedOperationException("Facebook video ad does not provide resume method.");
	}

	@Override
	public final void destroy(Context context) {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		// Nulling the ad sends a later show down the log-only branch instead of through onError.
		interstitialAd = null;
		listener = null;
	}

	@Override
	public final void onInvalidate() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		listener = null;
	}

	@Override
	public final void onInterstitialDismissed(Ad ad) {
		Log.d(TAG, "Facebook video interstitial ad dismissed");
		if (listener != null) {
			// The interstitial listener has no completion callback, so dismissal is reported as
			// completion and then close, in that order.
			listener.onVideoAdComplete(TAG);
			listener.onVideoAdClosed(TAG);
		}
	}

	@Override
	public final void onAdLoaded(Ad ad) {
		Log.d(TAG, "Facebook video interstitial ad loaded");
		if (listener != null) {
			listener.onVideoAdLoaded(TAG);
		}
	}

	@Override
	public final void onError(final Ad ad, final AdError error) {
		Log.d(TAG, "Facebook video interstitial ad failed to load.");
		Log.e(TAG, "error code = " + error.getErrorCode() + " message = " + error.getErrorMessage());

		// Destroys the failed ad and maps any SDK error to NETWORK_NO_FILL.
		if (ad != null) {
			ad.destroy();
		}
		if (listener != null) {
			listener.onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public final void onAdClicked(Ad ad) {
		Log.d(TAG, "Facebook video interstitial ad clicked");
		if (listener != null) {
			listener.onVideoAdClicked(TAG);
		}
	}

	@Override
	public final void onInterstitialDisplayed(Ad ad) {
		Log.d(TAG, "Facebook video interstitial ad displayed");

		if (listener != null) {
			// Display maps to onVideoAdOpened; impression callbacks are ignored.
			listener.onVideoAdOpened(TAG);
		}
	}
	
	@Override
	public final void onLoggingImpression(Ad ad) {}
}
