/*
 * Parses a JSON string into a CollectCommon with a fresh Gson, matching JSON keys to public field
 * names.
 */
package com.dordator.peacock.model;

import com.google.gson.Gson;

public class CommonJsonUtils {
	public static CollectCommon parseJsonByGson(String jsonStr) {

		Gson gson = new Gson();
		CollectCommon item = gson.fromJson(jsonStr, CollectCommon.class);

		return item;
	}
}
