package com.calrorel.sdk.provider.manager;

import android.content.Context;

import com.calrorel.sdk.model.adapter.layer.contract.IProviderManager;
import com.calrorel.sdk.model.dto.Auditable;

import java.lang.ref.WeakReference;

/**
 * Provider layer instance: takes any input as the layer contract does, and audited models.
 */
public abstract class AbstractProviderManager implements IProviderManager<Object, Object, Object> {

    public abstract Object entryProcessing(WeakReference<Context> context, Auditable inputModel);
}
