/*
 * Reports a finished ad by posting its id and an existed flag of "1" or "0". The callback receives
 * only the request's result value.
 */
package com.welrelia.stapre.model;

import java.util.HashMap;

public class AdModel {
	public static void adComplete(int adId, boolean existed, final UserModel.callbackUser callback) {
		HashMap<String, String> post = new HashMap<>();
		post.put("ad", String.valueOf(adId));
		post.put("existed", existed ? "1" : "0");

		NetworkModel.makeRequest(DataModel.apiLink("ad/1/complete"),
				post, (result, jArray, jObject) -> callback.run(result));
	}
}
