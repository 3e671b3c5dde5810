/*
 * Receives an invite-code use's answer: result 1 accepted, 0 refused.
 */
package com.vellalia.callback;

import java.util.HashMap;

public interface UseSharedCodeCallback {
	void onResult(HashMap<String, Object> result);
}
