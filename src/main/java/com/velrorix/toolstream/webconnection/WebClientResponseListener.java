/*
 * Callbacks delivering a web request's JSON result or error details, each tagged with its request
 * id.
 */
package com.velrorix.toolstream.webconnection;

import org.json.JSONObject;

public interface WebClientResponseListener {
    void onDataDownloadSuccess(JSONObject body, int requestId);
    void onDataDownloadFailure(int erroCode,Throwable error, JSONObject body, int requestId);
}
