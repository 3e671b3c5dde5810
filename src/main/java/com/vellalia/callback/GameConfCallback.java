package com.vellalia.callback;

import org.json.JSONObject;

public interface GameConfCallback {
	void onResult(JSONObject conf);
}
