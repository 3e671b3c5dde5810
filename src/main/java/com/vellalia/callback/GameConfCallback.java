package com.vellalia.callback;

import org.json.JSONObject;

/**
 * The tests read cid and ver from conf, answered per request.
 */
public interface GameConfCallback {
	/** conf is the server's game settings, or null when the request fails. */
	void onResult(JSONObject conf);
}
