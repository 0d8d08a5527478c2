package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.inmobi.internal.util.InMobiRequestHelper;

import java.util.Map;


/**
 * <p>
 * Custom Event Video handles video request from InMobi.
 * </p>
 */
public final class CustomEventVideoInMobi extends CustomEventVideo {
  private final String tag = CustomEventVideoInMobi.class.getSimpleName();
  private Context context;
  private String appId;
  private String placementId;
  private CustomEventVideoListener listener;
  private InMobiInterstitial interstitial;
  private static boolean gdprInCountry;
  private static boolean gdprAccepted;

  /**
   * Handles the loading process for the InMobi video.
   *
   * @param context  the context that is passing the condition.
   * @param listener to listen in on every step of the request and passed back to the user of the SDK.
   * @param extras   the extras that is being passed by the user.
   * @param params   the params that is passed by the SDK.
   * @param settings the ad settings of the request.
   */
  @Override
  @ProguardTarget
  public final void load(final Context context, final CustomEventVideoListener listener, final Map<String, Object> extras, final Map<String, String>
      params, final XmAdSettings settings) {

    this.context = context;
    this.listener = listener;

    // The video is built only when both the placement id and the app id are present. Otherwise the
    // listener gets NETWORK_NO_FILL at once.
    if ((params.containsKey("video_placement_id") && params.containsKey("aNAppId"))) {
      placementId = params.get("video_placement_id");
      appId = params.get("aNAppId");

      // Consent flags are re-read from shared preferences on every load. They are stored in static
      // fields shared by all instances of this class.
      gdprInCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
      gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

      // InMobiSdk.init runs on every load and before the interstitial is constructed, so the
      // consent object is set before the request.
      InMobiSdk.init(context, appId, InMobiRequestHelper.buildConsentObject(gdprInCountry, gdprAccepted));

      // Long.valueOf throws NumberFormatException if the placement id is not a decimal number. Two
      // separate InMobiVideoListener instances are created here. Both hold no state and forward to
      // the same outer listener field, so either one produces the same result.
      interstitial = new InMobiInterstitial(context, Long.valueOf(placementId), new InMobiVideoListener());
      interstitial.setInterstitialAdListener(new InMobiVideoListener());
      // Keywords come from the ad settings of this request.
      interstitial.setKeywords(new InMobiRequestHelper().getKeywords(settings));

      try {
        // A synchronous exception from load is logged and reported as NETWORK_NO_FILL, matching
        // how server failures are reported.
        interstitial.load();
      } catch (final Exception e) {
        Log.e(tag, "InMobi video load failed - " + e.toString());

        if (this.listener != null) {
          this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
      }
    } else {
      if (this.listener != null) {
        this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
      }
    }
  }

  /**
   * Shows the InMobi video.
   */
  @Override
  public final void show() {
    // Show proceeds only once InMobi reports the ad ready. Otherwise the call is only logged, and
    // the listener is not notified.
    if (interstitial.isReady()) {
      interstitial.show();
    } else {
      Log.e(tag, "Tried to show a InMobi video ad before it finished loading. Please try again.");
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
   * Called when the activity is destroyed.
   *
   * @param ctx the context that is passing the condition.
   */
  @Override
  public final void destroy(final Context ctx) {
  }

  /**
   * Called when the activity is paused.
   *
   * @param ctx the context that is passing the condition.
   */
  @Override
  public final void pause(final Context ctx) {
  }

  /**
   * Called when the activity is resumed.
   *
   * @param ctx the context that is passing the condition.
   */
  @Override
  public final void resume(final Context ctx) {
  }

  /**
   * Video listener for all step of the process, make sure to pass the proper data back to the
   * request object.
   */
  final class InMobiVideoListener implements InMobiInterstitial.InterstitialAdListener2 {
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
      Log.e(tag, "InMobi video ad failed to load." + interstitialAdRequestStatus.getMessage());

      if (listener != null) {
        listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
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
      Log.d(tag, "InMobi video ad received successfully.");
    }

    /**
     * Called when interstitial ad has been successfully loaded from server.
     *
     * @param interstitialAd Reference to the InMobiInterstitial for which ad has been loaded.
     */
    @Override
    public final void onAdLoadSucceeded(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi video ad loaded successfully.");

      if (listener != null) {
        listener.onVideoAdLoaded(tag);
      }
    }

    /**
     * Called when the ad has completed an action for reward; reported as video completion.
     *
     * @param interstitialAd Reference to the InMobiInterstitial of which action was successful.
     * @param rewards         Map containing key-value pairs of the rewards.
     */
    @Override
    public final void onAdRewardActionCompleted(final InMobiInterstitial interstitialAd, final Map<Object, Object> rewards) {
      // The reward action is the only source of onVideoAdComplete. A video dismissed before the
      // reward completes sends no completion.
      Log.d(tag, "InMobi video onAdRewardActionCompleted.");

      if (listener != null) {
        listener.onVideoAdComplete(tag);
      }
    }

    /**
     * Called when full screen video has failed to display over the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was presented.
     */
    @Override
    public final void onAdDisplayFailed(final InMobiInterstitial interstitialAd) {
      // Unlike the interstitial adapter, a display failure here is forwarded, as
      // onVideoAdFailedToPlay with NETWORK_NO_FILL.
      Log.e(tag, "InMobi video ad failed to display.");

      if (listener != null) {
        listener.onVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
      }
    }

    /**
     * Called when full screen video is about to be shown on the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was presented.
     */
    @Override
    public final void onAdWillDisplay(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi video onAdWillDisplay.");
    }

    /**
     * Called when full screen video is shown on the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was presented.
     */
    @Override
    public final void onAdDisplayed(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi video ad shown.");

      if (listener != null) {
        // The display callback is reported as the video opening.
        listener.onVideoAdOpened(tag);
      }
    }

    /**
     * Called when full screen video is dismissed from the screen.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was dismissed.
     */
    @Override
    public final void onAdDismissed(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi video ad dismissed.");

      if (listener != null) {
        // Dismissal is reported as the video closing, whether or not completion was reported
        // first.
        listener.onVideoAdClosed(tag);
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
      Log.d(tag, "InMobi interstitial ad clicked.");

      if (listener != null) {
        // Any interaction inside the video is reported as a click.
        listener.onVideoAdClicked(tag);
      }
    }

    /**
     * Called when the user leaves the application.
     *
     * @param interstitialAd Reference to the InMobiInterstitial that was dismissed.
     */
    @Override
    public final void onUserLeftApplication(final InMobiInterstitial interstitialAd) {
      Log.d(tag, "InMobi video ad left application.");

      if (listener != null) {
        listener.onVideoAdLeftApplication(tag);
      }
    }
  }
}
