/*
 * Receives the posted form's response body, or Http's failure text.
 */
package com.vellalia.callback;

public interface HttpCallback {
	void onResult(String result);
}
