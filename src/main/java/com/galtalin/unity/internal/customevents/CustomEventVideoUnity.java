/*
 * Bridges Unity Ads non-rewarded video into the CustomEventVideo listener callbacks, following the
 * same flow as the rewarded adapter in this package but with its own static ordinal counter and
 * GDPR fields. load validates the server extras, caches GDPR flags and turns on SDK debug mode. It
 * then initializes the SDK or reports an already ready placement, and registers itself as the SDK
 * listener. SDK callbacks become listener calls, and a completed view is reported without a
 * reward. show relies on the context and placement id from the last load, and the displayed flag
 * set on finish mutes ready events until the next load.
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
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Unity Ads
 * <br>
 * <br>This class will be accessed through reflection. Do not change!
 */
public final class CustomEventVideoUnity extends CustomEventVideo implements
        IUnityAdsExtendedListener {
    /**
     * Used as the log tag and as the prefix of identifiers passed to the listener, such as
     * "CustomEventVideoUnity:" plus the placement id.
     */
    private static final String logTag = CustomEventVideoUnity.class.getSimpleName();
    /**
     * Server-extras keys: the placement is read from "video", and load needs both keys.
     */
    private String placementKey = "video";
    private String appIdKey = "aNAppId";
    private String placementId;
    private String appId;
    private Context context;
    /**
     * Static, so it is shared by all instances of this class but kept apart from the rewarded
     * adapter's counter; the first show sends 1, the next sends 2.
     */
    private static int ordinal = 1;
    /**
     * Weak, so a collected listener only leads to logged or skipped callbacks.
     */
    private WeakReference<CustomEventVideoListener> listenerRef;
    /**
     * Set true once a load attempt settles, either loaded or failed.
     */
    private boolean loadComplete;
    /**
     * Set on finish and cleared by load; while it is true, ready events are ignored.
     */
    private boolean displayed;

    /**
     * Static, so every load overwrites these for all instances; only gdprAccepted reaches the SDK,
     * and only when load initializes it.
     */
    private static boolean gdprCountry;
    private static boolean gdprAccepted;

    @Override
    @ProguardTarget
    public final void load(final Context mContext, final CustomEventVideoListener listener,
                           final Map<String, Object> localExtras, final Map<String, String> serverExtras,
                           final XmAdSettings adContentFilter) {

        Log.d(logTag, "Unity ads - load called");
        this.context = mContext;
        displayed = false;
        listenerRef = new WeakReference<>(listener);
        // Missing either key ends the load with NETWORK_NO_FILL and leaves earlier ids in place.
        boolean validExtras = serverExtras.containsKey(appIdKey) && serverExtras.containsKey(placementKey);

        if (!validExtras) {
            Log.e(logTag, "Unity ads - failed. Invalid extras");

            if (listenerRef.get() != null) {
                listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }

            return;

        } else {
            this.appId = serverExtras.get(appIdKey);
            this.placementId = serverExtras.get(placementKey);
            loadComplete = false;

            // Setup GDPR
            gdprCountry = SharedPrefUtil.getGDPRCountryStatus(context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);
        }

        if (mContext instanceof Activity) {

            // Turn debug on
            UnityAds.setDebugMode(true);

            if (UnityAds.isSupported()) {

                Log.d(logTag, "Unity ads - supported");

                // The first load initializes the SDK, and readiness then comes through
                // onUnityAdsReady. Later loads report loaded at once only if the placement is
                // already ready; otherwise they wait for that callback.
                if (!UnityAds.isInitialized()) {

                    Log.d(logTag, "Unity ads - initializing...");

                    // Set mediation meta data
                    MediationMetaData mediationMetaData = new MediationMetaData(mContext);
                    mediationMetaData.setName("sample-mediation");
                    mediationMetaData.setVersion("1.6.1");
                    mediationMetaData.commit();

                    // Set GDPR
                    MetaData metaData = new MetaData(mContext);
                    // Committed before initialize so consent is known when the SDK starts.
                    metaData.set("gdpr.consent", gdprAccepted);
                    metaData.commit();

                    // Check if testing mode
                    boolean testMode = false;

                    // A null settings object leaves test mode off.
                    if (adContentFilter != null && adContentFilter.isTesting()) {
                        testMode = true;
                    }

                    // Init
                    UnityAds.initialize((Activity) mContext, this.appId, this, testMode);

                } else {

                    Log.d(logTag, "Unity ads already initialized.");

                    if (listenerRef.get() != null) {
                        if (UnityAds.isReady(this.placementId)) {
                            loadComplete = true;
                            listenerRef.get().onVideoAdLoaded(logTag);
                        }
                    }
                }

                // Runs after either branch so SDK events reach this instance.
                UnityAds.setListener(this);

            } else {

                Log.w(logTag, "Unity ads not supported.");

                loadComplete = true;

                if (listenerRef.get() != null) {
                    listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            // Unity needs an Activity; without one the attempt ends as no fill.
            loadComplete = true;

            if (listenerRef.get() != null) {
                listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void show() {

        Log.d(logTag, "Unity video ads - show() called");

        // Uses the context and placement id from the last load; this instance registers as the
        // static SDK listener again right before playing, in case another adapter replaced it.
        if (UnityAds.isReady(placementId)) {

            // Set attributes
            PlayerMetaData playerMetaData = new PlayerMetaData(context);
            playerMetaData.setServerId("demoserver");
            playerMetaData.commit();

            MediationMetaData mediationMetaData1 = new MediationMetaData(context);
            // The post-increment sends the current ordinal and then advances the shared counter.
            mediationMetaData1.setOrdinal(ordinal++);
            mediationMetaData1.commit();

            // Add listener
            UnityAds.setListener(this);

            // Show video ad
            UnityAds.show((Activity) context, placementId);

        } else {
            Log.w(logTag, " UnityAds not in ready state");

            // Not being ready is reported through the load-failure callback with
            // NETWORK_INVALID_STATE.
            if (listenerRef.get() != null) {
                listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    @Override
    public final void pause(final Context context) {
        Log.d(logTag, "pause: Unity");
    }

    @Override
    public final void resume(final Context context) {
        Log.d(logTag, "resume: Unity");
    }

    @Override
    public final void destroy(final Context context) {
        // Clears only the SDK listener, so listenerRef stays usable for a later load.
        UnityAds.setListener(null);
    }

    @Override
    public final void onInvalidate() {
        UnityAds.setListener(null);
        // Also drops the listener reference.
        listenerRef = null;
    }

    @Override
    public final void onUnityAdsReady(String placementId) {
        Log.d(logTag, "Unity ads : Ready - video ad loaded successfully.");

        // After a show has finished, ready events are ignored until load resets the flag.
        if (displayed) {
            Log.d(logTag, logTag + " Unity Ads already displayed");
            return;
        }

        if (listenerRef.get() != null) {
            // Ready events for other placements are ignored.
            if (this.placementId.equals(placementId)) {
                loadComplete = true;
                listenerRef.get().onVideoAdLoaded(logTag + ":" + placementId);
            }

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Log.e(logTag, "Unity ads : video ad failed with message = " + s + " ErrorCode :" + unityAdsError);

        if (listenerRef.get() != null) {

            // Any SDK error, whatever its placement, becomes no fill; the identifier is the tag,
            // "::", the error name, a comma and the message.
            loadComplete = true;
            listenerRef.get().onVideoAdFailedToLoad(logTag + "::" + unityAdsError + "," + s, XmErrorCode.NETWORK_NO_FILL);

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsStart(String placementId) {
        Log.d(logTag, "Unity ads : video ad started successfully.");

        if (listenerRef.get() != null) {
            // Opened is sent before started playing.
            if (this.placementId.equals(placementId)) {
                listenerRef.get().onVideoAdOpened(logTag + ":" + placementId);
                listenerRef.get().onVideoAdStartedPlaying(logTag + ":" + placementId);
            }

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsClick(String placementId) {
        Log.d(logTag, "Unity ads video ad clicked.");

        if (listenerRef.get() != null) {
            if (this.placementId.equals(placementId)) {
                listenerRef.get().onVideoAdClicked(logTag + ":" + placementId);
            }

        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        XMCELog.d(logTag, "onUnityAdsPlacementStateChanged : oldState = " + oldState.name() + " newState = " + newState.name());

        // Only NO_FILL is forwarded, for any placement; the null check covers a listenerRef
        // cleared by onInvalidate.
        if (newState == UnityAds.PlacementState.NO_FILL) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
        Log.d(logTag, "Unity ads - unity ad finished called");
        // Set before any check, so ready events are muted even when no listener remains.
        displayed = true;

        // Both the reference and its target are checked, so a finish after onInvalidate is dropped
        // without a callback.
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                // Not filtered by placement. COMPLETED sends complete and then closed, with no
                // reward item; SKIPPED sends only closed; any other state is a playback failure
                // with NETWORK_INVALID_STATE.
                if (state.equals(UnityAds.FinishState.COMPLETED)) {

                    Log.d(logTag, "Unity ads video ad  successfully.");

                    listenerRef.get().onVideoAdComplete(logTag + ":" + placementId);
                    listenerRef.get().onVideoAdClosed(logTag + ":" + placementId);

                } else if (state.equals(UnityAds.FinishState.SKIPPED)) {

                    Log.d(logTag, "Unity ads video ad skipped.");

                    listenerRef.get().onVideoAdClosed(logTag + ":" + placementId);

                } else {

                    Log.e(logTag, "Unity ads video ad error.");

                    listenerRef.get().onVideoAdFailedToPlay(logTag + ":" + placementId, XmErrorCode.NETWORK_INVALID_STATE);
                }

            } else {
                Log.e(logTag, logTag + " listener is null");
            }
        }
    }
}
