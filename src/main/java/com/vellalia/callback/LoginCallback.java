/*
 * Receives login's answer map: result, serverTime, discount and share.
 */
package com.vellalia.callback;

import java.util.HashMap;

public interface LoginCallback {
	void onResult(HashMap<String, Object> result);
}
