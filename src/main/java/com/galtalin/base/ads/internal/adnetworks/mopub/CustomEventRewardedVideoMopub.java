/*
 * Loads and plays a MoPub rewarded video for the mediation layer and turns MoPub's rewarded-video
 * callbacks into CustomEventRewardedVideo listener calls, including the reward earned. MoPub's
 * rewarded videos are driven through static MoPubRewardedVideos calls keyed by ad unit id, so this
 * class keeps only the id from load and passes it to show and destroy. load checks the extras,
 * reads the stored GDPR consent flag, initializes MoPub with consent applied, registers the
 * process-wide listener and requests a video. pause, resume and destroy forward Activity lifecycle
 * events to MoPub.
 */
package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;
import java.util.Set;

public final class CustomEventRewardedVideoMopub extends CustomEventRewardedVideo {

    private final String tag = CustomEventRewardedVideoMopub.class.getSimpleName();
    private Context context;
    private Activity activity;
    private CustomEventRewardedVideoListener listener;
    private String adUnitId;
    /**
     * Static, so all instances share these flags; every load call overwrites them from shared
     * preferences.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    @Override
    public final void load(Context context, CustomEventRewardedVideoListener customEventVideoListener,
                           Map<String, Object> localExtras, Map<String, String> serverExtras,
                           XmAdSettings adSettings) {
        XMCELog.d(tag, "load()");
        this.context = context;
        listener = customEventVideoListener;
        XMCELog.d(tag, "extrasAreValid");
        // The listener is null-checked before each call in this class, so a load with no listener
        // ends silently instead of throwing.
        if (!extrasAreValid(serverExtras)) {
            if (listener != null)
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        adUnitId = serverExtras.get("rewarded_video_adunit_id");

        // The context must be an Activity because MoPub initialization takes one; any other
        // Context throws ClassCastException here.
        activity = (Activity) context;

        // GDPR status
        gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

        // Consent is applied right after initialization, because the personal information manager
        // comes from the SDK; if none is returned, consent is left unchanged.
        MoPub.initializeSdk(activity, new SdkConfiguration.Builder(adUnitId).build(), null);
        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        if (personalInformationManager != null) {
            if (gdprAccepted)
                personalInformationManager.grantConsent();
            else
                personalInformationManager.revokeConsent();
        }
        // MoPubRewardedVideos holds one static listener, so registering here replaces any listener
        // set by an earlier load; onInvalidate clears it again.
        MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoEventListener());
        // Only NoClassDefFoundError is caught, for MoPub classes missing at runtime; MoPub's own
        // load failures arrive through onRewardedVideoLoadFailure.
        try {
            XMCELog.d(tag, "loadRewardedVideo Mopub");
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        } catch (NoClassDefFoundError error) {
            XMCELog.e(tag, error.getMessage());
            if (listener != null)
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void show() {
        XMCELog.d(tag, "show()");
        // If no video is ready for this ad unit, show does nothing and makes no callback; adUnitId
        // stays null when load never passed validation.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        }
    }

    @Override
    public final void pause(Context context) {
        XMCELog.d(tag, "pause");
        // MoPub's lifecycle hooks take an Activity, so pause, resume and destroy all require the
        // context to be one.
        MoPub.onPause((Activity) context);
    }

    @Override
    public final void resume(Context context) {
        XMCELog.d(tag, "resume");
        MoPub.onResume((Activity) context);
    }

    @Override
    public final void destroy(Context context) {
        XMCELog.d(tag, "destroy");
        // MoPub.onDestroy is forwarded only while a video is ready for this ad unit; otherwise the
        // call is just logged.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            MoPub.onDestroy((Activity) context);
        } else {
            XMCELog.d(tag, "Tried to destroy a Mopub rewarded video ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void onInvalidate() {
        XMCELog.d(tag, "onInvalidate");
        // Both the static MoPub listener and this adapter's listener are cleared, so any callback
        // that still reaches RewardedVideoEventListener is dropped by its null checks.
        MoPubRewardedVideos.setRewardedVideoListener(null);
        listener = null;
    }

    /**
     * For example, an extras map whose rewarded_video_adunit_id value is empty fails the isEmpty
     * test and load reports no fill; a missing key or a null value fails earlier in the same
     * chain.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey("rewarded_video_adunit_id") &&
                serverExtras.get("rewarded_video_adunit_id") != null &&
                !serverExtras.get("rewarded_video_adunit_id").isEmpty();
    }


    class RewardedVideoEventListener implements MoPubRewardedVideoListener {

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad loaded successfully.");
            if (listener != null)
                listener.onRwdVideoAdLoaded(tag);
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad loaded successfully.");
            if (listener != null)
                listener.onRwdVideoAdClicked(tag);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode error) {
            XMCELog.d(tag, "Mopub rewarded video ad failed. " + error.toString());
            if (listener != null)
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad started successfully.");
            if (listener != null)
                listener.onRwdVideoAdStartedPlaying(tag);
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode error) {
            XMCELog.d(tag, "Mopub rewarded video ad failed to display.");
            // Playback errors go to onRwdVideoAdFailedToPlay, separate from load failures, but
            // they also carry NETWORK_NO_FILL rather than MoPub's error code.
            if (listener != null)
                listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad closed successfully.");
            if (listener != null)
                listener.onRwdVideoAdClosed(tag);
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            XMCELog.d(tag, "Mopub rewarded video ad completed successfully.");
            // The MoPub reward's label and amount are copied into an XmRewardItem; the adUnitIds
            // set is not checked, so completion is reported whichever units MoPub names.
            XmRewardItem rewardItem = new XmRewardItem(reward.getLabel(), reward.getAmount());
            if (listener != null)
                listener.onRwdVideoAdComplete(tag, rewardItem);
        }
    }
}
