/*
 * Receives a reward claim's answer map: result, kind, num, levels.
 */
package com.vellalia.callback;

import java.util.HashMap;

public interface GainSharedRewardCallback {
	void onResult(HashMap<String, Object> result);
}
