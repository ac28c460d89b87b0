// Stand-in for the Renren SDK's com.renn.rennsdk.RennResponse: the "response" object of an API answer.
package com.renn.rennsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class RennResponse {
	private final JSONObject response;

	RennResponse(JSONObject response) {
		this.response = response;
	}

	public JSONObject getResponseObject() throws JSONException {
		return response;
	}
}
