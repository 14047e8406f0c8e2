/*
 * Stand-in for the ironSource SDK's user segment (mediationsdk; see IronSource): a name and custom
 * values.
 */
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    private String segmentName;
    private final Map<String, String> customValues = new LinkedHashMap<>();

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setCustom(String key, String value) {
        customValues.put(key, value);
    }

    @Override
    public String toString() {
        return segmentName + " " + customValues;
    }
}
