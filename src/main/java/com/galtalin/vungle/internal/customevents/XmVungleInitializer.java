/*
 * Records the Vungle placement ids found in an id map. initialize() walks the entries, logs the
 * app id, and saves each rewarded or video placement id to shared preferences under a key of its
 * own. It makes no Vungle SDK call; the adapters' load() methods perform Vungle.init themselves.
 */
package com.galtalin.vungle.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.vungle.warren.InitCallback;
import com.galtalin.base.ads.internal.common.initialization.XmAdNetworkInitializer;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XmVungleInitializer implements XmAdNetworkInitializer {

    /**
     * These keys stay final with literal values so they are compile-time constants, which the
     * switch in initialize() needs for its case labels.
     */
    private final String appIdKey = "aNAppId";
    private final String rewardedPlacementKey = "rewarded_placement_id";
    private final String videoPlacementKey = "video_placement_id";

    private final String logTag = "vungle init";

    @Override
    public void initialize(Context context, HashMap<String, String> idsMap) {
        Log.d(logTag, "initialize");
        final ArrayList<String> placementIds = new ArrayList<>();
        // A null or empty map is accepted and leaves everything unchanged.
        if (idsMap != null && idsMap.size() > 0) {
            for (Map.Entry<String, String> entry : idsMap.entrySet()) {
                // Keys other than these three match no case and are skipped.
                switch (entry.getKey()) {
                    case appIdKey:
                        Log.d(logTag, "vungleAppId = " + entry.getValue());
                        break;
                    case rewardedPlacementKey: {
                        String placementId = entry.getValue();
                        placementIds.add(placementId);
                        // Rewarded and video ids go under separate preference keys, so storing one
                        // does not touch the other.
                        SharedPrefUtil.saveVunglePlacementId(context, "xm_vungle_rwd_placement_id", placementId);
                        Log.d(logTag, "rw video placementId = " + placementId);
                        break;
                    }
                    case videoPlacementKey: {
                        String placementId = entry.getValue();
                        placementIds.add(placementId);
                        SharedPrefUtil.saveVunglePlacementId(context, "xm_vungle_video_placement_id", placementId);
                        Log.d(logTag, "video placementId = " + placementId);

                        break;
                    }
                }
            }
        }

    }

    /**
     * Logs init results to both logcat and standard output.
     */
    private InitCallback initCallback = new InitCallback() {

        @Override
        public void onSuccess() {
            Log.d(logTag, "vungle: init_success");
            System.out.println("**V: init_onSuccess");
        }

        @Override
        public void onError(Throwable throwable) {
            Log.d(logTag, "vungle: init_failure: "+throwable.getMessage());
            System.out.println("**V: init_onError: "+throwable.getMessage());
        }

        @Override
        public void onAutoCacheAdAvailable(String createPlacement) {
            Log.d(logTag, "vungle: reward_loaded");
            System.out.println("**V: reward_loaded");
        }
    };

}
