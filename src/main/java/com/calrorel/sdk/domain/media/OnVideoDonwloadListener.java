package com.calrorel.sdk.domain.media;

public interface OnVideoDonwloadListener {
    void result(String error);
}
