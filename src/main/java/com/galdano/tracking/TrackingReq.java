package com.galdano.tracking;

import org.json.JSONObject;

/**
 * A request held in the cache until the manager is initialized.
 */
public class TrackingReq {
    public String url;
    public JSONObject data;
    public TrackingReqCallback callback;

    public TrackingReq(String url, JSONObject data, TrackingReqCallback callback){
        this.url = url;
        this.data = data;
        this.callback = callback;
    }
}
