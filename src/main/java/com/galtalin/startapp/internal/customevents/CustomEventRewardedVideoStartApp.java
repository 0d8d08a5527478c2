/*
 * Loads and shows a StartApp rewarded video under the rewarded-video contract. load initialises
 * the SDK with the aNAppId server extra, records consent from the stored GDPR flag, attaches a
 * VideoListener for completion, and requests a REWARDED_VIDEO ad whose preferences come from the
 * ad settings. show displays the ad only when it is non-null and ready. It maps display, click,
 * hide and not-displayed to opened, clicked, closed and failed-to-play. pause and resume only log,
 * destroy drops the ad, and onInvalidate also detaches the video listener and clears the listener.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.startapp.internal.utils.StartAppAdPreferencesFactory;

import java.util.Map;

public final class CustomEventRewardedVideoStartApp extends CustomEventRewardedVideo
{
	/**
	 * Simple class name passed as the adapter id in every listener call.
	 */
	private final String tag = CustomEventRewardedVideoStartApp.class.getSimpleName();
	private CustomEventRewardedVideoListener listener;
	private StartAppAd ad;
	private Context context;
	private String appId;

	/**
	 * Static, so all instances share them and each load overwrites them.
	 */
	private static boolean gdprCountryStatus = false;
	private static boolean gdprAcceptedStatus = false;


	@Override
	@ProguardTarget
	public final void load( Context context, CustomEventRewardedVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings )
	{
		this.context = context;
		this.listener = listener;

		// Only the key's presence is checked, so an empty value still reaches init, whereas the
		// interstitial adapter also rejects empty ids.
		if( serverExtras.containsKey( "aNAppId" ) )
		{
			appId = serverExtras.get( "aNAppId" );

			gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus( this.context );
			gdprAcceptedStatus = SharedPrefUtil.getWasGDPRAcceptedStatus( this.context );

			// The cast requires an Activity context, otherwise ClassCastException is thrown.
			StartAppSDK.init( (Activity) context, appId, false );

			StartAppSDK.setUserConsent( context, "EULA", System.currentTimeMillis(), gdprAcceptedStatus );

			StartAppAd.disableSplash();

			ad = new StartAppAd( context );

			// Completion arrives through this VideoListener, separately from the display listener
			// set in show, and is reported with null as the second argument.
			ad.setVideoListener( new VideoListener()
			{
				@Override
				public final void onVideoCompleted()
				{
					Log.d( tag, "StartApp rewarded video ad completed successfully." );
					// Reads the field rather than the load parameter of the same name, so clearing
					// it in onInvalidate silences this callback.
					if( CustomEventRewardedVideoStartApp.this.listener != null )
						CustomEventRewardedVideoStartApp.this.listener.onRwdVideoAdComplete( tag, null );
				}
			} );

			AdEventListener adEventListener = new AdEventListener()
			{
				@Override
				public final void onReceiveAd( Ad ad )
				{
					Log.d( tag, "onReceiveAd()" );
					if( CustomEventRewardedVideoStartApp.this.listener != null )
						CustomEventRewardedVideoStartApp.this.listener.onRwdVideoAdLoaded( tag );
				}

				@Override
				public final void onFailedToReceiveAd( Ad ad )
				{
					Log.e( tag, "onFailedToReceiveAd()" );
					// Nulling the ad on failure sends a later show into its not-ready branch
					// instead of calling isReady.
					CustomEventRewardedVideoStartApp.this.ad = null;
					if( CustomEventRewardedVideoStartApp.this.listener != null )
						CustomEventRewardedVideoStartApp.this.listener.onRwdVideoAdFailedToLoad( tag, XmErrorCode.NETWORK_NO_FILL );
				}
			};

			new StartAppAdPreferencesFactory();
			// The load result arrives through adEventListener, which reports loaded or no fill.
			ad.loadAd( StartAppAd.AdMode.REWARDED_VIDEO, StartAppAdPreferencesFactory.create( adSettings, Ad.AdType.REWARDED_VIDEO ), adEventListener );
		}
		else
		{
			if( this.listener != null )
				this.listener.onRwdVideoAdFailedToLoad( tag, XmErrorCode.NETWORK_NO_FILL );
		}
	}


	@Override
	public final void show()
	{
		// When no ad was loaded or it is not ready, this only logs and the listener receives nothing.
		if( ad != null && ad.isReady() )
		{
			ad.showAd( new AdDisplayListener()
			{
				@Override
				public final void adHidden( Ad ad )
				{
					Log.d( tag, "StartApp rewarded video ad hidden." );
					if( listener != null )
						listener.onRwdVideoAdClosed( tag );
				}

				@Override
				public final void adDisplayed( Ad ad )
				{
					Log.d( tag, "StartApp rewarded video ad displayed." );
					if( listener != null )
						listener.onRwdVideoAdOpened( tag );
				}

				@Override
				public final void adClicked( Ad ad )
				{
					Log.d( tag, "StartApp rewarded video ad clicked." );
					if( listener != null )
						listener.onRwdVideoAdClicked( tag );
				}

				@Override
				public final void adNotDisplayed( Ad ad )
				{
					Log.d( tag, "StartApp rewarded video ad failed to display." );
					// A failed display is reported as failed-to-play with NETWORK_NO_FILL.
					if( listener != null )
						listener.onRwdVideoAdFailedToPlay( tag, XmErrorCode.NETWORK_NO_FILL );
				}
			} );
		}
		else
		{
			Log.d( tag, "Tried to show a StartApp rewarded video ad before it finished loading. Please try again." );
		}
	}


	@Override
	public final void pause( Context context )
	{
		// Only logs; unlike the Smaato video adapter it does not throw.
		Log.e( tag, "StartApp rewarded video ad does not provide pause method." );
	}


	@Override
	public final void resume( Context context )
	{
		Log.e( tag, "StartApp rewarded video ad does not provide resume method." );
	}


	@Override
	public final void destroy( Context context )
	{
		// Leaves the listener and video listener in place; only onInvalidate clears those.
		if( ad != null )
			ad = null;
	}


	@Override
	public final void onInvalidate()
	{
		if( ad != null )
		{
			// Detached first so that a late completion cannot reach this adapter.
			ad.setVideoListener( null );
			ad = null;
		}

		listener = null;
	}
}
