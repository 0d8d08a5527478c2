package com.calrorel.sdk.model.dto.client;

/**
 * Reward after finished interaction with the ad
 */
public final class AReward {

    /**
     * Amount for the rate
     */
    public int amount;


    /**
     * Variant type of the ad
     */
    public String type;
}
