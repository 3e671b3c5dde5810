/*
 * Base wrapper that holds the state shared by channel integrations: a static config JSON, the
 * current activity, and a preferences store of paid orders keyed by order id. The default pay
 * fails at once, and subclasses override it and call markOrder after a successful payment.
 * onDeliverComplete deletes a stored order and posts its id to the s_url endpoint, while
 * getBuDanList sends every stored id to the b_url endpoint and returns the stored records whose
 * ids the server's comma-separated reply lists. init must run before onCreate, and the remaining
 * methods need both the config and the activity.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoBuDanCallback;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdkBase {
	/**
	 * Static, so the base class and any subclass share one config; it stays null until init runs.
	 */
	public static JSONObject mJSONObject=null;
	public static QdSdkBase instance;
	/**
	 * Static reference to the activity last passed to onCreate, used for preferences, dialogs and
	 * subclass payments.
	 */
	public static Activity mActivity;
	/**
	 * File "settings": each key is an order id and each value is a JSON string holding orderId,
	 * payCode and productName.
	 */
	private SharedPreferences orders;
	private SharedPreferences.Editor editor;
	private static LcaoExitCallback callback;
	/**
	 * Read from config on first use and cached for the rest of the process.
	 */
	private static String s_url,b_url;
	
	
	
	public static QdSdkBase getInstance() {

		if (instance == null) {
			synchronized (QdSdkBase.class) {
					instance = new QdSdkBase();
			}
		}
		return instance;
	}
	 
	 public void init(Application app){
		 Log.i("Qd","app init");
		 Constant.Init(app);
		 mJSONObject = Constant.GetConstant();
	 }

	 public void onCreate(Activity activity) {
		Log.i("Qd", "activity onCreate");
		mActivity = activity;
		// The store is opened only once, through the first activity passed in.
		if(orders==null){
         orders = mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
	     editor = orders.edit();
		}
	 }

	 public void onPause() {
	 	Log.i("Qd", "activity onPause");
	 }

	 public void onResume() {
	 	Log.i("Qd", "activity onResume");
	 }

	 public void onStop() {
	 	Log.i("Qd", "activity onStop");
	 }
     
	 public void onGamePause() {
	 	Log.i("Qd", "activity onGamePause");
	 }

    /**
     * Fallback when a subclass does not override pay: it reports failure without attempting a
     * payment.
     */
    public void pay(String orderId, String payCode, String productName, int price, LcaoPayCallback callback) {
    	Log.e("Qd", "pay: orderId:" + orderId + ",productName:" + productName + ",price:" + price);
    	callback.payFaild("没有合适的支付方式！");
    }
    
    protected void markOrder(String orderId,String payCode,String productName){
    	try{
    		JSONObject obj=new JSONObject();
        	obj.put("orderId", orderId);
    		obj.put("payCode", payCode);
    		obj.put("productName", productName);
    		
    		// Keyed by order id, so a repeated id overwrites the earlier record; commit writes
    		// synchronously.
    		editor.putString(orderId, obj.toString());
    		editor.commit();
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	
    }
    
    public void onDeliverComplete(String orderId){
    	try{
    		// The record is read before removal, so the report is sent only for orders that were
    		// actually recorded; an unknown id makes the removal a no-op and sends nothing.
    		String orderStr=orders.getString(orderId, "");    		
    		editor.remove(orderId);
    		editor.commit();
    		if(s_url==null){
    			// getString throws if the key is missing; the catch below then skips the request,
    			// but the removal has already been committed.
    			s_url=mJSONObject.getString("s_url");
    		}
    		
    		if(!"".equals(orderStr)){
    			
        		AsyncHttpClient client = new AsyncHttpClient();
        		AsyncHttpResponseHandler _responseHandler = new AsyncHttpResponseHandler() {
        	        @Override public void onSuccess(String resp) {
        	            System.out.println("send success");
        	        }

        	        @Override public void onFailure(Throwable error) {
        	            System.out.println("send failed");
        	        }
        	    };
        	    // Timeout in milliseconds.
        	    client.setTimeout(10000);
        	    RequestParams params = new RequestParams();
        	    params.put("appId",mJSONObject.getString("appId"));
        	    params.put("qd",mJSONObject.getString("cid"));
        	    params.put("orderId",orderId);
        	    
	        	client.post(s_url, params,_responseHandler);
	        	
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	public void getBuDanList(LcaoBuDanCallback callback){
		try{
			if(b_url==null){
				b_url=mJSONObject.getString("b_url");
			}
			if(!"".equals(b_url)){
				// Every key in the store is treated as an order id; keys A and B give "A,B", in
				// whatever order the map iterates.
				Map<String,?> allContent= orders.getAll();
				String ids="";
				for (Map.Entry<String, ?> entry : allContent.entrySet()) {
					String id=entry.getKey();
					if(!"".equals(ids)){
						ids+=",";
					}
					ids+=id;
				}
				
				// With no stored orders the callback gets null and no request is sent.
				if("".equals(ids)){
					callback.onBuDan(null);
					return;
				}
				
				AsyncHttpClient client = new AsyncHttpClient();
        		AsyncHttpResponseHandler _responseHandler = new AsyncHttpResponseHandler() {
        	        @Override public void onSuccess(String resp) {
        	            System.out.println("send success");
        	            ArrayList<JSONObject> list=null;
        	            // An empty reply gives a null list; listed ids that are not stored, or
        	            // whose JSON fails to parse, are skipped, so the list can be empty but not
        	            // null.
        	            if(!"".equals(resp)){
        	            	list=new ArrayList<JSONObject>();
        	            	String [] ids=resp.split(",");
        	            	for(int i=0;i<ids.length;i++){
        	            		// Records are only read here; only onDeliverComplete removes them.
        	            		String str=orders.getString(ids[i], "");
        	            		if(!"".equals(str)){
        	            			JSONObject obj;
									try {
										obj = new JSONObject(str);
										list.add(obj);
									} catch (JSONException e) {
										Log.e("Qd","error in initing order json obj!");
										e.printStackTrace();
									}
        	            		}
        	            	}
        	            }
        	            callback.onBuDan(list);
        	        }

        	        @Override public void onFailure(Throwable error) {
        	            System.out.println("send failed");
        	            // A network failure is reported as null, the same as having no orders.
        	            callback.onBuDan(null);
        	        }
        	    };
        	    client.setTimeout(10000);
        	    RequestParams params = new RequestParams();
        	    params.put("appId",mJSONObject.getString("appId"));
        	    params.put("qd",mJSONObject.getString("cid"));
        	    params.put("ids",ids);
        	    
	        	client.post(b_url, params,_responseHandler);
				
			}else{
				// An empty b_url also yields null without any request.
				callback.onBuDan(null);
			}
		}catch(Exception e){
			Log.e("Qd","error in getting budan!");
			e.printStackTrace();
			// Any exception, such as a missing config key, also ends in a null result.
			callback.onBuDan(null);
		}
	}
	
	
	public void onExit(LcaoExitCallback exitCallback) {
		Log.i("Qd", "activity onExit");
		// Kept in a static field so the dialog's listener can reach it; a later onExit call
		// replaces it.
		callback=exitCallback;
		// The dialog is built and shown on the UI thread, so onExit can be called from any thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("提示");
				builder.setMessage("确定退出吗");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Confirming runs the game's exit callback, if one was
										// given, before finishing the activity; cancelling only
										// closes the dialog.
										if(callback!=null){
											callback.Exit();
										}
										mActivity.finish();
									}
								});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/**
	 * Reads the channel from Constant, which init prepares.
	 */
	public String getQd() {
		return Constant.getChannel();
	}


	public String getVersion() {
		return Constant.getVersion();
	}

	public String getVersionName() {
		return Constant.getVersionName();
	}


	/**
	 * The base class registers no ad SDK; QdSdk overrides this to register MiMobAd.
	 */
	public void setMobad(MobAd mobad) {
		mobad.setMobAdSdk(null, null);
	}

}
