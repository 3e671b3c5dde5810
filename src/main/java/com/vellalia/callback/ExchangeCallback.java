/*
 * Receives an exchange's answer map, e.g. result and items.
 */
package com.vellalia.callback;

import java.util.HashMap;

public interface ExchangeCallback {
	void onResult(HashMap<String, Object> result);
}
