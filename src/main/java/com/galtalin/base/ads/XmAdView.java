package com.galtalin.base.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdFactory;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.BannerAdManager;
import com.galtalin.base.ads.internal.banner.AdViewCustomClick;
import com.galtalin.base.ads.internal.utils.AdLogger;

/**
 * This class represents a banner ad unit.
 * Its ad size can be set using {@link #setXmBannerType(XmBannerType)}.
 *
 * <br><br>
 * <b>pseudo codes implementation</b>
 * <pre>
 *      class MainActivity extends Activity implements XmBannerAdListener{
 *
 *              //you program class definition
 *
 *              ...
 *             &#064;Override
 *             onCreate(){
 *              ...
 *
 *              final XmAdView adView = new XmAdView(this);
 *              final XmAdSettings adSettings = new XmAdSettings();
 *
 *              adView.setAdListener(this);
 *              adView.setXmBannerType(XmBannerType.BANNER);
 *              adView.loadAd(adSettings);
 *              //adding the ad view into the activity layout
 *              RelativeLayout rl = new RelativeLayout(this);
 *              addContentView(rl ,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
 *              rl.setGravity(Gravity.BOTTOM);
 *              rl.addView(adView);
 *              ...
 *              }
 *              ...
 *      }
 * </pre>
 */

public class XmAdView extends XmBaseAdView {
	XmBannerType bannerType = XmBannerType.BANNER;
	private BannerAdManager bannerManager;
	private AdViewCustomClick customClickListener;

	public XmAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every public method guards bannerManager against null. This also makes calls after
		// destroy() do nothing.
		bannerManager = (BannerAdManager) AdFactory.create(context, this);
	}

	public XmAdView(Context context) {
		this(context, null);
	}

	public XmAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Returns the ad format of this ad.
	 *
	 * @return {@link AdFormat#BANNER}
	 */
	@Override
	public AdFormat getAdFormat() {
		return AdFormat.BANNER;
	}

	/**
	 * Sets the listener for state transitions of this ad view.
	 *
	 * @param adListener The listener to whom state transitions will be broadcast
	 *            from this view.
	 * @see XmBannerAdListener
	 */
	public void setAdListener(XmBannerAdListener adListener) {
		if (bannerManager != null) {
			bannerManager.adListener = adListener;
		}
	}


	/**
	 * Setting size of banner ad.
	 *
	 * @param xmBannerType - banner ad size
	 */
	public void setXmBannerType(XmBannerType xmBannerType) {
		// A null type is accepted. The width and height getters then return 0.
		this.bannerType = xmBannerType;
	}

	/**
	 * Returns the width of the banner type, or 0 if none is set
	 */
	public int getBannerWidth() {
		if (bannerType != null) {
			return bannerType.getWidth();
		}
		return 0;
	}

	/**
	 * Returns the height of the banner type, or 0 if none is set
	 */
	public int getBannerHeight() {
		if (bannerType != null) {
			return bannerType.getHeight();
		}
		return 0;
	}

	/**
	 * Load ad configuration
	 */
	public void loadAd(XmAdSettings adSettings) {
		if (bannerManager != null) {
			BannerAdManager manager = bannerManager;
			// Clears the loading and refreshing flags before every call, so each loadAd starts the
			// manager from a reset state.
			manager.loading = false;
			manager.refreshing = false;
			manager.loadAd(adSettings);
		}
	}


	public void setAdContentView(View adView, FrameLayout.LayoutParams adLayout, AdViewCustomClick customClick) {
		// A null adView leaves the previous click listener in place.
		if (adView != null) {
			addView(adView, adLayout);
			customClickListener = customClick;
		}
	}

	/**
	 * Order matters: pending requests are cancelled before the container and adapter are torn
	 * down. An adapter exception is logged, not thrown. bannerManager is dropped at the end, so
	 * the view cannot load again.
	 */
	public void destroy() {
		if (bannerManager != null) {
			BannerAdManager manager = bannerManager;
			manager.cancelRequests();
			if (manager.adRequest != null) {
				manager.adRequest.cancel();
				manager.adRequest = null;
			}
			if (manager.adContainer != null) {
				manager.adContainer.removeAllViews();
				manager.adContainer = null;
			}
			if (manager.adapter != null) {
				try {
					manager.adapter.invalidate();
				} catch (Exception e) {
					AdLogger.errorWithCause("Error invalidating adapter", e);
				}
				manager.adapter = null;
			}
			bannerManager = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// Fires once a touch, on its first event, not for the moves and lift that follow. The event
		// is not consumed, so children still receive it.
		if (customClickListener != null && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			customClickListener.onAdViewClicked();
		}
		return super.onInterceptTouchEvent(motionEvent);
	}

}
