/*
 * Ad formats, each with a numeric value and a content format type. In AssetsHandlerFabric, STATIC
 * formats get StaticAssetsHandler and DYNAMIC ones get DynamicAssetsHandler.
 */
package com.calrorel.sdk.domain.enumeration;

public enum AdFormat {
    BANNER(1, ContentFormatType.STATIC),
    FULLSCREEN_S(2, ContentFormatType.STATIC),
    FULLSCREEN_D(3, ContentFormatType.DYNAMIC),
    REWARDED(4, ContentFormatType.DYNAMIC),
    NATIVE(5, ContentFormatType.STATIC);

    public int mValue;

    public ContentFormatType formatType;

    AdFormat(int value, ContentFormatType contentFormatType) {
        this.mValue = value;
        this.formatType = contentFormatType;
    }
}
