/*
 * Connects an Audience Network RewardedVideoAd to the CustomEventRewardedVideo contract, with the
 * adapter registered as the SDK listener. load reads the placement id from the server extras map
 * and starts an asynchronous load; SDK callbacks then forward loaded, clicked, completed, closed
 * and error events to the stored listener. show acts only when the ad reports loaded and signals
 * opened itself right after showing. destroy releases and nulls the ad, while onInvalidate
 * releases it and drops the listener.
 */
package com.galtalin.facebook.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;

import java.util.Map;

public class CustomEventRewardedVideoFacebook extends CustomEventRewardedVideo implements RewardedVideoAdListener {
	private final String TAG = CustomEventRewardedVideoFacebook.class.getSimpleName(); //facebook audience network
	/**
	 * Rewarded Video Ad variables
	 */
	private RewardedVideoAd rewardedVideoAd;
	private CustomEventRewardedVideoListener listener;

	@Override
	public void load(Context context, CustomEventRewardedVideoListener customEventListener, Map<String, Object> localExtras, Map<String, String> extras, XmAdSettings xmAdSettings) {
		Log.d(TAG, "load rewarded video");
		this.listener = customEventListener;
		// Only the key's presence is checked; its value goes to the RewardedVideoAd constructor as
		// is.
		boolean extrasAreValid = extras.containsKey("instream_video_placement_id");
		if(extrasAreValid){
			String videoPlacementId = extras.get("instream_video_placement_id");
			rewardedVideoAd = new RewardedVideoAd(context, videoPlacementId);
			rewardedVideoAd.setAdListener(this);
			rewardedVideoAd.loadAd();
		} else {
			if(listener!= null) {
				listener.onRwdVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
			}
		}
	}

	@Override
	public void show() {
		Log.d(TAG, "show rewarded video");
		// When the ad is missing or not yet loaded, nothing is shown and no callback is made.
		if(rewardedVideoAd!=null && rewardedVideoAd.isAdLoaded()) {
			rewardedVideoAd.show();
			if(listener!= null) {
				// Opened is signalled by this adapter immediately after show rather than from an
				// SDK display callback.
				listener.onRwdVideoAdOpened(TAG);
			}
		}
	}

	@Override
	public void pause(Context context) {}

	@Override
	public void resume(Context context) {}

	@Override
	public void destroy(Context context) {
		if(rewardedVideoAd!=null){
			rewardedVideoAd.destroy();
		}
		// Nulling the field turns a later show into a no-op until load runs again.
		rewardedVideoAd = null;
	}

	@Override
	public void onInvalidate() {
		if(rewardedVideoAd!=null){
			rewardedVideoAd.destroy();
		}
		listener = null;
	}

	@Override
	public void onRewardedVideoCompleted() {
		Log.d(TAG, "on rewarded video completed");
		if(listener!=null){
			// Completion is passed on with a null second argument.
			listener.onRwdVideoAdComplete(TAG, null);
		}
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		Log.d(TAG, "Rewarded video ad failed to load with code : "+adError.getErrorCode()+" message = "+ adError.getErrorMessage());
		if(listener!=null){
			// Any SDK error maps to NETWORK_NO_FILL; the ad is released only by destroy or
			// onInvalidate.
			listener.onRwdVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Log.d(TAG, "Rewarded video ad loaded");
		if(listener!=null){
			listener.onRwdVideoAdLoaded(TAG);
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		Log.d(TAG, "Rewarded video ad clicked");
		if(listener!=null){
			listener.onRwdVideoAdClicked(TAG);
		}
	}

	@Override
	public void onLoggingImpression(Ad ad) {
		Log.d(TAG, "Rewarded video ad log impression from Facebook");
	}

	@Override
	public void onRewardedVideoClosed() {
		Log.d(TAG, "Rewarded video ad closed");
		if(listener!=null){
			listener.onRwdVideoAdClosed(TAG);
		}
	}
}
