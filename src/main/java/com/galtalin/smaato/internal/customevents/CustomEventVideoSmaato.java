/*
 * Adapts a Smaato Video to the CustomEventVideo contract. load checks two numeric ids in the
 * server extras, configures a Video with them and the converted ad settings, and relays its VAST
 * callbacks to the stored listener. show plays the video only once isVideoPlayable reports true,
 * so load must run first and its ready callback should be awaited. pause and resume throw
 * UnsupportedOperationException. destroy and onInvalidate drop the listener, so later callbacks
 * are ignored.
 */
package com.galtalin.smaato.internal.customevents;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.smaato.internal.utils.AdSettingsConverter;

import java.util.Map;

public final class CustomEventVideoSmaato extends CustomEventVideo
{
	/**
	 * Simple class name, passed to every listener call to identify this adapter.
	 */
	private final String tag = CustomEventVideoSmaato.class.getSimpleName();
	private CustomEventVideoListener listener;
	private Video video;
	private long publisherId;
	private long adspaceId;


	@Override
	@ProguardTarget
	public final void load( Context context, CustomEventVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings )
	{
		// Stored before validation so the no-fill reports in both failure branches can reach it.
		this.listener = listener;

		// Both ids must be present, not empty, and consist of digits before they are parsed as
		// longs. Otherwise no ad is requested and no fill is reported.
		boolean validExtras = serverExtras.containsKey( "video_adspace_id" ) &&
				!TextUtils.isEmpty( serverExtras.get( "video_adspace_id" ) ) &&
				TextUtils.isDigitsOnly( serverExtras.get( "video_adspace_id" ) ) &&
				serverExtras.containsKey( "aNAppId" ) &&
				!TextUtils.isEmpty( serverExtras.get( "aNAppId" ) ) &&
				TextUtils.isDigitsOnly( serverExtras.get( "aNAppId" ) );

		if( validExtras )
		{
			// isDigitsOnly has already excluded signs and other characters, so for example "1234"
			// parses straight to 1234.
			publisherId = Long.parseLong( serverExtras.get( "aNAppId" ) );
			adspaceId = Long.parseLong( serverExtras.get( "video_adspace_id" ) );

			// Runs before the Video is created and the request is made, so whatever it stores is
			// written first.
			SharedPrefUtil.saveSmaatoGdprValues( context );

			video = new Video( context );

			video.getAdSettings().setPublisherId( publisherId );
			video.getAdSettings().setAdspaceId( adspaceId );

			video.disableAutoClose( true );

			video.setVastAdListener( new VASTAdListener()
			{
				@Override
				public final void onReadyToShow()
				{
					Log.d( tag, "Smaato video ad loaded successfully." );
					// Reads the field rather than the load parameter of the same name, so clearing
					// it in destroy or onInvalidate silences callbacks that arrive later.
					if( CustomEventVideoSmaato.this.listener != null )
						CustomEventVideoSmaato.this.listener.onVideoAdLoaded( tag );
				}

				@Override
				public final void onFailedToLoadAd()
				{
					Log.e( tag, "Smaato video ad failed to load." );
					if( CustomEventVideoSmaato.this.listener != null )
						CustomEventVideoSmaato.this.listener.onVideoAdFailedToLoad( tag, XmErrorCode.NETWORK_NO_FILL );
				}

				@Override
				public final void onWillShow()
				{
					// A single show event is reported as two events, opened and then started
					// playing, in that order.
					Log.d( tag, "Smaato video ad opened successfully." );
					if( CustomEventVideoSmaato.this.listener != null )
					{
						CustomEventVideoSmaato.this.listener.onVideoAdOpened( tag );
						CustomEventVideoSmaato.this.listener.onVideoAdStartedPlaying( tag );
					}
				}

				@Override
				public final void onWillClose()
				{
					// Closing is reported as completion followed by closed; no other Video event
					// triggers completion here.
					Log.d( tag, "Smaato video ad closed successfully." );
					if( CustomEventVideoSmaato.this.listener != null )
					{
						CustomEventVideoSmaato.this.listener.onVideoAdComplete( tag );
						CustomEventVideoSmaato.this.listener.onVideoAdClosed( tag );
					}
				}

				@Override
				public final void onWillOpenLandingPage()
				{
					Log.d( tag, "Smaato video ad left application successfully." );
					if( CustomEventVideoSmaato.this.listener != null )
						CustomEventVideoSmaato.this.listener.onVideoAdClicked( tag );
				}
			} );

			new AdSettingsConverter();
			video.setUserSettings( AdSettingsConverter.convert( adSettings ) );

			// A NoClassDefFoundError from the load call, raised when a class it needs cannot be
			// found at runtime, becomes a no-fill report instead of propagating.
			try
			{
				video.asyncLoadNewBanner();
			}
			catch( NoClassDefFoundError e )
			{
				if( this.listener != null )
				{
					this.listener.onVideoAdFailedToLoad( tag, XmErrorCode.NETWORK_NO_FILL );
				}
			}
		}
		else
		{
			if( this.listener != null )
				this.listener.onVideoAdFailedToLoad( tag, XmErrorCode.NETWORK_NO_FILL );
		}
	}


	@Override
	public final void show()
	{
		// Before loading finishes this only logs, and the listener receives nothing.
		if( video.isVideoPlayable() )
		{
			video.show();
		}
		else
		{
			Log.e( tag, "Tried to show a Smaato video ad before it finished loading. Please try again." );
		}
	}


	@Override
	public final void pause( Context context )
	{
		throw new UnsupportedOperationException( "Smaato video ad does not provide pause method." );
	}


	@Override
	public final void resume( Context context )
	{
		throw new UnsupportedOperationException( "Smaato video ad does not provide resume method." );
	}


	@Override
	public final void destroy( Context context )
	{
		// Only drops references; unlike onInvalidate it does not call video.destroy.
		video = null;
		listener = null;
	}


	@Override
	public final void onInvalidate()
	{
		if( video != null )
			video.destroy();

		listener = null;
	}
}
