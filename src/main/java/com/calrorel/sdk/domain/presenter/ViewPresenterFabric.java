/*
 * Chooses a presenter by a view object's content format: STATIC gets a WebViewPresenter, DYNAMIC
 * gets a VideoViewPresenter, and any other format gets null. The ad manager is fixed at
 * construction and passed to every presenter this creates.
 */
package com.calrorel.sdk.domain.presenter;

import android.content.Context;

import com.calrorel.sdk.domain.presenter.frame.VideoViewPresenter;
import com.calrorel.sdk.domain.presenter.frame.WebViewPresenter;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public final class ViewPresenterFabric {

    private AbstractAdManager adManager;

    private AbstractVto vto;

    public ViewPresenterFabric(AbstractAdManager adManager) {
        this.adManager = adManager;
    }

    public AbstractViewPresenter getPresenter(WeakReference<Context> context, AbstractVto vto) {
        this.vto = vto;
        // The casts assume STATIC objects are WebPageVto and DYNAMIC ones are VideoVto; a mismatch
        // throws ClassCastException. The vto field keeps the last object passed in.
        switch (vto.getContentFormat()) {
            case STATIC: {
                return new WebViewPresenter(context, adManager, (WebPageVto) this.vto);
            }
            case DYNAMIC: {
                return new VideoViewPresenter(context, adManager, (VideoVto) this.vto);
            }
            default: {
                return null;
            }
        }
    }
}
