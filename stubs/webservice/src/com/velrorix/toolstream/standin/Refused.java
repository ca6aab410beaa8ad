/*
 * Stand-in for the app's web service, written for local runs and tests (not the real service).
 * Thrown by a task that refuses the request; the server answers {"status":"error","data":...}.
 * The app shows such errors as data.message + " " + data.error.
 */
package com.velrorix.toolstream.standin;

import com.google.gson.JsonObject;

final class Refused extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final transient JsonObject data;

    Refused(String message, String error) {
        this(Json.obj("message", message, "error", error));
    }

    Refused(JsonObject data) {
        super(data.toString());
        this.data = data;
    }
}
