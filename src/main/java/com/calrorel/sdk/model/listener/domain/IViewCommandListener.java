package com.calrorel.sdk.model.listener.domain;

import com.calrorel.sdk.domain.view.ViewManager;

/**
 * Told which view shows the ad
 */
public interface IViewCommandListener {

    void presentAdvertisement(ViewManager viewManager);
}
