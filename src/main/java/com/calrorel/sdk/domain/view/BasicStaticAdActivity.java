package com.calrorel.sdk.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrorel.sdk.domain.view.web.FullscreenImageActivity;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;

import java.lang.ref.WeakReference;

/**
 * Base of the static ad screen. The view manager that reports its events is handed over when the
 * screen is started.
 */
public abstract class BasicStaticAdActivity extends Activity {

    protected static WeakReference<AbstractViewManager> viewManager;

    protected static AbstractViewManager getViewManager() {
        return viewManager.get();
    }

    /**
     * Opens FullscreenImageActivity with the page under the "VTO" extra.
     */
    public static void startAdvertisement(WeakReference<Context> context, WebPageVto vto,
                                          WeakReference<AbstractViewManager> viewManager) {
        BasicStaticAdActivity.viewManager = viewManager;
        Context caller = context.get();
        Intent intent = new Intent(caller, FullscreenImageActivity.class);
        intent.putExtra("VTO", vto);
        // Started from a non-activity context, the screen needs a task of its own.
        if (!(caller instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        caller.startActivity(intent);
    }
}
