/*
 * Turns the AbstractAdManager lifecycle callbacks into calls on a client-supplied
 * RewardedAdListener, and starts processing by passing an AdTransactionListener's responseDto to
 * the domain layer. processAdvertisement works the same way as in the fullscreen manager. Load
 * success and failure both clear isLoading. onStarted fires two listener events and onCompleted
 * delivers a reward object. rewardedAdListener is dereferenced in every callback, so it must be
 * assigned before any of them fire.
 */
package com.calrorel.sdk.model.manager.advertisement.rewarded;

import android.content.Context;

import com.calrorel.sdk.client.api.rewarded.RewardedAdListener;
import com.calrorel.sdk.model.adapter.LayerAdapterFabric;
import com.calrorel.sdk.model.dto.client.AReward;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;
import com.calrorel.sdk.model.listener.IPListener;
import com.calrorel.sdk.model.listener.domain.ICommandListener;
import com.calrorel.sdk.model.listener.domain.impl.AdTransactionListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public final class RewardedAdManager extends AbstractAdManager {
    private static final String TAG = RewardedAdManager.class.getCanonicalName();
    private static final Object LOCKER = new Object();
    public WeakReference<Context> context;
    public ICommandListener commandListener;
    public RewardedAdListener rewardedAdListener;
    public Boolean isAdAvailable = true;
    public Boolean isLoading = false;
    /**
     * Created during field initialization, with this manager as its argument.
     */
    public AdTransactionListener dtoListener = new AdTransactionListener(this);

    @Override
    public void onLoaded() {
        isLoading = false;
        rewardedAdListener.onAdRewardedVideoLoaded("");
    }

    @Override
    public void onFailed(String errorMessage, AErrorCode errorCode) {
        isLoading = false;
        rewardedAdListener.onAdRewardedVideoFailedToLoad(errorMessage, errorCode);
    }

    @Override
    public void onStarted() {
        // The opened event always comes before the started-playing event, because both are sent
        // from this single callback.
        rewardedAdListener.onAdRewardedVideoOpened("");
        rewardedAdListener.onAdRewardedVideoStartedPlaying("");
    }

    @Override
    public void onClicked() {
        rewardedAdListener.onAdRewardedVideoClicked("");
    }

    @Override
    public void onCompleted() {
        // A new default AReward is created on each completion; this method sets none of its
        // fields.
        AReward reward = new AReward();
        rewardedAdListener.onAdRewardedVideoComplete("", reward);
    }

    @Override
    public void onClosed() {
        rewardedAdListener.onAdRewardedVideoClosed("");
    }

    @Override
    public void processAdvertisement(IPListener ipListener) {
        // A non-AdTransactionListener argument throws ClassCastException here, before the try, so
        // it never reaches onFailed.
        AdTransactionListener transactionListener = (AdTransactionListener) ipListener;
        try {
            LayerAdapterFabric.getLayerAdapter(LayerType.DOMAIN).createLayerInstance(transactionListener)
                    .entryProcessing(context, transactionListener.responseDto);
        } catch (Exception e) {
            e.printStackTrace();
            // Every processing exception is mapped to NO_FILL, and onFailed also resets isLoading.
            onFailed(e.getMessage(), AErrorCode.NO_FILL);
        }
    }

    @Override
    public void setCommandListener(ICommandListener commandListener) {
        this.commandListener = commandListener;
    }
}
