/*
 * Callback for getVideo: it receives the local file path or an error message.
 */
package com.calrorel.sdk.domain.media;

public interface OnVideoGetListener {
    void onSuccess(String filePath);
    void onFailure(String error);
}
