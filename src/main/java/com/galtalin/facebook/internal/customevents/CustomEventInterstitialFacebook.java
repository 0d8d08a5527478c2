/*
 * Wraps an Audience Network InterstitialAd behind the CustomEventInterstitial contract, with the
 * adapter itself registered as the SDK's listener. loadInterstitial validates the placement id,
 * replaces any earlier ad, initializes the SDK and starts loading; the SDK later calls onAdLoaded
 * or onError, which forward to the stored listener. showInterstitial displays only once isAdLoaded
 * is true and otherwise routes through onError, so the caller still gets a failure callback.
 * onInvalidate destroys the ad and drops the listener, after which callbacks are only logged.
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
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.facebook.internal.sdk.SdkInitializer;

import java.util.Map;

public final class CustomEventInterstitialFacebook extends CustomEventInterstitial implements InterstitialAdListener {
	private com.facebook.ads.InterstitialAd interstitialAd;
	private CustomEventInterstitialListener listener;
	private final String TAG = CustomEventInterstitialFacebook.class.getSimpleName(); //facebook custom event interstitial

	@Override
	@ProguardTarget
	public final void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> extras, Map<String, String> serverExtras, XmAdSettings xmAdSettings) {

		this.listener = listener;

		// The id must be present and of nonzero length; a missing or zero-length id takes the
		// failure branch without creating an ad.
		boolean extrasAreValid = serverExtras.get("interstitial_placement_id") != null
				&& serverExtras.get("interstitial_placement_id").length() > 0;

		if (extrasAreValid) {
			String placementId = serverExtras.get("interstitial_placement_id");
			// An ad from an earlier load on this adapter is released before it is replaced.
			if (interstitialAd != null) {
				interstitialAd.destroy();
			}
			interstitialAd = new InterstitialAd(context, placementId);
			// Registering the adapter itself means the callback methods below receive this ad's
			// events.
			interstitialAd.setAdListener (this);

			// initialize facebook an sdk
			new SdkInitializer();
			SdkInitializer.initialize(context, xmAdSettings);

			// Loading is asynchronous; its outcome arrives through onAdLoaded or onError.
			interstitialAd.loadAd();
		} else {
			if (this.listener != null) {
				this.listener. onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
			}
		}
	}

	@Override
	public final void showInterstitial() {

		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		} else {
			// Trying to show before the interstitial is done loading.
			Log.d(TAG, "Tried to show a Facebook interstitial ad before it finished loading. Please try again.");
			// A premature show is reported as a failure by calling onError with INTERNAL_ERROR; if
			// interstitialAd is still null, onError skips destroy and only notifies the listener.
			if (listener != null) {
				onError(interstitialAd, AdError.INTERNAL_ERROR);
			} else {
				// the listener has not been instantiated, the load interstitial method has to be called before this one
				Log.d(TAG, "Interstitial listener not instantiated. Please load interstitial again.");
			}
		}
	}

	@Override
	public final void onInvalidate() {		
		if(interstitialAd!= null){
			interstitialAd.destroy();
		}
		// With the listener cleared, every callback below becomes log-only.
		listener = null;
	}

	@Override
	public final void onInterstitialDismissed(final Ad ad) {
		Log.d(TAG, "Facebook interstitial ad dismissed.");

		if (listener != null) {
			listener.onInterstitialDismissed(TAG);
		}
	}

	@Override
	public final void onAdLoaded(final Ad ad) {
		Log.d(TAG, "Facebook interstitial ad loaded successfully.");

		if (listener != null) {
			listener.onInterstitialLoaded(TAG);
		}
	}

	@Override
	public final void onError(final Ad ad, final AdError error) {
		Log.d(TAG, "Facebook interstitial ad failed to load.");
		Log.e(TAG, "error code = "+error.getErrorCode()+" message = "+error.getErrorMessage());

		// onError serves both SDK failures and premature shows: the ad is destroyed and any error
		// becomes NETWORK_NO_FILL.
		if (ad != null) {
			ad.destroy();
		}
		if (listener != null) {
			listener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public final void onAdClicked(final Ad ad) {
		Log.d(TAG, "Facebook interstitial ad clicked.");

		if (listener != null) {
			listener.onInterstitialClicked(TAG);
		}
	}

	@Override
	public final void onInterstitialDisplayed(final Ad ad) {
		Log.d(TAG, "Showing Facebook interstitial ad.");

		// Display and dismissal map one to one onto onInterstitialShown and
		// onInterstitialDismissed.
		if (listener != null) {
			listener.onInterstitialShown(TAG);
		}
	}

	@Override
	public final void onLoggingImpression(Ad ad) {
		Log.d(TAG, "Facebook Audience Network Interstitial : onLoggingImpression.");
	}
}
