/*
 * Unpacks a web-service JSON reply. The constructor reads the top-level status and data. When data
 * is an object it also pulls message, error, token, pin, reset and card from it. Fields absent
 * from the reply stay null, or 0 for pinReset.
 */
package com.velrorix.toolstream.models;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSResponse {

	private String message;
	private String error;
	private String status;
	private String token;
	private String pin;
	private String card;
	private JSONObject data;
	private JSONArray dataItems;
	private int pinReset;

	public WSResponse(JSONObject data) {
		// Check if Web Service call was successful
		if (data.has("status")) {
			this.status = data.optString("status", null);
		}

		// Main data object
		if (data.has("data")) {
			// data may be an object or an array. The matching call returns it and the other
			// returns null, so at most one of data and dataItems is set.
			this.data = data.optJSONObject("data");
		}

		// Data Array
		if (data.has("data")) {
			this.dataItems = data.optJSONArray("data");
		}

		// Nested values in the data object
		if (this.data != null) {
			if (this.data.has("message")) {
				this.message = this.data.optString("message", null);
			}

			if (this.data.has("error")) {
				this.error = this.data.optString("error", null);
			}

			if (this.data.has("token")) {
				this.token = this.data.optString("token", null);
			}

			if (this.data.has("pin")) {
				this.pin = this.data.optString("pin", null);
			}

			if (this.data.has("reset")) {
				this.pinReset = this.data.optInt("reset");
			}

			if (this.data.has("card")) {
				this.card = this.data.optString("card", null);
			}
		}
	}
	
	public boolean isWebServiceResponceOk() {
		// Requires status in the reply; without it status is null and this throws
		// NullPointerException. "ok" counts in any letter case.
		return (this.status.equalsIgnoreCase("ok") ? true : false);
	}
	
	public String getStatus() {
		return status;
	}
	
	public JSONObject getData() {
		return data;
	}
	
	public JSONArray getDataItems() {
		return dataItems;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getError() {
		return error;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getPin() {
		return pin;
	}
	
	public int getPinReset() {
		return pinReset;
	}
	
	public String getCard() {
		return card;
	}
}
