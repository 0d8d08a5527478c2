/*
 * Builds a full-screen ad screen in the caller's activity: a black frame holds a web view that
 * renders the ad's HTML, with a button overlaid near the bottom. The constructor stores the
 * manager and then calls setup, which replaces the activity's whole content view. A button click
 * notifies the manager, requests the click-tracking URL and opens the target URL through an
 * ACTION_VIEW intent.
 */
package com.calrorel.sdk.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calrorel.sdk.domain.tracking.TrackingManager;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;
import com.calrorel.sdk.model.util.view.Dips;

import java.lang.ref.WeakReference;

public abstract class BaseFullscreenStaticView {
    public WeakReference<Context> context;
    public AbstractViewManager viewManager;

    public WebPageVto webPageVto;

    public FrameLayout mainContainer;

    /**
     * The manager is stored before setup runs; the button listener built in setup reads this field
     * each time it is clicked.
     */
    public BaseFullscreenStaticView(Activity callerAct, WebPageVto adVto, AbstractViewManager viewManager) {
        this.viewManager = viewManager;
        setup(callerAct, adVto);
    }

    public void setup(Activity callerAct, WebPageVto adVto) {
        // The activity is held weakly so this object does not keep it alive; the click handler's
        // tracking call and startActivity both go through this reference.
        context = new WeakReference<Context>(callerAct);
        webPageVto = adVto;

        mainContainer = new FrameLayout(callerAct);
        FrameLayout.LayoutParams mainContainerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        mainContainer.setLayoutParams(mainContainerLayoutParams);
        mainContainer.setBackgroundResource(android.R.color.black);

        WebView bannerWebView = new WebView(callerAct);
        // JavaScript is enabled so scripts in the ad markup run, and the transparent background
        // lets the container's black show through.
        bannerWebView.getSettings().setJavaScriptEnabled(true);
        bannerWebView.setBackgroundColor(Color.TRANSPARENT);
        // content is inline HTML markup, not a URL to fetch, so '#' and '%' in it stay as they are.
        bannerWebView.loadDataWithBaseURL(null, adVto.content, "text/html", "utf-8", null);

        mainContainer.addView(bannerWebView);

        Button actionBtn = new Button(callerAct);
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes are given in dips and converted through Dips for this activity: 13 for padding, 34
        // for the side margins and 89 for the bottom margin.
        int paddingPixels = Dips.dipsToIntPixels(13, callerAct);
        actionBtn.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
        actionBtn.setTextSize(21);
        actionBtn.setText("GO TO LANDING PAGE");
        actionBtn.setTextColor(ContextCompat.getColor(callerAct, android.R.color.white));
        actionBtn.setBackgroundColor(ContextCompat.getColor(callerAct, android.R.color.holo_blue_dark));
        buttonLayoutParams.setMargins(Dips.dipsToIntPixels(34, callerAct), 0,
                Dips.dipsToIntPixels(34, callerAct),
                Dips.dipsToIntPixels(89, callerAct));
        // Bottom gravity with an 89-dip bottom margin places the full-width button above the lower
        // edge, inset 34 dips on each side; as the later child, it draws over the web view.
        buttonLayoutParams.gravity = Gravity.BOTTOM;
        actionBtn.setLayoutParams(buttonLayoutParams);

        mainContainer.addView(actionBtn);

        // This replaces whatever the activity showed before, so the frame becomes its whole
        // layout.
        callerAct.setContentView(mainContainer);

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On each click the manager is told first, then the tracking URL is requested,
                // then the browser intent starts from the held activity.
                viewManager.onClicked();
                TrackingManager.simpleTrack(context, webPageVto.clickTrackingUrl);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(webPageVto.targetUrl));
                context.get().startActivity(browserIntent);
            }
        });
    }

}
