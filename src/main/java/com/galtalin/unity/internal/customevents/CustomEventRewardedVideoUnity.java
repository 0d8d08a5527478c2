/*
 * Bridges Unity Ads rewarded video into the CustomEventRewardedVideo listener callbacks. load
 * checks the server extras and caches GDPR flags from shared preferences. It then either
 * initializes the SDK with an Activity or, if the SDK is already running, reports a ready
 * placement at once, and finally registers this object as the SDK listener. SDK events arrive on
 * the IUnityAdsExtendedListener methods and become listener calls; ready, start and click are
 * matched against the stored placement id. show depends on the context and placement id stored by
 * the last load, and the displayed flag set on finish mutes later ready events until load runs
 * again.
 */
package com.galtalin.unity.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.ads.metadata.PlayerMetaData;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Unity Video Ads
 * <br>
 * <br>This class will be accessed through reflection. Do not change!
 */
public final class CustomEventRewardedVideoUnity extends CustomEventRewardedVideo implements
        IUnityAdsExtendedListener {
    /**
     * Used as the log tag and as the prefix of the ad identifiers sent to the listener, for
     * example "CustomEventRewardedVideoUnity:" followed by the placement id.
     */
    private static final String logTag = CustomEventRewardedVideoUnity.class.getSimpleName();
    /**
     * Keys looked up in the server extras; load needs both of them present.
     */
    private String placementKey = "rewarded_video";
    private String appIdKey = "aNAppId";
    private String placementId;
    private String appId;
    private Context context;
    /**
     * Held weakly, so this adapter does not keep the listener alive; once it is collected,
     * callbacks are only logged or skipped.
     */
    private WeakReference<CustomEventRewardedVideoListener> listenerRef;
    /**
     * Set true once a load attempt settles, whether the ad loaded or failed.
     */
    private boolean loadComplete;
    /**
     * Set by onUnityAdsFinish and cleared by load; while it is true, onUnityAdsReady reports
     * nothing.
     */
    private boolean displayed;
    /**
     * Static, so one count is shared by every instance of this class and grows by one per show:
     * the first show sends ordinal 1, the next sends 2.
     */
    private static int ordinal = 1;

    /**
     * Static, so each load overwrites these values for all instances; gdprAccepted is sent as the
     * "gdpr.consent" metadata only when this load starts the SDK.
     */
    private static boolean gdprCountry;
    private static boolean gdprAccepted;

    @Override
    @ProguardTarget
    public final void load(final Context mContext, final CustomEventRewardedVideoListener listener,
                           final Map<String, Object> localExtras, final Map<String, String> serverExtras,
                           final XmAdSettings adContentFilter) {

        Log.d(logTag, "Unity ads - load called");

        this.context = mContext;
        displayed = false;
        listenerRef = new WeakReference<>(listener);
        // Both keys must be present. Extras holding only the app id end here with NETWORK_NO_FILL,
        // and the placement and app ids from any earlier load stay as they were.
        boolean validPlacement = serverExtras.containsKey(appIdKey) && serverExtras.containsKey
                (placementKey);

        if (!validPlacement) {
            Log.e(logTag, "Unity ads failed - invalid extras");

            if (listenerRef.get() != null) {
                listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }

            return;
        } else {
            // Inits
            this.appId = serverExtras.get(appIdKey);
            this.placementId = serverExtras.get(placementKey);
            loadComplete = false;

            // Setup GDPR
            gdprCountry = SharedPrefUtil.getGDPRCountryStatus(context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);
        }

        // Load ad
        if (mContext instanceof Activity) {
            if (UnityAds.isSupported()) {
                Log.d(logTag, "Unity ads is supported");

                // On the first load the SDK is initialized here and readiness arrives later
                // through onUnityAdsReady. Otherwise a placement that is already ready is reported
                // at once, and one that is not waits for that callback.
                if (!UnityAds.isInitialized()) {
                    Log.d(logTag, "Unity ads : initializing...");

                    MediationMetaData mediationMetaData = new MediationMetaData(mContext);
                    mediationMetaData.setName("sample-mediation");
                    mediationMetaData.setVersion("1.6.1");
                    mediationMetaData.commit();

                    // Consent is committed before initialize so the SDK has it when it starts.
                    MetaData metaData = new MetaData(mContext);
                    metaData.set("gdpr.consent", gdprAccepted);
                    metaData.commit();

                    boolean testMode = false;

                    // A null settings object leaves test mode off.
                    if (adContentFilter != null && adContentFilter.isTesting()) {
                        testMode = true;
                    }

                    UnityAds.initialize((Activity) mContext, this.appId, this, testMode);

                } else {
                    Log.d(logTag, "Unity ads : already initialized");

                    if (listenerRef.get() != null) {
                        if (UnityAds.isReady(this.placementId)) {
                            loadComplete = true;
                            listenerRef.get().onRwdVideoAdLoaded(logTag);
                        }
                    }
                }

                // Runs in both branches so that SDK events for this load reach this instance.
                UnityAds.setListener(this);

            } else {
                Log.e(logTag, "Unity ads not supported.");
                loadComplete = true;

                if (listenerRef.get() != null) {
                    listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            // Unity needs an Activity; without one the attempt ends as no fill.
            loadComplete = true;

            if (listenerRef.get() != null) {
                listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void show() {

        Log.d(logTag, "Unity rewarded video ads - show() called");

        // Uses the context and placement id from the last load; the cast to Activity below needs
        // that context to be an Activity.
        if (UnityAds.isReady(placementId)) {

            // Set attributes
            PlayerMetaData playerMetaData = new PlayerMetaData(context);
            playerMetaData.setServerId("demoserver");
            playerMetaData.commit();

            MediationMetaData mediationMetaData1 = new MediationMetaData(context);
            // The post-increment sends the current count and then advances the shared counter.
            mediationMetaData1.setOrdinal(ordinal++);
            mediationMetaData1.commit();

            // Show video ad
            UnityAds.setListener(this);
            UnityAds.show((Activity) context, placementId);

        } else {
            Log.w(logTag, " UnityAds not in ready state");

            // A placement that is not ready is reported through the load-failure callback with
            // NETWORK_INVALID_STATE.
            if (listenerRef.get() != null) {
                listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    @Override
    public final void pause(final Context mContext) {
        Log.d(logTag, "pause: Unity");
    }

    @Override
    public final void resume(final Context mContext) {
        Log.d(logTag, "resume: Unity");
    }

    @Override
    public final void destroy(final Context mContext) {
        // Detaches the SDK listener but keeps listenerRef, so a later load can register again.
        UnityAds.setListener(null);
    }

    @Override
    public final void onInvalidate() {
        UnityAds.setListener(null);
        // Also drops the listener reference, unlike destroy.
        listenerRef = null;
    }

    @Override
    public final void onUnityAdsReady(String placementId) {
        Log.d(logTag, "Unity ads rewarded video ad loaded successfully.");

        // After a finished show, ready events for the next fill are ignored until load clears the
        // flag.
        if (displayed) {
            Log.d(logTag, logTag + " : Unity ads already displayed");
            return;
        }

        if (listenerRef.get() != null) {
            // Ready events for other placements are ignored.
            if (this.placementId.equals(placementId)) {
                loadComplete = true;
                listenerRef.get().onRwdVideoAdLoaded(logTag + ":" + placementId);
            }

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Log.d(logTag, "Unity ads rewarded video ad failed.");

        if (listenerRef.get() != null) {

            // Errors are not filtered by placement: any SDK error is reported as no fill, with the
            // identifier built from the tag, "::", the error name, a comma and the message.
            loadComplete = true;
            listenerRef.get().onRwdVideoAdFailedToLoad(logTag + "::" + unityAdsError + "," + s,
                    XmErrorCode.NETWORK_NO_FILL);
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsStart(String placementId) {
        Log.d(logTag, "Unity ads rewarded video ad started successfully.");

        if (listenerRef.get() != null) {
            // Opened is sent before started playing.
            if (this.placementId.equals(placementId)) {
                listenerRef.get().onRwdVideoAdOpened(logTag + ":" + placementId);
                listenerRef.get().onRwdVideoAdStartedPlaying(logTag + ":" + placementId);
            }

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsClick(String placementId) {
        Log.d(logTag, "Unity ads rewarded video ad clicked.");

        if (listenerRef.get() != null) {
            if (this.placementId.equals(placementId)) {
                listenerRef.get().onRwdVideoAdClicked(logTag + ":" + placementId);
            }

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        XMCELog.d(logTag, "onUnityAdsPlacementStateChanged : oldState = " + oldState.name() + " newState = " + newState.name());

        // Only NO_FILL is forwarded, and for any placement; listenerRef may be null after
        // onInvalidate, which this check allows for.
        if (newState == UnityAds.PlacementState.NO_FILL) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
        // Set before the listener check, so ready events are muted even if the listener is gone.
        displayed = true;

        if (listenerRef.get() != null) {

            // Finish is not filtered by placement. COMPLETED grants a reward item named
            // "completed" with amount 1 and then closes; SKIPPED closes with no reward; any other
            // state is reported as a playback failure with NETWORK_INVALID_STATE.
            if (state.equals(UnityAds.FinishState.COMPLETED)) {

                Log.d(logTag, "Unity ads rewarded video ad  successfully.");
                XmRewardItem rewardItem = new XmRewardItem("completed", 1);

                listenerRef.get().onRwdVideoAdComplete(logTag + ":" + placementId, rewardItem);
                listenerRef.get().onRwdVideoAdClosed(logTag + ":" + placementId);

            } else if (state.equals(UnityAds.FinishState.SKIPPED)) {

                Log.d(logTag, "Unity ads rewarded video ad skipped.");

                listenerRef.get().onRwdVideoAdClosed(logTag + ":" + placementId);

            } else {
                Log.e(logTag, "Unity ads rewarded video ad error.");

                listenerRef.get().onRwdVideoAdFailedToPlay(logTag + ":" + placementId, XmErrorCode.NETWORK_INVALID_STATE);
            }

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }
}
