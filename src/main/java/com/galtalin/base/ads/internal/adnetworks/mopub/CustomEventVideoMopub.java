/*
 * Wraps a MoPub interstitial so it can serve as a CustomEventVideo. load reads the ad unit id from
 * the server extras, initializes the MoPub SDK, applies the stored GDPR consent, then builds and
 * loads a MoPubInterstitial. The inner listener turns MoPub callbacks into
 * CustomEventVideoListener calls, and each call passes this class's tag. show only works after a
 * successful load. onInvalidate detaches and destroys the interstitial, while pause, resume and
 * destroy only log.
 */
package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.AdLogger;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

public final class CustomEventVideoMopub extends CustomEventVideo {

    /**
     * The simple class name is used as a log prefix and passed as the first argument of every
     * listener callback.
     */
    private final String tag = this.getClass().getSimpleName();
    private MoPubInterstitial interstitial;
    private CustomEventVideoListener listener;
    /**
     * Both GDPR flags are static, so all instances share them, and every load overwrites them from
     * shared preferences.
     */
    private static boolean inGdprCountry;
    private static boolean wasGdprAccepted;
    private Context context;
    private Activity activity;

    @ProguardTarget
    @Override
    public void load(Context context, final CustomEventVideoListener customEventVideoListener, Map<String, Object> localExtras,
                     Map<String, String> serverExtras, XmAdSettings adSettings) {
        this.context = context;
        listener = customEventVideoListener;
        // Without the "video_adunit_id" key, MoPub is never touched and the load fails at once
        // with NETWORK_NO_FILL.
        if (serverExtras.containsKey("video_adunit_id")) {
            String mopubAdUnitID = serverExtras.get("video_adunit_id");
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            activity = (Activity) context;

            inGdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
            wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubAdUnitID).build();

            // No initialization listener is passed, and the code goes straight on to consent and
            // loading without waiting for SDK setup to finish.
            MoPub.initializeSdk(activity, sdkConfiguration, null);

            PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            // Consent is applied only when MoPub returns a manager: it is granted if GDPR was
            // accepted and revoked otherwise.
            if (personalInfoManager != null) {
                if (wasGdprAccepted) {
                    personalInfoManager.grantConsent();
                } else {
                    personalInfoManager.revokeConsent();
                }
            }

            interstitial = new MoPubInterstitial(activity, mopubAdUnitID);
            // The testing flag is set only when settings were supplied; otherwise the interstitial
            // keeps its own default.
            if (adSettings != null) interstitial.setTesting(adSettings.isTesting());
            interstitial.setInterstitialAdListener(new MopubInterstitialListener());
            try {
                AdLogger.log(tag + " : Load MoPub Video Ad");
                interstitial.load();
            } catch (NoClassDefFoundError e) {
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        } else {
            AdLogger.log(tag + " : invalid extras");
            listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void show() {
        // This needs load to have created the interstitial. If it is not ready, the call only logs
        // and no listener callback fires.
        if (interstitial.isReady()) {
            interstitial.show();
        } else {
            Log.e(tag, "Tried to show a Mopub Video ad before it finished loading. Please try again.");
        }
    }

    @Override
    public void pause(Context context) {
        Log.d(tag, "pause: MoPub");
    }

    @Override
    public void resume(Context context) {
        Log.d(tag, "resume: MoPub");
    }

    @Override
    public void destroy(Context context) {
        Log.d(tag, "destroy: MoPub");
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared before destroy so that no later MoPub callback reaches the
        // wrapper listener.
        if (interstitial != null) {
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    private final class MopubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub interstitial ad loaded successfully.");
            if (listener != null) {
                listener.onVideoAdLoaded(tag);
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // Every MoPub error code is collapsed into NETWORK_NO_FILL. The parameter shadows the
            // field, so the instance MoPub reports is the one destroyed.
            Log.e(tag, "Mopub Video ad failed to load.");
            if (interstitial != null) {
                interstitial.destroy();
            }
            if (listener != null) {
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Log.d(tag, "Showing Mopub video ad.");
            if (listener != null) {
                listener.onVideoAdOpened(tag);
            }
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub video ad clicked.");
            if (listener != null) {
                listener.onVideoAdClicked(tag);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub video ad closed.");
            if (listener != null) {
                listener.onVideoAdClosed(tag);
            }
        }
    }
}
