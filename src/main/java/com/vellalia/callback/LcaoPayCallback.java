/*
 * Exactly one of these answers a pay: paid, failed or cancelled.
 */
package com.vellalia.callback;

public interface LcaoPayCallback {
	void paySuccess(String orderId, String payCode);
	void payFaild(String msg);
	void payCancel();
}
