/*
 * Collects named parameters for one Unity-side method and sends them as a JSON string. Each put
 * returns this so calls chain, and it overwrites any earlier value for the same key. send
 * serializes the map through UnityParams and hands the text to UnityMessageSender for posted
 * delivery.
 */
package com.lorrafen.unity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnityMessage {

    private final String methodName;
    private final Map<String, Object> params;

    public UnityMessage(String methodName) {
        this.methodName = methodName;
        this.params = new HashMap<>();
    }

    /**
     * Malformed or null input yields an empty object instead of an exception.
     */
    protected JSONObject asJsonObject(String input) {
        try {
            return new JSONObject(input);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public UnityMessage put(String key, Object value) {
        params.put(key, value);

        return this;
    }

    public UnityMessage put(Map<? extends String, ?> map) {
        params.putAll(map);

        return this;
    }

    public void send() {
        String stringifiedParams = new UnityParams(params).toString();
        UnityLog.v("sending to Unity %s: %s", methodName, stringifiedParams);
        UnityMessageSender.sendMessage(methodName, stringifiedParams);
    }
}
