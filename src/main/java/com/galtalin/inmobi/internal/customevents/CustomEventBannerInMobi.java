package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.base.ads.internal.utils.XMUtil;
import com.galtalin.inmobi.internal.util.InMobiRequestHelper;

import java.util.Map;


/**
 * <p>
 * Custom Event Banner handles banner request from InMobi.
 * </p>
 */
public final class CustomEventBannerInMobi extends CustomEventBanner {
  private final String tag = CustomEventBannerInMobi.class.getSimpleName();
  private Context context;
  private String appId;
  private String placementId;
  private int width;
  private int height;
  private CustomEventBannerListener listener;
  private InMobiBanner banner;
  private Map<String, Object> extras;
  private Map<String, String> params;
  private static boolean gdprInCountry;
  private static boolean gdprAccepted;

  /**
   * Handles the banner ad request to InMobi.
   *
   * @param context  the context that is passing the condition.
   * @param listener to listen in on every step of the request and passed back to the user of the SDK.
   * @param extras   the extras that is being passed by the user.
   * @param params   the params that is passed by the SDK.
   * @param settings the ad settings of the request.
   */
  @Override
  @ProguardTarget
  public final void loadBanner(final Context context, final CustomEventBannerListener listener, final Map<String, Object> extras, final Map<String, String>
      params, final XmAdSettings settings) {

    this.context = context;
    this.listener = listener;
    this.extras = extras;
    this.params = params;

    // The banner is built only when both the placement id and the app id are present. Otherwise
    // the listener gets NETWORK_NO_FILL and no InMobi object is created.
    if ((this.params.containsKey("banner_placement_id") && this.params.containsKey("aNAppId"))) {

      placementId = params.get("banner_placement_id");
      appId = params.get("aNAppId");
      // Width and height may be any object whose string form is an integer. For example, "320" and
      // "50" give a 320x50 banner. A missing key or a non-numeric value throws here, outside the
      // try blocks below.
      width = Integer.parseInt(extras.get("ad_width").toString());
      height = Integer.parseInt(extras.get("ad_height").toString());

      // Consent flags are re-read from shared preferences on every load. They are stored in static
      // fields shared by all instances of this class.
      gdprInCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
      gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

      // InMobiSdk.init runs on every load, before the banner is constructed. This way the consent
      // object is handed to the SDK before this request.
      InMobiSdk.init(context, appId, InMobiRequestHelper.buildConsentObject(gdprInCountry, gdprAccepted));

      // Long.valueOf throws NumberFormatException if the placement id is not a decimal number.
      // Nothing here catches it.
      banner = new InMobiBanner(this.context, Long.valueOf(placementId));
      banner.setBannerSize(width, height);
      InMobiSdk.setLocation(InMobiRequestHelper.getLocation(settings));

      try {
        // Age targeting is applied only when the targeting params carry an "age" value. Any
        // exception while reading it is logged, and the load continues without targeting.
        int age = settings.getTargetingParams().optInt("age", XMUtil.NO_AGE_SET);

        if (age != XMUtil.NO_AGE_SET) {
          InMobiSdk.setAge(age);
        }

      } catch (final Exception e) {
        Log.e(tag, "loadBanner: InMobi targeting issues");
        Log.e(tag, e.getMessage());
        e.printStackTrace();
      }

      // The listener is attached before load, so load results reach it. Auto refresh is off, so
      // the banner makes no further requests of its own after this one.
      banner.setListener(new InMobiBannerListener());
      banner.setEnableAutoRefresh(false);

      // An exception thrown synchronously by load is reported the same way as a server failure, as
      // NETWORK_NO_FILL.
      try {
        banner.load();
      } catch (final Exception e) {
        if (this.listener != null) {
          this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
      }

    } else {
      if (this.listener != null) {
        this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
      }
    }
  }

  /**
   * Called when the ad needs to be invalidated.
   */
  @Override
  public final void onInvalidate() {
    XMCELog.d(tag, "onInvalidate");

    // Invalidate can arrive before loading ever created a banner. Once the listener is cleared,
    // later SDK callbacks are dropped by the null checks below.
    if (banner != null) {
      banner.invalidate();
    }
    listener = null;
  }


  /**
   * Banner listener for all step of the process, make sure to pass the proper data back to the
   * request object.
   */
  final class InMobiBannerListener implements InMobiBanner.BannerAdListener {
    /**
     * Called when banner ad has been successfully rendered.
     *
     * @param bannerView Reference to the InMobiBanner that was rendered.
     */
    @Override
    public final void onAdLoadSucceeded(final InMobiBanner bannerView) {
      XMCELog.d(tag, "InMobi banner ad loaded successfully.");

      if (listener != null) {
        listener.onBannerLoaded(tag, bannerView);
      }
    }

    /**
     * Called when banner ad from server has failed to load.
     *
     * @param bannerView Reference to the InMobiBanner that failed to load.
     * @param error      Error reason for failed ad load from server.
     */
    @Override
    public final void onAdLoadFailed(final InMobiBanner bannerView, final InMobiAdRequestStatus error) {
      // Every load failure is mapped to NETWORK_NO_FILL, whatever the status. The actual reason
      // appears only in the log.
      XMCELog.e(tag, "InMobi banner ad failed to load." + error.getMessage());

      if (listener != null) {
        listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
      }
    }

    /**
     * Called when ad is shown on the screen.
     *
     * @param bannerView Reference to the InMobiBanner that was presented.
     */
    @Override
    public final void onAdDisplayed(final InMobiBanner bannerView) {
      XMCELog.d(tag, "InMobi banner ad displayed successfully.");
    }

    /**
     * Called when ad is dismissed from the screen.
     *
     * @param bannerView Reference to the InMobiBanner that was dismissed.
     */
    @Override
    public final void onAdDismissed(final InMobiBanner bannerView) {
      XMCELog.d(tag, "InMobi banner ad dismissed.");

      // A dismiss from InMobi is reported to the mediation listener as a collapse.
      if (listener != null) {
        listener.onBannerCollapsed(tag);
      }
    }

    /**
     * Called when an interaction happens within the ad.
     *
     * @param bannerView Reference to the InMobiBanner that was interacted with.
     * @param params     Map consisting of key-value pairs depending on custom implementation on the
     *                   server.
     */
    @Override
    public final void onAdInteraction(final InMobiBanner bannerView, final Map<Object, Object> params) {
      XMCELog.d(tag, "InMobi banner ad interaction.");

      // Any interaction inside the ad is counted as a click.
      if (listener != null) {
        listener.onBannerClicked(tag);
      }
    }

    /**
     * Called when the user leaves the application.
     *
     * @param bannerView Reference to the InMobiBanner that was interacted with.
     */
    @Override
    public final void onUserLeftApplication(final InMobiBanner bannerView) {
      XMCELog.d(tag, "InMobi banner ad - user left application.");

      if (listener != null) {
        listener.onLeaveApplication(tag);
      }
    }

    /**
     * Called when ad has completed an action for reward.
     *
     * @param bannerView Reference to the InMobiBanner for which action was successful.
     * @param params     Map consisting of key-value pairs depending on custom implementation on the
     *                   server.
     */
    @Override
    public final void onAdRewardActionCompleted(final InMobiBanner bannerView, final Map<Object, Object> params) {
      XMCELog.d(tag, "InMobi banner ad onAdRewardActionCompleted.");
    }
  }
}
