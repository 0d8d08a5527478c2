/*
 * Full-screen static ad page that takes all its layout and click handling from the base class and
 * only forwards its constructor arguments.
 */
package com.calrorel.sdk.domain.view;

import android.app.Activity;

import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;

public final class VideoEndFullscreenStaticView extends BaseFullscreenStaticView {

    public VideoEndFullscreenStaticView(Activity callerAct, WebPageVto adVto, AbstractViewManager viewManager) {
        super(callerAct, adVto, viewManager);
    }
}
