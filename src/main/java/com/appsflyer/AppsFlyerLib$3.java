/*
 * Receives attribution results: incoming values are merged into the map given at construction,
 * which is then written as JSON under the key "deeplinkAttribution" through
 * AppsFlyerLib.access$7800 and passed to AppsFlyerLib.access$8700. On an error, the same map is
 * written the same way and the message goes to AppsFlyerLib.ˏॱ, but only while that field is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements q.e {
    private AppsFlyerLib ˋ;
    private WeakReference ˊ;
    private Map ॱ;

    AppsFlyerLib$3(AppsFlyerLib lib, Map map, WeakReference reference) {
        super();
        this.ˋ = lib;
        this.ॱ = map;
        this.ˊ = reference;
    }

    @Override
    public final void ॱ(Map<String, String> attributionData) {
        for(String key : attributionData.keySet()) {
            // An incoming key replaces any value the shared map already holds for it.
            this.ॱ.put(key, attributionData.get(key));
        }

        this.ˎ(this.ॱ);
        AppsFlyerLib.access$8700(this.ॱ);
    }

    @Override
    public final void ˋ(String error) {
        if (AppsFlyerLib.ˏॱ != null) {
            this.ˎ(this.ॱ);
            AppsFlyerLib.ˏॱ.onAttributionFailure(error);
        }
    }

    private void ˎ(Map<String, String> attributionData) {
        // The Context is held weakly, so once it has been collected nothing is written.
        if (this.ˊ.get() != null) {
            String map = (new JSONObject(attributionData)).toString();
            AppsFlyerLib.access$7800((Context) this.ˊ.get(), "deeplinkAttribution", map);
        }
    }
}
