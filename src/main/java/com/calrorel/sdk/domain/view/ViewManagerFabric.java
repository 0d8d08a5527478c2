/*
 * Chooses a concrete view manager for an ad from its content format, giving each one the weak
 * context and ad manager supplied at construction.
 */
package com.calrorel.sdk.domain.view;

import android.content.Context;

import com.calrorel.sdk.domain.view.vast.VastViewManager;
import com.calrorel.sdk.domain.view.web.WebViewManager;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public final class ViewManagerFabric {
    private WeakReference<Context> context;
    private AbstractAdManager adManager;

    public ViewManagerFabric(WeakReference<Context> context,
                             AbstractAdManager pAdManager) {
        this.context = context;
        adManager = pAdManager;
    }

    /**
     * STATIC ads are cast to WebPageVto and DYNAMIC ones to VideoVto, so a mismatched object
     * throws ClassCastException; any other format returns null, and a null format makes the switch
     * throw NullPointerException.
     */
    public final ViewManager getViewManager(AbstractVto bannerDto) {
        switch (bannerDto.getContentFormat()) {
            case STATIC:
                return new WebViewManager(context, (WebPageVto) bannerDto, adManager);
            case DYNAMIC:
                return new VastViewManager(context, (VideoVto) bannerDto, adManager);
        }
        return null;
    }
}
