/*
 * Receives the user's invite details under the sharedRewards key.
 */
package com.vellalia.callback;

import java.util.HashMap;

public interface SharedInfoCallback {
	void onResult(HashMap<String, Object> result);
}
