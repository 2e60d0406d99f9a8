/*
 * Receives a tracking request's outcome: the reply as JSON, or a failure.
 */
package com.galdano.tracking;

import org.json.JSONObject;

public interface TrackingReqCallback {

    void response(JSONObject ret);

    void onFaild();
}
