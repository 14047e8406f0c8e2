/*
 * Wraps a JSONObject so parameters can be read and written without checked exceptions. Failed
 * reads log through UnityLog and return a fallback instead of throwing, so callers cannot tell a
 * missing key from a stored fallback value. Only the String constructor and parse let parsing
 * errors escape.
 */
package com.lorrafen.unity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityParams {

    private final JSONObject json;

    /**
     * Null or empty input gives an empty object; otherwise invalid JSON throws JSONException.
     */
    public UnityParams(String input) throws JSONException {
        if (TextUtils.isEmpty(input)) {
            json = new JSONObject();
        } else {
            json = new JSONObject(input);
        }
    }

    public UnityParams(JSONObject input) {
        json = input;
    }

    public UnityParams(Map<String, Object> map) {
        json = new JSONObject(map);
    }

    /**
     * Wraps the checked parse failure in an unchecked RuntimeException whose message appends the
     * raw input after errorMessage.
     */
    public static UnityParams parse(String params, String errorMessage) {
        try {
            return new UnityParams(params);
        } catch (JSONException e) {
            throw new RuntimeException(errorMessage + ": " + params);
        }
    }

    public static UnityParams parse(String params) {
        // The default message already contains params, so for input x the thrown message reads
        // "couldn't parse params: x: x".
        return parse(params, "couldn't parse params: " + params);
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            UnityLog.e("cannot get string %s from %s", key, toString());
            // An empty string comes back both on failure and for a stored empty string; hasString
            // relies on this to treat both as absent.
            return "";
        }
    }

    public List<String> getStringArray(String key) {
        try {
            JSONArray array = json.getJSONArray(key);
            List<String> result = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }

            return result;
        } catch (JSONException e) {
            UnityLog.e("cannot get stringArray %s from %s", key, toString());
            // Unlike the scalar getters, failure here returns null, so callers must check the
            // result before iterating.
            return null;
        }
    }

    public boolean getBoolean(String key) {
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            UnityLog.e("cannot get boolean %s from %s", key, toString());
            return false;
        }
    }

    public double getDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            UnityLog.e("cannot get double %s from %s", key, toString());
            return 0;
        }
    }

    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            UnityLog.e("cannot get int %s from %s", key, toString());
            // -1 is returned on failure, which cannot be told apart from a stored -1.
            return -1;
        }
    }

    public UnityParams getParamsObject(String key) {
        try {
            return new UnityParams(json.getJSONObject(key));
        } catch (JSONException e) {
            UnityLog.e("cannot get object %s from %s", key, toString());
            return null;
        }
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            UnityLog.e("couldn't add key %s to %s", key, toString());
        }
    }

    public boolean has(String key) {
        // A key that holds JSON null counts as absent.
        return json.has(key) && !json.isNull(key);
    }

    public Boolean hasString(String key) {
        return has(key) && !"".equals(getString(key));
    }

    public Bundle getStringParams() {
        Bundle b = new Bundle();

        // Only top-level keys are copied; each value is read with getString and skipped if that
        // read throws.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String value = json.getString(key);
                if (value != null) {
                    b.putString(key, value);
                }
            } catch (JSONException e) {
                // values that can't be read as strings are skipped
            }
        }

        return b;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
