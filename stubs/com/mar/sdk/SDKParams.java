// Stand-in for the host SDK's settings: the game's key/value pairs.
package com.mar.sdk;

import java.util.Map;

public class SDKParams {

    private final Map<String, String> values;

    public SDKParams(Map<String, String> values){
        this.values = values;
    }

    public String getString(String key){
        return values.get(key);
    }

    public int getInt(String key){
        String value = values.get(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
