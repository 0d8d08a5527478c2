/*
 * Gets a download's outcome: null on success, otherwise the error text.
 */
package com.calrorel.sdk.domain.media;

public interface OnVideoDownloadListener {
    void result(String error);
}
