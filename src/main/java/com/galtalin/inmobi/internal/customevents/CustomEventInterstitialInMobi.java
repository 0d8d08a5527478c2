package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.inmobi.internal.util.InMobiRequestHelper;

import java.util.Map;


/**
 * <p>
 * Custom Event Interstitial handles interstitial request from InMobi.
 * </p>
 */
public final class CustomEventInterstitialInMobi extends CustomEventInterstitial {
  private final String tag = CustomEventInterstitialInMobi.class.getSimpleName();
  private Context context;
  private String appId;
  private String placementId;
  private CustomEventInterstitialListener listener;
  private InMobiInterstitial interstitial;
  private InMobiInterstitialListener adListener;
  private static boolean gdprInCountry;
  private static boolean gdprAccepted;

  /**
   * Handles the interstitial ad request to InMobi.
   *
   * @param context  the context that is passing the condition.
   * @param listener to listen in on every step of the request and passed back to the user of the SDK.
   * @param extras   the extras that is being passed by the user.
   * @param params   the params that is passed by the SDK.
   * @param settings the ad settings of the request.
   */
  @Override
  @ProguardTarget
  public final void loadInterstitial(final Context context, final CustomEventInterstitialListener listener, final Map<String, Object> extras, final Map<String, String>
      params, final XmAdSettings settings) {

    this.context = context;
    this.listener = listener;

    // The interstitial is built only when both the placement id and the app id are present.
    // Otherwise the listener gets NETWORK_NO_FILL at once.
    if ((params.containsKey("interstitial_placement_id") && params.containsKey("aNAppId"))) {

      placementId = params.get("interstitial_placement_id");
      appId = params.get("aNAppId");

      // Consent flags are re-read from shared preferences on every load. They are stored in static
      // fields shared by all instances of this class.
      gdprInCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
      gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

      // InMobiSdk.init runs on every load and before the interstitial is constructed, so the
      // consent object is set before the request.
      InMobiSdk.init(context, appId, InMobiRequestHelper.buildConsentObject(gdprInCountry, gdprAccepted));

      // A single listener object is kept in a field and used for both the constructor and
      // setInterstitialAdListener. All SDK callbacks therefore reach the same instance.
      adListener = new InMobiInterstitialListener();
      // Long.valueOf throws NumberFormatException if the placement id is not a decimal number.
      // Nothing here catches it.
      interstitial = new InMobiInterstitial(this.context, Long.valueOf(placementId), adListener);
      interstitial.setInterstitialAdListener(adListener);
      // Keywords come from the ad settings of this request.
      interstitial.setKeywords(InMobiRequestHelper.getKeywords(settings));

      try {
        // A synchronous exception from load is logged and reported as NETWORK_NO_FILL, matching
        // how server failures are reported.
        interstitial.load();
      } catch (final Exception e) {
        Log.e(tag, "InMobi interstitial load failed - " + e.toString());

        if (this.listener != null) {
          this.listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
      }
    } else {
      if (this.listener != null) {
        this.listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
      }
    }
  }

  /**
   * Shows the interstitial ad.
   */
  @Override
  public final void showInterstitial() {
    // Show proceeds only once InMobi reports the ad ready. Otherwise the call is only logged, and
    // the listener is not notified.
    if (interstitial.isReady()) {
      interstitial.show();
    } else {
      Log.e(tag, "Tried to show a InMobi interstitial ad before it finished loading. Please try again.");
    }
  }

  /**
   * Called when the ad needs to be invalidated.
   */
  @Override
  public final void onInvalidate() {
    // Detaching the SDK listener and clearing the mediation listener means nothing is forwarded
    // after invalidation.
    if (interstitial != null) {
      interstitial.setInterstitialAdListener(null);
    }
    listener = null;
  }


  /**
   * Interstitial listener for all step of the process, make sure to pass the proper data back to the
   * request object.
   */
  final class InMobiInterstitialListener implements InMobiInterstitial.InterstitialAdListener2 {
    /**
     * Called when interstitial ad has failed to load from the server
     *
     * @param interstitialAd  Reference to the InMobiInterstitial that has failed to load.
     * @param interstitialAdRequestStatus Object containing details of the error occurred while loading ad from server.
     */
    @Override
    public final void onAdLoadFailed(final InMobiInterstitial interstitialAd,
                                     final InMobiAdRequestStatus interstitialAdRequestStatus) {
      // Every load failure is mapped to NETWORK_NO_FILL; the real status appears only in the log.
      Log.e(tag, "InMobi interstitial ad failed to load." + interstitialAdRequestStatus.getMessage());

      if (listener != null) {
        listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
      }
    }

    /**
     * Called when interstitial ad is received from the server.
     *
     * @param interstitialAd Reference to the InMobiInterstitial for which ad has been received.
     */
    @Override
    public final void onAdReceived(final InMobiInterstitial interstitialAd) {
      // Receipt is only logged. Load success is reported to the listener from onAdLoadSucceeded.
      Log.d(tag, "InMobi interstitial ad received successfully.");
    }

    /**
     * Called when interstitial ad has been successfully loaded from server.
     *
     * @param interstitialAd Reference to the InMobiInterstitial for which ad has been loaded.
     */
    @Override
    public final void onAdLoadSucceeded(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi interstitial ad loaded successfully.");

      if (listener != null) {
        listener.onInterstitialLoaded(tag);
      }
    }

    /**
     * Called when the ad has completed an action for reward.
     *
     * @param interstitialAd  Reference to the InMobiInterstitial of which action was successful.
     * @param rewards Map containing key-value pairs of the rewards.
     */
    @Override
    public final void onAdRewardActionCompleted(final InMobiInterstitial interstitialAd, final Map<Object, Object> rewards) {
      // Reward actions are logged but not forwarded for interstitials.
      Log.d(tag, "InMobi interstitial onAdRewardActionCompleted.");
    }

    /**
     * Called when interstitial ad has failed to display over the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was presented.
     */
    @Override
    public final void onAdDisplayFailed(final InMobiInterstitial interstitialAd) {
      // A display failure is only logged, so the listener receives neither shown nor failed for
      // this attempt.
      Log.e(tag, "InMobi interstitial ad failed to display.");
    }

    /**
     * Called when interstitial ad is about to be shown on the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was presented.
     */
    @Override
    public final void onAdWillDisplay(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi onAdWillDisplay.");
    }

    /**
     * Called when interstitial ad is shown on the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was presented.
     */
    @Override
    public final void onAdDisplayed(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi interstitial ad shown.");

      if (listener != null) {
        listener.onInterstitialShown(tag);
      }
    }

    /**
     * Called when interstitial is dismissed from the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was dismissed.
     */
    @Override
    public final void onAdDismissed(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi interstitial ad dismissed.");

      if (listener != null) {
        listener.onInterstitialDismissed(tag);
      }
    }

    /**
     * Called when an interaction happens within the interstitial ad.
     *
     * @param interstitialAd Reference to the InMobiInterstitial ad which was interacted with.
     * @param params         Map consisting the key-value pairs based on the customer implementation.
     */
    @Override
    public final void onAdInteraction(final InMobiInterstitial interstitialAd, final Map<Object, Object> params) {
      // Any interaction inside the interstitial is reported as a click.
      Log.d(tag, "InMobi interstitial ad clicked.");

      if (listener != null) {
        listener.onInterstitialClicked(tag);
      }
    }

    /**
     * Called when the user leaves the application.
     *
     * @param interstitialAd Reference to the InMobiInterstitial ad that was interacted with.
     */
    @Override
    public final void onUserLeftApplication(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi interstitial ad left application.");

      if (listener != null) {
        listener.onInterstitialLeaveApplication(tag);
      }
    }
  }
}
