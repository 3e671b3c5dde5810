package com.vellalia.utils;

import com.vellalia.callback.HttpCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Http {
	public static void doHttpPost(String url, String params) {
		doHttpPost(url, params, null);
	}

	/** params: "name,value;name,value;..." posted as form fields; the callback gets the body, or a text that does not begin with "200" on a failure. */
	public static void doHttpPost(String url, String params, final HttpCallback callback) {
		RequestParams form = new RequestParams();
		for (String pair : params.split(";")) {
			// Only the first comma splits, so a value may hold commas but no semicolon; a pair
			// without a comma, or empty params, throws.
			int comma = pair.indexOf(',');
			form.put(pair.substring(0, comma), pair.substring(comma + 1));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// 10 s in milliseconds; a timeout ends in onFailure.
		client.setTimeout(10000);
		client.post(url, form, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(String resp) {
				if (callback != null) {
					callback.onResult(resp == null ? "" : resp);
				}
			}

			@Override public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onResult("failed: " + error);
				}
			}
		});
	}
}
