/* Stand-in for an AppLovin MAX reward, handed to onUserRewarded. */
package com.applovin.mediation;

public final class MaxReward {
}
