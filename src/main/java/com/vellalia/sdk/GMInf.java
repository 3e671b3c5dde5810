/*
 * Builds requests to one server and turns the replies into maps for callbacks. All state is static
 * and shared through the singleton. init pulls identifiers, channel and version from Constant, so
 * Constant.Init must have run first, and setServerUrl must also be called before checkInit marks
 * the client ready. Until then every request method returns without doing anything. Most requests
 * encrypt a JSON body with XXTEA, Base64 it, sign the key, nonce and ciphertext with MD5, and post
 * the three fields as one string through Http; the config request instead sends plain form fields.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.vellalia.callback.ExchangeCallback;
import com.vellalia.callback.GainSharedRewardCallback;
import com.vellalia.callback.GameConfCallback;
import com.vellalia.callback.HttpCallback;
import com.vellalia.callback.LoginCallback;
import com.vellalia.callback.SharedInfoCallback;
import com.vellalia.callback.UseSharedCodeCallback;
import com.vellalia.utils.Crypt;
import com.vellalia.utils.Http;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xxtea.XXTEA;

public class GMInf {
	private static GMInf instance;
	/**
	 * Epoch seconds at the latest checkInit call that found all four settings present; heartBeat
	 * and exchange measure elapsed time from it.
	 */
	private static long initTime;
	/**
	 * Set to true once user id, channel, client version and server URL are all non-null, and never
	 * set back to false.
	 */
	static boolean inited = false;

	private static Activity mActivity;

	/**
	 * Sent as userId in each encrypted request; init sets it to the subscriber identifier, or to
	 * the device identifier when that is empty.
	 */
	private static String mUserId;

	/**
	 * Channel value, sent as qd in encrypted requests and as cid in the config request.
	 */
	private static String mQd;

	private static String mClientVer;

	/**
	 * Endpoint for the encrypted requests; getGameConfs derives its own URL from it.
	 */
	private static String mUrl;

	/**
	 * Put in front of the nonce and ciphertext before hashing to form the x2 signature; init
	 * replaces it.
	 */
	private static String MD5_KEY_STR = "YOUR_MD5_KEY";

	/**
	 * Key used for XXTEA encryption of request bodies and decryption of replies; init replaces it.
	 */
	private static String TEA_KEY_STR = "YOUR_XXTEA_KEY";

	private static boolean mDebug = false;

	/**
	 * Device identifier captured at init and sent as deviceId by some requests.
	 */
	private static String deviceId;

	/**
	 * Creates the shared instance on first use; init and the setters return this same static
	 * instance for chaining.
	 */
	public static GMInf getInstance() {
		if (instance == null) {
			synchronized (GMInf.class) {
				instance = new GMInf();
			}
		}
		return instance;
	}

	/**
	 * Returns the static instance, so getInstance must have been called before chaining on the
	 * result. The setters called here run checkInit, but the client is not ready until a server
	 * URL is also set.
	 */
	public GMInf init(String md5, String tea, Activity act) {
		Log.i("GMInf", "init");
		MD5_KEY_STR = md5;
		TEA_KEY_STR = tea;
		mActivity = act;
		deviceId = Constant.getImei();
		mUserId = Constant.getImsi();
		if("".equals(mUserId)){
			mUserId = deviceId;
		}
		setQd(Constant.getChannel());
		setClientVer(Constant.getVersion());
		return instance;
	}

	/**
	 * Every setter rechecks readiness, so init and the setters can run in any order; whichever
	 * call completes the set marks the client ready.
	 */
	public GMInf setUserId(String userId) {
		mUserId = userId;
		checkInit();
		return instance;
	}

	public GMInf setQd(String qd) {
		mQd = qd;
		checkInit();
		return instance;
	}

	public GMInf setClientVer(String clientVer) {
		mClientVer = clientVer;
		checkInit();
		return instance;
	}

	public GMInf setServerUrl(String serverUrl) {
		this.mUrl = serverUrl;
		checkInit();
		return instance;
	}

	/**
	 * Only controls whether each request prints its plaintext, ciphertext, signature and nonce; it
	 * has no effect on readiness.
	 */
	public GMInf setDebug(boolean debug) {
		this.mDebug = debug;
		return instance;
	}

	/**
	 * Does nothing while any of the four settings is null. Otherwise it sets inited and restarts
	 * initTime at the current second, and this repeats on every later setter call.
	 */
	private void checkInit() {
		if (mUserId == null || mQd == null || mClientVer == null
				|| mUrl == null)
			return;
		Log.i("GMInf", "init Done!!!!");
		inited = true;
		initTime = System.currentTimeMillis()/1000;
	
	}
	/**
	 * 请求游戏配置参数的接口
	 */
	public void getGameConfs(final GameConfCallback gameConfCallback)
	{
		// Sends plain form fields through a separate async client. The URL comes from the server
		// URL with server/p.php replaced; if mUrl lacks that segment, the request goes to mUrl
		// unchanged.
		if (!inited)
			return ;

		AsyncHttpClient client = new AsyncHttpClient();
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

	            @Override

	            public void onSuccess(String response) {

	                System.out.println("send log success");
	                
	    			try {
	    				// A body that is not a JSON object is caught and printed, and the callback
	    				// is then never called; a network failure calls it with null instead.
	    				gameConfCallback.onResult(new JSONObject(response));
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}

	    			

	            }



	            @Override

	            public void onFailure(Throwable error) {

	                System.out.println("send log failed");
	                gameConfCallback.onResult(null);

	            }



	        };

	        RequestParams params = new RequestParams();


	        params.put("cid", mQd);
	      
	        params.put("ver",Constant.getVersionName());
	        params.put("imsi", Constant.getImsi());
	        params.put("imei", Constant.getImei());
	        String url = mUrl.replace("server/p.php", "gm/apk_update/u.php");
	      
	        // The timeout is in milliseconds, so this allows ten seconds.
	        client.setTimeout(10000);

	        client.post(url, params, responseHandler);

		
	}
	public void login(final LoginCallback loginCallback) {
		if (!inited)
			return;
		try {
			// A fresh random UUID goes both inside the ciphertext and in clear next to x1 and x2.
			String nonce = UUID.randomUUID().toString();
			JSONObject obj = new JSONObject();
			obj.put("pid", "2000");
			obj.put("userId", mUserId);
			obj.put("qd", mQd);
			obj.put("clientVer", mClientVer);
			obj.put("deviceId", deviceId);
			obj.put("nonce", nonce);
			String jsonStr = obj.toString();
			// NO_WRAP keeps line breaks out of the Base64 text, so x1 stays on one line inside the
			// comma and semicolon parameter string.
			String x1 = Base64.encodeToString(
					XXTEA.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
			// The signature input joins key, nonce and x1 with commas, e.g. K,abc-123,QmFz; x2 is
			// the lowercased result of Crypt.MD5 on it.
			String a2 = MD5_KEY_STR + "," + nonce + "," + x1;
			String x2 = Crypt.MD5(a2).toLowerCase();

			if (mDebug) {
				System.out.println(jsonStr);
				System.out.println(x1);
				System.out.println(x2);
				System.out.println(nonce);
			}
			HttpCallback httpCallback = new HttpCallback() {

				@Override
				public void onResult(String result) {
					// Defaults are result 9 and discount 0, so a non-200 reply or a failed decrypt
					// reports 9 with discount 0. Result becomes 1 as soon as the decrypted text
					// parses, even if a later getInt then throws and leaves serverTime, discount
					// or share unset.
					HashMap<String, Object> ret = new HashMap<String, Object>();
					ret.put("result", 9);
					ret.put("discount", 0);
					Log.e("qdsdkbase","----result----"+result);
					// A reply starts with a three-character status; the rest is Base64 XXTEA
					// ciphertext. For example, 200xyz decrypts xyz, and any other prefix keeps
					// result 9.
					if (result.startsWith("200")) {
						String str = result.substring(3);
						Log.e("qdsdkbase","----str----"+str);
						try {
							String jsonStr = XXTEA.decryptBase64StringToString(
									str, TEA_KEY_STR);
							JSONObject obj = new JSONObject(jsonStr);
							ret.put("result", 1);
							ret.put("serverTime", obj.getInt("serverTime"));
							ret.put("discount", obj.getInt("discount"));
							ret.put("share", obj.getInt("share"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ret.put("result", 9);
					}

					loginCallback.onResult(ret);
				}

			};
			// The wire format is nonce,<uuid>;x1,<ciphertext>;x2,<signature>, handed to
			// Http.doHttpPost with the server URL.
			StringBuilder params = new StringBuilder();
			params.append("nonce").append(',').append(nonce).append(';')
					.append("x1").append(',').append(x1).append(';')
					.append("x2").append(',').append(x2);

			Http.doHttpPost(mUrl, params.toString(), httpCallback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same scheme and sends the point as text prefixed with p_, e.g. 7 becomes p_7. It
	 * posts without a callback, so the reply is not read here.
	 */
	public void trace(int point) {
		if (!inited)
			return;
		try {
			String nonce = UUID.randomUUID().toString();
			JSONObject obj = new JSONObject();
			obj.put("pid", "101");
			obj.put("userId", mUserId);
			obj.put("qd", mQd);
			obj.put("clientVer", mClientVer);
			obj.put("nonce", nonce);
			obj.put("point", "p_"+point);
			String jsonStr = obj.toString();
			String x1 = Base64.encodeToString(
					XXTEA.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
			String a2 = MD5_KEY_STR + "," + nonce + "," + x1;
			String x2 = Crypt.MD5(a2).toLowerCase();

			if (mDebug) {
				System.out.println(jsonStr);
				System.out.println(x1);
				System.out.println(x2);
				System.out.println(nonce);
			}

			StringBuilder params = new StringBuilder();
			params.append("nonce").append(',').append(nonce).append(';')
					.append("x1").append(',').append(x1).append(';')
					.append("x2").append(',').append(x2);

			Http.doHttpPost(mUrl, params.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void heartBeat() {
		if (!inited)
			return;
		try {

			// Sends both initTime and the seconds since it; for example, ready at 1000 and called
			// at 1060 gives timeLong 60. A negative span, as after the clock moves back, sends
			// nothing.
			long currTime = System.currentTimeMillis() / 1000;

			long timeLong = currTime - initTime;
			if (timeLong < 0) {
				return;
			}

			String nonce = UUID.randomUUID().toString();
			JSONObject obj = new JSONObject();
			obj.put("pid", "100");
			obj.put("userId", mUserId);
			obj.put("qd", mQd);
			obj.put("clientVer", mClientVer);
			obj.put("nonce", nonce);
			obj.put("initTime", initTime);
			obj.put("timeLong", timeLong);
			String jsonStr = obj.toString();
			String x1 = Base64.encodeToString(
					XXTEA.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
			String a2 = MD5_KEY_STR + "," + nonce + "," + x1;
			String x2 = Crypt.MD5(a2).toLowerCase();

			if (mDebug) {
				System.out.println(jsonStr);
				System.out.println(x1);
				System.out.println(x2);
				System.out.println(nonce);
			}

			StringBuilder params = new StringBuilder();
			params.append("nonce").append(',').append(nonce).append(';')
					.append("x1").append(',').append(x1).append(';')
					.append("x2").append(',').append(x2);

			Http.doHttpPost(mUrl, params.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public  void exchange(String code,final ExchangeCallback exCallback) {
		if (!inited)
			return;
		try {

			// Same guard as heartBeat against a negative span, although only the code is sent, not
			// the span.
			long currTime = System.currentTimeMillis() / 1000;

			long timeLong = currTime - initTime;
			if (timeLong < 0) {
				return;
			}

			String nonce = UUID.randomUUID().toString();
			JSONObject obj = new JSONObject();
			obj.put("pid", "8000");
			obj.put("userId", mUserId);
			obj.put("qd", mQd);
			obj.put("clientVer", mClientVer);
			obj.put("nonce", nonce);
			obj.put("code", code);
			
			String jsonStr = obj.toString();
			String x1 = Base64.encodeToString(
					XXTEA.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
			String a2 = MD5_KEY_STR + "," + nonce + "," + x1;
			String x2 = Crypt.MD5(a2).toLowerCase();

			if (mDebug) {
				System.out.println(jsonStr);
				System.out.println(x1);
				System.out.println(x2);
				System.out.println(nonce);
			}
			HttpCallback httpCallback = new HttpCallback() {

				@Override
				public void onResult(String result) {
					HashMap<String, Object> ret = new HashMap<String, Object>();
					ret.put("result", 9);

					// Result takes the server's success value, and goods is copied as a string
					// only when that value is 1. A missing success field throws before result
					// changes, leaving 9.
					if (result.startsWith("200")) {
						String str = result.substring(3);
						try {
							String jsonStr = XXTEA.decryptBase64StringToString(
									str, TEA_KEY_STR);
							JSONObject obj = new JSONObject(jsonStr);
							int returnCode = obj.getInt("success");
							ret.put("result",returnCode);
							if(returnCode == 1){
								String items = obj.getString("goods");
								ret.put("items",items);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ret.put("result", 9);
					}

					exCallback.onResult(ret);
				}

			};
			StringBuilder params = new StringBuilder();
			params.append("nonce").append(',').append(nonce).append(';')
					.append("x1").append(',').append(x1).append(';')
					.append("x2").append(',').append(x2);

			Http.doHttpPost(mUrl, params.toString(), httpCallback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	  //使用邀请码
	public void useSharedCode(String code,final UseSharedCodeCallback callback) {
			// Sends the code with the device identifier and copies result straight from the
			// decrypted reply. Non-200 replies and parse failures leave 9, and unlike login no
			// discount key is added.
			if (!inited)
				return;
			try {
		
				String nonce = UUID.randomUUID().toString();
				JSONObject obj = new JSONObject();
				obj.put("pid", "8010");
				obj.put("userId", mUserId);
				obj.put("qd", mQd);
				obj.put("clientVer", mClientVer);
				obj.put("nonce", nonce);
				obj.put("code", code);
				obj.put("deviceId", deviceId);
				String jsonStr = obj.toString();
				String x1 = Base64.encodeToString(
						XXTEA.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
				String a2 = MD5_KEY_STR + "," + nonce + "," + x1;
				String x2 = Crypt.MD5(a2).toLowerCase();
		
				if (mDebug) {
					System.out.println(jsonStr);
					System.out.println(x1);
					System.out.println(x2);
					System.out.println(nonce);
				}
				HttpCallback httpCallback = new HttpCallback() {
		
					@Override
					public void onResult(String result) {
						HashMap<String, Object> ret = new HashMap<String, Object>();
						ret.put("result", 9);
		
						if (result.startsWith("200")) {
							String str = result.substring(3);
							try {
								String jsonStr = XXTEA.decryptBase64StringToString(
										str, TEA_KEY_STR);
								JSONObject obj = new JSONObject(jsonStr);
								
								ret.put("result", obj.getInt("result"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
		
						callback.onResult(ret);
					}
		
				};
				StringBuilder params = new StringBuilder();
				params.append("nonce").append(',').append(nonce).append(';')
						.append("x1").append(',').append(x1).append(';')
						.append("x2").append(',').append(x2);
		
				Http.doHttpPost(mUrl, params.toString(), httpCallback);
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	  //领取分享奖励
	public void gainSharedReward(String kind,String num,final GainSharedRewardCallback callback) {
			// kind and num are sent as strings. The reply must hold integer result and kind, while
			// num, rewardLv2 and rewardLv3 are copied only when present.
			if (!inited)
				return;
			try {
		
				String nonce = UUID.randomUUID().toString();
				JSONObject obj = new JSONObject();
				obj.put("pid", "8011");
				obj.put("userId", mUserId);
				obj.put("qd", mQd);
				obj.put("clientVer", mClientVer);
				obj.put("nonce", nonce);
				obj.put("deviceId", deviceId);
				obj.put("num", num);
				obj.put("kind", kind);
				String jsonStr = obj.toString();
				String x1 = Base64.encodeToString(
						XXTEA.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
				String a2 = MD5_KEY_STR + "," + nonce + "," + x1;
				String x2 = Crypt.MD5(a2).toLowerCase();
		
				if (mDebug) {
					System.out.println(jsonStr);
					System.out.println(x1);
					System.out.println(x2);
					System.out.println(nonce);
				}
				HttpCallback httpCallback = new HttpCallback() {
		
					@Override
					public void onResult(String result) {
						HashMap<String, Object> ret = new HashMap<String, Object>();
						ret.put("result", 9);
		
						if (result.startsWith("200")) {
							String str = result.substring(3);
							try {
								String jsonStr = XXTEA.decryptBase64StringToString(
										str, TEA_KEY_STR);
								JSONObject obj = new JSONObject(jsonStr);
								
								// If kind is missing, the server's result is already in the map
								// when the exception stops parsing, so the callback sees that
								// result without kind.
								ret.put("result", obj.getInt("result"));
								ret.put("kind", obj.getInt("kind"));
								if(obj.has("num")){
									ret.put("num", obj.getInt("num"));
								}
								if(obj.has("rewardLv2"))
								{
									ret.put("rewardLv2",obj.getInt("rewardLv2"));
								}
								if(obj.has("rewardLv3"))
								{
									ret.put("rewardLv3",obj.getInt("rewardLv3"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
		
						callback.onResult(ret);
					}
		
				};
				StringBuilder params = new StringBuilder();
				params.append("nonce").append(',').append(nonce).append(';')
						.append("x1").append(',').append(x1).append(';')
						.append("x2").append(',').append(x2);
		
				Http.doHttpPost(mUrl, params.toString(), httpCallback);
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//获取邀请码及分享奖励信息
		public void getSharedInfoByUserId(final SharedInfoCallback infoCallback) 
		{
			// Posts the user, channel, version and device identifiers; the reply is parsed in the
			// callback below.
			if (!inited)
				return;
			try {
		
				String nonce = UUID.randomUUID().toString();
				JSONObject obj = new JSONObject();
				obj.put("pid", "8012");
				obj.put("userId", mUserId);
				obj.put("qd", mQd);
				obj.put("clientVer", mClientVer);
				obj.put("deviceId", deviceId);
				obj.put("nonce", nonce);
				String jsonStr = obj.toString();
				String x1 = Base64.encodeToString(
						XXTEA.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
				String a2 = MD5_KEY_STR + "," + nonce + "," + x1;
				String x2 = Crypt.MD5(a2).toLowerCase();
		
				if (mDebug) {
					System.out.println(jsonStr);
					System.out.println(x1);
					System.out.println(x2);
					System.out.println(nonce);
				}
				HttpCallback httpCallback = new HttpCallback() {
		
					@Override
					public void onResult(String result) {
						HashMap<String, Object> ret = new HashMap<String, Object>();
						ret.put("result", 9);
						ret.put("discount", 0);
		
						if (result.startsWith("200")) {
							String str = result.substring(3);
							try {
								String jsonStr = XXTEA.decryptBase64StringToString(
										str, TEA_KEY_STR);
								JSONObject obj = new JSONObject(jsonStr);
								// Result becomes 1 whenever the reply decrypts to JSON, and
								// discount stays 0 because this reply never sets it.
								ret.put("result", 1);
								if(obj.has("sharedRewards"))
								{
									// Builds a nested map of the seven entries, keeping their JSON
									// types. get throws on any missing entry, so a partial object
									// adds no sharedRewards map while result stays 1.
									JSONObject rewards = obj.getJSONObject("sharedRewards");
									HashMap<String, Object> sharedRewards = new HashMap<String, Object>();
									sharedRewards.put("rookie",rewards.get("rookie"));
									sharedRewards.put("code",rewards.get("code"));
									sharedRewards.put("times",rewards.get("times"));
									sharedRewards.put("remainEnergy",rewards.get("remainEnergy"));
									sharedRewards.put("totalEnergy",rewards.get("totalEnergy"));
									sharedRewards.put("rewardLv2",rewards.get("rewardLv2"));
									sharedRewards.put("rewardLv3",rewards.get("rewardLv3"));
									
									ret.put("sharedRewards", sharedRewards);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ret.put("result", 9);
						}
		
						infoCallback.onResult(ret);
					}
		
				};
				StringBuilder params = new StringBuilder();
				params.append("nonce").append(',').append(nonce).append(';')
						.append("x1").append(',').append(x1).append(';')
						.append("x2").append(',').append(x2);
		
				Http.doHttpPost(mUrl, params.toString(), httpCallback);
		
			} catch (JSONException e) {
				e.printStackTrace();
			}	
	
		}

}
