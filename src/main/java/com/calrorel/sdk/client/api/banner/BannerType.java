/*
 * Fixed banner sizes, each constant giving width then height; for example, LEADER_BOARD is 728
 * wide and 90 high.
 */
package com.calrorel.sdk.client.api.banner;

public enum BannerType {
    BANNER(320, 50),
    LARGE_BANNER(320, 100),
    MEDIUM_RECTANGLE(300, 250),
    FULL_BANNER(468, 60),
    LEADER_BOARD(728, 90);

    int height;

    int width;

    BannerType(int width, int height) {
        this.height = height;
        this.width = width;
    }
}
