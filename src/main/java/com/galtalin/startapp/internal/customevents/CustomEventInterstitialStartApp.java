/*
 * Loads and shows a StartApp full-page interstitial for the interstitial contract.
 * loadInterstitial initialises the SDK with the aNAppId server extra and records consent from the
 * stored GDPR flag. It disables the splash and automatic interstitials, then requests a FULLPAGE
 * ad whose preferences come from the ad settings, and the AdEventListener reports loaded or no
 * fill. showInterstitial displays the ad only when isReady is true and maps display events to
 * shown, clicked and dismissed. onInvalidate drops the ad and the listener, so callbacks arriving
 * afterwards are ignored.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.startapp.internal.utils.StartAppAdPreferencesFactory;

import java.util.Map;

public class CustomEventInterstitialStartApp extends CustomEventInterstitial
{
	private static final String TAG = "CustomEventInterstitialStartApp";
	/**
	 * Prepended to log messages, giving for example "CustomEventInterstitialStartApp ::
	 * loadInterstitial()".
	 */
	private static final String logPrefix = TAG + " :: ";

	private Context context;
	private StartAppAd ad;
	private CustomEventInterstitialListener listener;

	private String appId;

	/**
	 * Static, so the values read by the latest load are shared across instances.
	 */
	private static boolean gdprCountryStatus = false;
	private static boolean gdprAcceptedStatus = false;


	@ProguardTarget
	@Override
	public void loadInterstitial( Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adParams )
	{
		Log.d( TAG, logPrefix + "loadInterstitial()" );

		this.context = context;
		listener = customEventInterstitialListener;

		// A missing or empty aNAppId in serverExtras reports no fill without initialising the SDK.
		if( serverExtras.get( "aNAppId" ) != null && !serverExtras.get( "aNAppId" ).isEmpty() )
		{
			appId = serverExtras.get( "aNAppId" );

			gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus( this.context );
			gdprAcceptedStatus = SharedPrefUtil.getWasGDPRAcceptedStatus( this.context );

			// The context must be an Activity or the cast throws ClassCastException.
			StartAppSDK.init( (Activity) context, appId, false );

			StartAppSDK.setUserConsent( context, "EULA", System.currentTimeMillis(), gdprAcceptedStatus );

			StartAppAd.disableSplash();

			ad = new StartAppAd( context );

			// Turns off StartApp's automatic interstitials so that only the ad requested below is
			// shown.
			StartAppAd.disableAutoInterstitial();

			AdEventListener adEventListener = new AdEventListener()
			{
				@Override
				public void onReceiveAd( Ad ad )
				{
					Log.d( TAG, logPrefix + "onReceiveAd()" );

					if( listener != null )
						listener.onInterstitialLoaded( TAG );
				}

				@Override
				public void onFailedToReceiveAd( Ad ad )
				{
					Log.e( TAG, logPrefix + "onFailedToReceiveAd()" );

					// Drops the failed ad; onInvalidate then only logs that it is null.
					CustomEventInterstitialStartApp.this.ad = null;

					if( listener != null )
						listener.onInterstitialFailedToLoad( TAG, XmErrorCode.NETWORK_NO_FILL );
				}
			};

			new StartAppAdPreferencesFactory();
			// FULLPAGE mode with INTERSTITIAL-type preferences built from adParams; the result
			// arrives later through adEventListener, not as a return value.
			ad.loadAd( StartAppAd.AdMode.FULLPAGE, StartAppAdPreferencesFactory.create( adParams, Ad.AdType.INTERSTITIAL ), adEventListener );
		}
		else
		{
			Log.e( TAG, logPrefix + "loadInterstitial() - invalid extra" );

			if( listener != null )
				listener.onInterstitialFailedToLoad( TAG, XmErrorCode.NETWORK_NO_FILL );
		}
	}


	@Override
	public void showInterstitial()
	{
		Log.d( TAG, logPrefix + "showInterstitial()" );

		// Showing is attempted only after the ad reports ready; otherwise this only logs and the
		// listener hears nothing.
		if( ad.isReady() )
		{
			ad.showAd( new AdDisplayListener()
			{
				@Override
				public void adHidden( Ad ad )
				{
					Log.d( TAG, "StartApp interstitial ad hidden." );

					if( listener != null )
						listener.onInterstitialDismissed( TAG );
				}

				@Override
				public void adDisplayed( Ad ad )
				{
					Log.d( TAG, "StartApp interstitial ad displayed." );

					if( listener != null )
						listener.onInterstitialShown( TAG );
				}

				@Override
				public void adClicked( Ad ad )
				{
					Log.d( TAG, "StartApp interstitial ad clicked." );

					if( listener != null )
						listener.onInterstitialClicked( TAG );
				}

				@Override
				public void adNotDisplayed( Ad ad )
				{
					// A failed display is only logged and the listener receives no event, unlike
					// the rewarded video adapter, which reports failed-to-play.
					Log.d( TAG, "StartApp interstitial ad failed to display." );
				}
			} );
		}
		else
		{
			Log.e( TAG, logPrefix + "StartApp mInterstitial is null" );
		}
	}


	@Override
	public void onInvalidate()
	{
		Log.d( TAG, logPrefix + "onInvalidate" );

		// Only drops the reference; no StartApp method is called to release the ad.
		if( ad != null )
		{
			ad = null;
		}
		else
		{
			Log.d( TAG, logPrefix + "StartApp mInterstitial is null" );
		}

		listener = null;
	}
}
