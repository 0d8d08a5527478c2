/*
 * Chooses a content resolver by the ad format of the response held on the transition listener and
 * hands that response to it. entryProcessing ignores both of its arguments. The listener passed to
 * the constructor must be an AdTransactionListener whose responseDto was set before this call.
 */
package com.calrorel.sdk.domain.manager.impl;

import android.content.Context;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.manager.AbstractDomainManager;
import com.calrorel.sdk.domain.resolver.AbstractContentResolver;
import com.calrorel.sdk.domain.resolver.advertisement.BannerContentResolver;
import com.calrorel.sdk.domain.resolver.advertisement.FullscreenContentResolver;
import com.calrorel.sdk.domain.resolver.advertisement.NativeContentResolver;
import com.calrorel.sdk.domain.resolver.advertisement.RewardedContentResolver;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.listener.domain.impl.AdTransactionListener;

import java.lang.ref.WeakReference;

public final class DomainManager extends AbstractDomainManager<Object, Object, AdResponseDto> {

    public DomainManager(DataTransitionListener listener) {
        super(listener);
    }

    @Override
    public Object entryProcessing(WeakReference<Context> weakContext, Object data) {
        // The cast throws ClassCastException if the constructor was given any other kind of
        // DataTransitionListener.
        AdTransactionListener listener = (AdTransactionListener) transitionListener;
        AdResponseDto responseDto = listener.responseDto;

        AdFormat adFormat = responseDto.getAdFormat();
        AbstractContentResolver<Object, WeakReference<Context>, AdResponseDto> resolver;
        // FULLSCREEN_S and FULLSCREEN_D both map to FullscreenContentResolver. Each resolver is
        // built with the listener held by the fabric. The switch throws NullPointerException if
        // the response has no format.
        switch (adFormat) {
            case BANNER:
                resolver = new BannerContentResolver(resolverFabric.transitionListener);
                break;
            case FULLSCREEN_S:
                resolver = new FullscreenContentResolver(resolverFabric.transitionListener);
                break;
            case FULLSCREEN_D:
                resolver = new FullscreenContentResolver(resolverFabric.transitionListener);
                break;
            case REWARDED:
                resolver = new RewardedContentResolver(resolverFabric.transitionListener);
                break;
            case NATIVE:
                resolver = new NativeContentResolver(resolverFabric.transitionListener);
                break;
            default:
                resolver = null;
                break;
        }
        // The resolver receives the same response that chose it. The method returns null in every
        // case, so callers get no result value.
        resolver.processAdContent(responseDto);
        return null;
    }
}
