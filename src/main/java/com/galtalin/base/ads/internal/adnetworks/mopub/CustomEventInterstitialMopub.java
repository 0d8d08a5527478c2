/*
 * Loads and shows a MoPub full-screen interstitial for the mediation layer and relays MoPub's
 * interstitial callbacks to the CustomEventInterstitial listener. loadInterstitial must run first:
 * it checks the server extras, reads the stored GDPR consent flag, initializes MoPub and applies
 * consent, then creates the MoPubInterstitial that showInterstitial and onInvalidate later use.
 * Load results arrive later through InterstitialEventListener, and every failure is reported as
 * NETWORK_NO_FILL.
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
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

public final class CustomEventInterstitialMopub extends CustomEventInterstitial {

    private final String tag = CustomEventInterstitialMopub.class.getSimpleName();
    private Context context;
    private Activity activity;
    private CustomEventInterstitialListener listener;
    private MoPubInterstitial interstitial;
    /**
     * Static, so all instances of this class share these flags; each loadInterstitial call
     * refreshes them from shared preferences.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    @ProguardTarget
    @Override
    public final void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras,
                                       XmAdSettings adSettings) {

        this.context = context;
        listener = customEventInterstitialListener;
        // Without an interstitial_adunit_id key the load stops with no fill and no
        // MoPubInterstitial is created, so the interstitial field keeps its earlier value.
        if (!extrasAreValid(serverExtras)) {
            listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        String adUnitId = serverExtras.get("interstitial_adunit_id");

        // The context must be an Activity, since both MoPub initialization and the
        // MoPubInterstitial constructor take one; any other Context throws ClassCastException.
        activity = (Activity) context;

        // GDPR status
        gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

        // Initialization comes before consent because the personal information manager is obtained
        // from the SDK; when none is returned, consent stays as it was.
        MoPub.initializeSdk(activity, new SdkConfiguration.Builder(adUnitId).build(), null);
        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        if (personalInformationManager != null) {
            if (gdprAccepted)
                personalInformationManager.grantConsent();
            else
                personalInformationManager.revokeConsent();
        }

        interstitial = new MoPubInterstitial(activity, adUnitId);
        interstitial.setInterstitialAdListener(new InterstitialEventListener());
        // Only NoClassDefFoundError is caught, which covers MoPub classes that are missing at
        // runtime; load failures that MoPub reports come through onInterstitialFailed.
        try {
            interstitial.load();
        } catch (NoClassDefFoundError error) {
            listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void showInterstitial() {
        // Calling this before onInterstitialLoaded has fired only writes a log entry; the listener
        // gets no callback, so the caller receives no signal.
        if (interstitial.isReady()) {
            interstitial.show();
        } else {
            Log.e(tag, "Tried to show a Mopub interstitial ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void onInvalidate() {
        if (interstitial != null) {
            // The listener is detached before destroy, so no MoPub callback reaches the mediation
            // listener after invalidation.
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        boolean isOk = serverExtras.containsKey("interstitial_adunit_id");
        return isOk;
    }

    class InterstitialEventListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub interstitial ad loaded successfully.");
            if (listener != null)
                listener.onInterstitialLoaded(tag);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial,
                                         MoPubErrorCode error) {
            Log.e(tag, "Mopub interstitial ad failed to load.");
            // Here interstitial is the callback parameter, which shadows the field, so the
            // instance MoPub reports as failed is the one destroyed.
            if (interstitial != null) {
                interstitial.destroy();
            }
            if (listener != null)
                listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Log.d(tag, "Showing Mopub interstitial ad.");
            if (listener != null)
                listener.onInterstitialShown(tag);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub interstitial ad clicked.");
            if (listener != null)
                listener.onInterstitialClicked(tag);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub interstitial ad closed.");
            if (listener != null)
                listener.onInterstitialDismissed(tag);
        }
    }
}
