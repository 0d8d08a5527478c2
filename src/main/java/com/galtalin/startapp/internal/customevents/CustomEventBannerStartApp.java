/*
 * Shows a StartApp Banner sized from the local extras and reports its load, failure and click
 * events to the banner listener. loadBanner initialises the StartApp SDK with the app id from the
 * params and records user consent from the stored GDPR-accepted flag. It then builds the banner,
 * attaches the listener and calls showBanner. onInvalidate detaches the listener from the banner,
 * hides it and drops both references.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

public class CustomEventBannerStartApp extends CustomEventBanner
{
	private final String tag = CustomEventBannerStartApp.class.getSimpleName();

	private Context context;
	private CustomEventBannerListener listener;
	private Map<String, Object> extras;
	private Map<String, String> params;
	private Banner banner;
	private String appId;
	private int adWidth;
	private int adHeight;

	/**
	 * Only the presence of this key in params is checked, not whether its value is empty.
	 */
	private final String appIdKey = "aNAppId";

	/**
	 * Static, so the values read by the latest load are shared by all instances of this class.
	 */
	private static boolean gdprCountryStatus = false;
	private static boolean gdprAcceptedStatus = false;


	@Override
	@ProguardTarget
	public void loadBanner( Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> extras, Map<String, String> params, XmAdSettings adParams )
	{
		this.context = context;
		listener = customEventBannerListener;
		this.extras = extras;
		this.params = params;

		if( this.params.containsKey( appIdKey ) )
		{
			appId = params.get( appIdKey );

			// The extras must hold ad_width and ad_height whose string forms are integers, for
			// example "320" and "50"; they become the width and height of the layout params below.
			adWidth = Integer.parseInt( extras.get( "ad_width" ).toString() );
			adHeight = Integer.parseInt( extras.get( "ad_height" ).toString() );

			gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus( this.context );
			gdprAcceptedStatus = SharedPrefUtil.getWasGDPRAcceptedStatus( this.context );

			// The cast requires the context to be an Activity; any other Context throws
			// ClassCastException.
			StartAppSDK.init( (Activity) context, appId, false );

			// Consent is recorded with the current time as its timestamp and the GDPR-accepted
			// flag as its value.
			StartAppSDK.setUserConsent( context, "EULA", System.currentTimeMillis(), gdprAcceptedStatus );

			StartAppAd.disableSplash();

			banner = new Banner( context );

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( adWidth, adHeight );

			banner.setLayoutParams( lp );
			banner.setBannerListener( new BannerListener()
			{
				@Override
				public final void onReceiveAd( View view )
				{
					XMCELog.d( tag, "StartApp banner ad loaded successfully." );

					if( listener != null )
						listener.onBannerLoaded( tag, view );
				}

				@Override
				public final void onFailedToReceiveAd( View view )
				{
					XMCELog.e( tag, "StartApp banner ad failed to load." );

					// Cleared so that onInvalidate has nothing to hide after a failed load.
					banner = null;

					if( listener != null )
						listener.onBannerFailedToLoad( tag, XmErrorCode.NETWORK_NO_FILL );
				}

				@Override
				public final void onClick( View view )
				{
					XMCELog.d( tag, "StartApp banner ad clicked." );

					if( listener != null )
						listener.onBannerClicked( tag );
				}
			} );

			// Called only after the listener is attached, so onReceiveAd or onFailedToReceiveAd
			// reaches it.
			banner.showBanner();
		}
		else
		{
			XMCELog.e( tag, "StartApp Ad Failed. Invalid Extra" );

			if( listener != null )
				listener.onBannerFailedToLoad( tag, XmErrorCode.NETWORK_NO_FILL );
		}
	}


	@Override
	public void onInvalidate()
	{
		XMCELog.d( tag, "onInvalidate" );

		if( banner != null )
		{
			// The listener is cleared before hiding, so no further callbacks reach this adapter.
			banner.setBannerListener( null );
			banner.hideBanner();
			banner = null;
		}

		listener = null;
	}
}
