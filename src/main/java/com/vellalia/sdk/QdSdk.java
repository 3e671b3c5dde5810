/*
 * Connects the base SDK wrapper to MiCommplatform login and payment. init reads the app id and key
 * from the shared config to start the platform and the wap pay helper, and onCreate builds a map
 * from product name to platform product code out of the "MI_Paycode" config entry. pay stores the
 * order in fields, looks up the code, and either pays at once or logs in first, with the login
 * listener resuming the payment on success. Payment results go to the caller's LcaoPayCallback,
 * and paid orders are recorded through markOrder. init must run before onCreate, which must run
 * before pay, because each relies on state the previous one sets.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vellalia.ad.MobAd;
import com.vellalia.ad.mi.MiMobAd;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.wxwap.HyWxWapPay;

import java.util.HashMap;

public class QdSdk extends QdSdkBase {
	private static QdSdk instance;
	private static LcaoExitCallback callback;
	private static LcaoPayCallback payCallback;
	HashMap<String,Object> mi_payid;
	private String mOrderId;
	private String mPayCode;
	private String mProductName;
	private static String imsi = null;// 运营商标志
	private static String pay_code = null;
	private static boolean islogin = false;
	/**
	 * Static method, so it hides the base getInstance; calling it through QdSdk returns the
	 * subclass singleton typed as the base.
	 */
	public static QdSdkBase getInstance() {
		return getQdSdkInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static QdSdk getQdSdkInstance() {
		if (instance == null) {
			synchronized (QdSdk.class) {
				instance = new QdSdk();
			}
		}
		return instance;
	}
	
	
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		getImsi(mActivity);
		mi_payid=new HashMap<String,Object> ();
		// Relies on mJSONObject, which is only set by init, so init must already have run.
		String miPayCode = mJSONObject.optString("MI_Paycode");
		Log.e("MiCommplatform", "miPayCode="+miPayCode);
		// An empty entry leaves the map empty, so every lookup in pay finds nothing.
		if("".equals(miPayCode))return;
		// pairs of "miCode,productName"
		String [] temp=miPayCode.split(",");
		// Items alternate code then name, so "1001,Gold,1002,Gems" maps Gold to 1001 and Gems to
		// 1002; the entry needs an even number of items.
		for(int i=0;i<temp.length;i+=2){
			mi_payid.put(temp[i+1],temp[i]);
		}
	}
	
	@Override
	public void init(Application app) {
		super.init(app);
		MiCommplatform.setNeedCheckPayment(false);  
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(mJSONObject.optString("MI_appId"));
		appInfo.setAppKey(mJSONObject.optString("MI_AppKey"));
		// The platform and the wap pay helper are both initialised with the same app id and key
		// from config.
		MiCommplatform.Init(app,appInfo); 
		HyWxWapPay.init(app,mJSONObject.optString("MI_appId"),mJSONObject.optString("MI_AppKey"));
	}
   

	public void pay(String orderId, String payCode, String productName, int price, LcaoPayCallback callback) {
		// The order is kept in fields because the login and pay listeners run after this method
		// returns; a second pay call before the first finishes overwrites them.
		payCallback = callback;
		mOrderId = orderId;
		mPayCode = payCode;
		mProductName = productName;
		Log.e("MiCommplatform", "payCode="+payCode);
		Log.e("MiCommplatform", "productName="+productName);
		// String.valueOf turns a missing mapping into the text "null" rather than a null
		// reference.
		pay_code =String.valueOf(mi_payid.get(productName));
		
 
		// islogin is static and only a successful login sets it, so the login screen appears at
		// most once per process before payments go straight through.
		if(islogin){
	    doPay(pay_code);
		}else{
		doLogin();
		}
		Log.e("MiCommplatform", "miPayCode="+pay_code);
		
}
	
	private  void   doLogin(){
		 
		MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
			public void finishLoginProcess(int returnCode, MiAccountInfo accountInfo) {
				switch (returnCode) { 
					// Success marks the session as logged in and continues with the stored code,
					// so the payment started by pay goes ahead without another call; any other
					// code ends the flow here.
					case  0: // login success
						islogin=true;
						if(pay_code!=null){
							doPay(pay_code);
						}
						break;
					default:
						break;
				}
				
			}
		});
	}
	
	
	
	private void doPay(String miCode){
		Log.e("MiCommplatform", "miCode="+miCode);
		Log.e("MiCommplatform", "mOrderId="+mOrderId);
	 	 MiBuyInfo miBuyInfo = new MiBuyInfo();
		 // The caller's order id becomes the platform order id and the count is fixed at one.
		 miBuyInfo.setCpOrderId(mOrderId);
		 miBuyInfo.setProductCode(miCode);
		 miBuyInfo.setCount(1);
		 try {
			MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, new OnPayProcessListener() {
                        public void finishPayProcess(int code) {
                        	Log.e("MiCommplatform", "miUniPay code="+code);
                        	mActivity.runOnUiThread(new Runnable() {  
                                @Override  
                                public void run() {  
                                }  
                            });  
							switch (code){
                                case 0: // payment success
                                	// The order is stored before the callback fires, so it is
                                	// already in storage when the game reacts to the success.
                                	markOrder(mOrderId, mPayCode, mProductName);
									payCallback.paySuccess(mOrderId,mPayCode);
									Log.e("MiCommplatform", "mOrderId222="+mOrderId);
									Log.e("MiCommplatform", "mPayCode222="+mPayCode);
								    break;
                                case -18003: // payment failed
                                	payCallback.payFaild("购买失败!");
                                	break;
                                case -18004: // payment canceled
                                	payCallback.payCancel();
                                	break;
                                // This code produces no callback at all.
                                case  -18006:
                                	break;
                                // Every other code is reported with the same failure message as
                                // -18003.
                                default:
                                	payCallback.payFaild("购买失败!");
                                	break;
                            }
                        }

						
                });
		 }catch (RemoteException e) {  
			 e.printStackTrace();  
		 } 
	}

	 private static String getImsi(Context context) {
			// The subscriber id is cached in a static field and queried again only while it is
			// null or blank.
			if ((imsi == null) || (imsi.trim().length() <= 0))
				imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
						.getSubscriberId();
			return imsi;
		}
	public void setMobad(MobAd mobad) {
		   PackageInfo appInfo;
		try {
			// The version name of the app's own package is passed to the ad init.
			appInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			String ver = appInfo.versionName;
			mobad.init(mActivity, mJSONObject.optString("GM_AD_URL"),mJSONObject.optString("cid"), ver);
			mobad.setDups(1001);
			MiMobAd inter = MiMobAd.getInstance();
	        // Registers the MiMobAd singleton as the ad SDK in place of the null that the base
	        // class sets.
	        mobad.setMobAdSdk(inter,null);
	        System.out.println("----coming to setMobad----");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}	
}
