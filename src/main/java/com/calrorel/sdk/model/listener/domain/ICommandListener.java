package com.calrorel.sdk.model.listener.domain;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Command from the client layer to show a loaded ad
 */
public interface ICommandListener {

    void presentAdvertisement(WeakReference<Context> currentContextWR);
}
