/*
 * Called when the player confirms the exit dialog, not on cancel.
 */
package com.vellalia.callback;

public interface LcaoExitCallback {
	void Exit();
}
