/*
 * Adapts an Audience Network AdView to the CustomEventBanner contract: loadBanner takes a
 * placement id from serverExtras and a size from extras, builds the view, initializes the SDK,
 * then starts a load. Results arrive later on the inner BannerAdListener, which forwards clicks,
 * loads and errors to the stored listener and hands the AdView itself over on success. The
 * listener field is shared by loadBanner, the callbacks and onInvalidate, so once onInvalidate
 * clears it, SDK events are only logged.
 */
package com.galtalin.facebook.internal.customevents;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.facebook.internal.sdk.SdkInitializer;

import java.util.Map;

public final class CustomEventBannerFacebook extends CustomEventBanner {
	private AdView adView;
	private Map<String, Object> extras;
	private Map<String, String> serverExtras;
	private final String TAG = CustomEventBannerFacebook.class.getSimpleName(); //facebook custom event banner

	private int adWidth;
	private int adHeight;
	private String placementId;
	private CustomEventBannerListener listener;

	@Override
	@ProguardTarget
	public final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> extras, Map<String, String> serverExtras, XmAdSettings xmAdSettings) {

		// A repeated load releases the previous view first, because each call builds a new AdView
		// and overwrites the field.
		if(adView!= null){
			adView.destroy();
		}

		this.listener = listener;
		this.extras = extras;
		this.serverExtras = serverExtras;
		
		// Without a placement id nothing is built, and the failure is reported at once as
		// NETWORK_NO_FILL.
		if (serverExtras.containsKey("banner_placement_id")) {
			placementId = serverExtras.get("banner_placement_id");
			// Size is parsed from toString, so an Integer 320 or a String "320" both give 320; a
			// missing key or non-numeric value throws here, outside the try below.
			adWidth = Integer.parseInt(extras.get("ad_width").toString());
			adHeight = Integer.parseInt(extras.get("ad_height").toString());

			AdSize adSize = new AdSize(adWidth, adHeight);
			XMCELog.d(TAG, "Create Facebook Ad View of size : width = "+adWidth+" and height = "+adHeight);
			
			adView = new AdView(context, placementId, adSize);
			// With auto refresh off, the view loads only when loadAd is called.
			adView.disableAutoRefresh();
			adView.setAdListener (new BannerAdListener());

			// initialize facebook an sdk
			new SdkInitializer();
			SdkInitializer.initialize(context, xmAdSettings);

			// Only a synchronous exception from loadAd is caught; later failures arrive through
			// BannerAdListener.onError.
			try{
				adView.loadAd();
			} catch(final Exception e){

				XMCELog.e(TAG, "Facebook Ad Failed with exception "+ e.getMessage());
				if (this.listener != null) {
					this.listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
				}
			}
		} else {	
			XMCELog.e(TAG, "Facebook Ad Failed. Invalid Extra");
			if (this.listener != null) {
				this.listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
			}
		}
	}

	final class BannerAdListener implements com.facebook.ads.AdListener {
		@Override
		public final void onAdClicked(final Ad ad) {
			XMCELog.d(TAG, "Facebook Audience Network banner ad clicked.");
			if (listener != null) {
				listener.onBannerClicked(TAG);
			}
		}

		@Override
		public final void onAdLoaded(final Ad ad) {
			XMCELog.d(TAG, "Facebook Audience Network banner ad loaded successfully.");
			if (listener != null) {
				// The view built in loadBanner is what the listener receives for display.
				listener.onBannerLoaded(TAG, adView);
			}
		}

		@Override
		public final void onError(final Ad ad, final AdError adError) {
			XMCELog.e(TAG, "Facebook Audience Network banner ad failed to load.");
			XMCELog.e(TAG, "error code = "+adError.getErrorCode()+" message = "+adError.getErrorMessage());

			// Every SDK error code is collapsed to NETWORK_NO_FILL after the failed ad is
			// destroyed; the real code is only logged.
			if (ad != null) {
				ad.destroy();
			}
			if (listener != null) {
				listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
			}
		}
		
		@Override
		public final void onLoggingImpression(Ad ad) {
			XMCELog.d(TAG, "Facebook Audience Network Banner : onLoggingImpression.");	
		}
	}

	@Override
	public final void onInvalidate() {		
		XMCELog.d(TAG, "onInvalidate");
		if (adView!= null){			
			adView.destroy();
		}
		
		listener = null;
	}
}
