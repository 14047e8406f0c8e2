/*
 * Stand-in for the Unity Ads SDK's metadata (unity-ads; see UnityAds): values set for the SDK,
 * which commit hands over; each commit is logged under "UnityAds" as "metadata {key=value, ...}".
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        Log.i("UnityAds", "metadata " + values);
    }
}
