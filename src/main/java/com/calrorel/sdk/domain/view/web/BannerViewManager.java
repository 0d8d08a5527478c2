/*
 * Builds and shows a banner ad entirely inside the constructor, which takes the ad data, a
 * listener and an ad manager holding the host view. The constructor registers itself with the
 * listener, loads the HTML content into a new WebView, fires the impression tracking URL and
 * reports the start. It then replaces the host view's children with that WebView. A touch listener
 * on the WebView treats each finger-up as a click: it notifies the listener, fires the click
 * tracking URL and opens the target URL through an ACTION_VIEW intent.
 */
package com.calrorel.sdk.domain.view.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calrorel.sdk.client.api.banner.AdView;
import com.calrorel.sdk.domain.tracking.TrackingManager;
import com.calrorel.sdk.domain.view.AbstractViewManager;
import com.calrorel.sdk.domain.view.ViewManager;
import com.calrorel.sdk.domain.view.constant.Constants;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;
import com.calrorel.sdk.model.manager.advertisement.banner.BannerAdManager;
import com.calrorel.sdk.model.util.view.Dips;

import java.lang.ref.WeakReference;

public final class BannerViewManager implements ViewManager {
    /**
     * TAG для отладки
     */
    private static final String TAG = BannerViewManager.class.getCanonicalName();

    /**
     * Контекст (Activity)
     */
    private WeakReference<Context> context;

    /**
     * Слушатель событий
     */
    @SuppressWarnings("WeakerAccess")
    protected WeakReference<AbstractViewManager> viewManager;

    /**
     * Менеджер рекламы, содержащий View для отображения баннера
     */
    private AbstractAdManager adManager;
    /**
     * Ad data; the HTML content, both tracking URLs and the click target are all read from it.
     */
    private WebPageVto webVto;
    /**
     * Created in the constructor and added as the only child of the host AdView.
     */
    private WebView webView;

    @SuppressWarnings("SameReturnValue")
    private AbstractViewManager getViewManager() {
        // Returns the listener held by the weak reference, or null once it has been
        // garbage-collected.
        return viewManager.get();
    }

    /**
     * Конструктор
     *
     * @param context Интерфейс контекста приложения
     * @param vto VTO компонента, содержащего данные о рекламе
     */
    public BannerViewManager(WeakReference<Context> context, AbstractVto vto, WeakReference<AbstractViewManager> viewManager, AbstractAdManager adManager) {
        this.viewManager = viewManager;
        // The cast requires the VTO to be a WebPageVto; any other subtype throws
        // ClassCastException here.
        this.webVto = (WebPageVto) vto;
        this.context = context;
        this.adManager = adManager;

        // Registers this banner with the listener before anything loads, so the listener already
        // knows its presenter when onStarted fires below.
        getViewManager().presentAdvertisement(BannerViewManager.this);

        webView = new WebView(this.context.get());
        webView.getSettings().setJavaScriptEnabled(true);
        // A transparent WebView lets the container show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // With no base or history URL, the HTML string itself is the page, read as UTF-8.
        webView.loadDataWithBaseURL(null, webVto.content, "text/html", "utf-8", null);

        // The impression is tracked as soon as loading is requested, not after the page has
        // rendered.
        TrackingManager.simpleTrack(this.context, webVto.impressionTrackingUrl);

        getViewManager().onStarted();

        // The cast requires a BannerAdManager; its AdView is the container the banner fills.
        AdView view = ((BannerAdManager) this.adManager).view;
        // Clears any earlier banner so the new WebView is the only child.
        view.removeAllViews();

        FrameLayout.LayoutParams lp;

        int bannerWidth = view.getBannerWidth();
        int bannerHeight = view.getBannerHeight();

        // A fixed size is used only when both dimensions are positive; for example, a width of 320
        // with a height of 0 falls through to the else branch.
        if (bannerWidth > 0 && bannerHeight > 0) {
            int w = Dips.asIntPixels(bannerWidth, this.context.get());
            int h = Dips.asIntPixels(bannerHeight, this.context.get());
            lp = new FrameLayout.LayoutParams(w, h);
        } else {
            // Shared wrap-and-center params, used whenever either dimension is zero or negative.
            lp = Constants.WRAP_AND_CENTER_LAYOUT_PARAMS;
        }

        view.addView(webView, lp);
        view.setClickable(true);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP counts, so one tap yields one click even though down and move
                // events also arrive here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getViewManager().onClicked();

                    TrackingManager.simpleTrack(BannerViewManager.this.context, webVto.clickTrackingUrl);

                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webVto.targetUrl));
                    BannerViewManager.this.context.get().startActivity(myIntent);
                }
                // Returning false leaves the event unconsumed, so the WebView still runs its own
                // touch handling.
                return false;
            }
        });
    }
}
