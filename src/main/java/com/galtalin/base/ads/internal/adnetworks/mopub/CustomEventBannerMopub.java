/*
 * Loads a MoPub banner for the mediation layer and turns MoPub's banner callbacks into
 * CustomEventBanner listener calls. loadBanner checks the server extras, reads the stored GDPR
 * consent flag, initializes the MoPub SDK and applies consent, then creates a MoPubView and starts
 * the load. The inner BannerListener reports results through the listener captured during that
 * call. The view belongs to this instance: it is destroyed before each reload, on failure and on
 * invalidation. Every failure is reported as NETWORK_NO_FILL, whatever MoPub's own error code is.
 */
package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

public final class CustomEventBannerMopub extends CustomEventBanner {

    private final String tag = CustomEventBannerMopub.class.getSimpleName();
    private Context context;
    private Activity activity;
    private CustomEventBannerListener listener;
    private Map<String, Object> localExtras;
    private Map<String, String> serverExtras;
    private MoPubView bannerView;
    private String adUnitId;
    /**
     * Static, so every instance of this class shares these flags; each loadBanner call overwrites
     * them from shared preferences.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    @ProguardTarget
    @Override
    public final void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                 Map<String, Object> localExtras, Map<String, String> serverExtras,
                                 XmAdSettings adSettings) {

        // A reused instance may still hold the view from an earlier load, so it is destroyed first
        // and only one MoPubView stays live per adapter.
        if (bannerView != null) {
            bannerView.destroy();
        }

        this.context = context;
        listener = customEventBannerListener;
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;
        // A missing banner_adunit_id key ends the load here with no fill and creates no view; only
        // the key's presence is checked, so a key mapped to null still passes.
        if (!extrasAreValid(serverExtras)) {
            listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }
        adUnitId = serverExtras.get("banner_adunit_id");

        // The context must be an Activity because MoPub initialization takes one; any other
        // Context throws ClassCastException here.
        activity = (Activity) context;

        // GDPR status
        gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

        // Consent is applied only after initializeSdk, because the personal information manager
        // comes from the SDK; if none is returned, consent is left as it was.
        MoPub.initializeSdk(activity, new SdkConfiguration.Builder(adUnitId).build(), null);
        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        if (personalInformationManager != null) {
            if (gdprAccepted)
                personalInformationManager.grantConsent();
            else
                personalInformationManager.revokeConsent();
        }

        bannerView = new MoPubView(context);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setBannerAdListener(new BannerListener());
        // Only whether a location was set matters here: it switches MoPub's global location
        // awareness, and the coordinates are not passed on. adSettings must be non-null.
        if(adSettings.getLocation()!=null)
            MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
        else
            MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
        // An exception thrown directly by loadAd is reported as no fill; failures MoPub detects
        // later arrive through onBannerFailed instead.
        try {
            bannerView.loadAd();
        } catch (Exception e) {
            listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }

    }

    @Override
    public final void onInvalidate() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        boolean isOk = serverExtras.containsKey("banner_adunit_id");
        return isOk;
    }

    class BannerListener implements MoPubView.BannerAdListener {

        @Override
        public void onBannerLoaded(MoPubView banner) {
            Log.e(tag, "Mopub banner ad loaded successfully. Showing ad...");
            if (listener != null)
                listener.onBannerLoaded(tag, bannerView);
        }

        @Override
        public void onBannerFailed(MoPubView banner,
                                   MoPubErrorCode error) {
            Log.e(tag, "Mopub banner ad failed to load.");
            // The adapter's view is released on failure, and the listener then gets the same
            // no-fill code used when validation fails.
            if (bannerView != null) {
                bannerView.destroy();
            }
            if (listener != null)
                listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            // One MoPub click is reported twice, first as a click and then as leaving the
            // application.
            Log.e(tag, "Mopub banner ad clicked.");
            if (listener != null)
                listener.onBannerClicked(tag);
            Log.e(tag, "Mopub banner ad left application.");
            if (listener != null)
                listener.onLeaveApplication(tag);
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            Log.e(tag, "Mopub banner ad expanded.");
            if (listener != null)
                listener.onBannerExpanded(tag);
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            Log.e(tag, "Mopub banner ad collapsed.");
            if (listener != null)
                listener.onBannerCollapsed(tag);
        }
    }
}
