package com.calrorel.sdk.model.listener.client;

import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;

/**
 * Describes interactive with client listener
 * to send messages, statuses and errors
 */
public interface AdListener {

    void onLoaded();

    /**
     * Carries a log text alongside the code; the code's toString gives its fixed message.
     */
    void onFailed(String logMessage, AErrorCode aErrorCode);

    void onStarted();

    void onClicked();

    void onCompleted();

    void onClosed();

}
