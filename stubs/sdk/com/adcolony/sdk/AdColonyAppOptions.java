/*
 * Stand-in for the AdColony SDK's app options (see AdColony): privacy frameworks, consent strings
 * and the user id, kept as given.
 */
package com.adcolony.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private final Map<String, Object> options = new LinkedHashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        options.put(framework + " required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        options.put(framework + " consent", consent);
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        options.put("user id", userId);
        return this;
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
