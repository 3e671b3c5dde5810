/*
 * Receives kept paid orders; tests expect null once all are delivered.
 */
package com.vellalia.callback;

import java.util.ArrayList;

import org.json.JSONObject;

public interface LcaoBuDanCallback {
	void onBuDan(ArrayList<JSONObject> orders);
}
