/*
 * Common base for ad-format managers: it implements the client AdListener callbacks and adds two
 * hooks, one to attach a command listener and one to process an advertisement delivered through a
 * listener of type S.
 */
package com.calrorel.sdk.model.manager.advertisement;

import android.content.Context;
import android.view.View;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.listener.IPListener;
import com.calrorel.sdk.model.listener.client.AdListener;
import com.calrorel.sdk.model.listener.domain.ICommandListener;

import java.lang.ref.WeakReference;

/**
 * Abstract ad manager is common abstract layer for all ad formats managers
 */
public abstract class AbstractAdManager<T extends WeakReference<Context>, N, S extends IPListener, U extends BaseModel, V extends View>
        implements AdListener {

    public abstract void setCommandListener(ICommandListener listener);

    public abstract void processAdvertisement(S listener);

}
