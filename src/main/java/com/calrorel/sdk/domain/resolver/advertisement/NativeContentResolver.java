/*
 * Accepts native responses without processing them: processAdContent returns null and tells the ad
 * manager of neither load nor failure.
 */
package com.calrorel.sdk.domain.resolver.advertisement;

import android.content.Context;

import com.calrorel.sdk.domain.resolver.AbstractContentResolver;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;

import java.lang.ref.WeakReference;

/**
 * Native advertisement content resolver.
 */
public final class NativeContentResolver extends AbstractContentResolver<Object, WeakReference<Context>, AdResponseDto> {

    public NativeContentResolver(DataTransitionListener transitionListener) {
        super(transitionListener);
    }

    @Override
    public final Object processAdContent(AdResponseDto adResponse) {
        // Null for every input, including a null response.
        return null;
    }
}
