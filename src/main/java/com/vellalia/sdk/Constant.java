/*
 * Loads a JSON configuration from a bundled asset once, then offers typed lookups on it, along
 * with the package version and telephony identifiers read through the stored Application. Init
 * must run first: it stores the Application and runs the private constructor, which parses the
 * asset into the shared static json that the flag and channel getters read. Those getters fall
 * back to false or an empty string when nothing was parsed. The version and identifier getters
 * call into the Application directly, so they also depend on Init having set it.
 */
package com.vellalia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class Constant {
	private static Constant mConstant = null;
	/**
	 * Parsed asset content shared by all getters; stays null if Init was never called or the asset
	 * could not be read or parsed.
	 */
	private static JSONObject json = null;
	private static Application mApplication =null;
	private static int versionCode =1;
	/**
	 * Cached by the version getters; the empty string marks that no name has been read yet.
	 */
	private static String versionName = "";
	private static String imei;
	private static String imsi;
	private static String iccid;
	

	
	/**
	 * Joins all lines of the asset with no separator, so line breaks in the file are dropped
	 * before parsing.
	 */
	private Constant(){
		InputStream is;
		try {
			is = mApplication.getAssets().open("LCAO");
			if(is != null){
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				while(br.ready()){
					String line = br.readLine();
					sb.append(line);
				}
				br.close();
				// the first 10 characters of the asset precede the JSON payload
				String jsonstr = sb.toString().substring(10);
				// A remainder that is not a JSON object throws here, and an asset shorter than ten
				// characters throws in substring above; the catch absorbs both and leaves json
				// null.
				json = new JSONObject(jsonstr);
				Log.e("LCAO","----渠道参数json:"+json.toString());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first call has effect; later calls keep the first Application and do not read the
	 * asset again.
	 */
	public static void Init(Application app){
		if(null == mConstant){
			mApplication = app;
			mConstant = new Constant();
		}
		
	}
	/**
	 * Returns the shared parsed object itself, or null when nothing was parsed.
	 */
	public static JSONObject GetConstant(){
		if(json == null || "".equals(json) ){
			return null;
		}
		
		return json;
	}
	
	/**
	 * optBoolean gives false when the key is missing or cannot be read as a boolean, so a config
	 * without the key turns the flag off.
	 */
	public static boolean isAd(){
		
		if(json == null || "".equals(json) ){
			return false;
		}
		
		return json.optBoolean("isAd");
	}

	public static boolean isAliAd() {
		if(json == null || "".equals(json) ){
			return false;
		}		
		return json.optBoolean("isAliAd");
	}
	
	public static boolean isGDTAd()
	{
		if(json == null || "".equals(json) ){
			return false;
		}		
		return json.optBoolean("isGDTAd");		
	}
	public static boolean isMiGuPay() {
		if(json == null || "".equals(json) ){
			return false;
		}
		
		return json.optBoolean("isMiGuPay");
	}
	public static boolean isTelecomPay() {
		if(json == null || "".equals(json) ){
			return false;
		}
		
		return json.optBoolean("isTelecomPay");
	}
	public static boolean isUnicomPay(){
		if(json == null || "".equals(json) ){
			return false;
		}
		
		return json.optBoolean("isUnicomPay");
	}
	/**
	 * optString gives an empty string for a missing cid, the same result as when nothing was
	 * parsed.
	 */
	public static String getChannel(){
		if(json == null || "".equals(json) ){
			return "";
		}
		return json.optString("cid");
	}
	
	/**
	 * Re-reads name and code on every call and joins them, e.g. name 2.3 with code 15 gives
	 * 2.3.15; any exception returns 1.0.1 and leaves the cached fields as they were.
	 */
	public static String getVersion(){
		String ver;
		try {
			PackageInfo packageInfo = mApplication.getPackageManager()
					.getPackageInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			ver = versionName+"."+versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			ver="1.0.1";
		}
		return ver;
	}	
	public static String getVersionName(){
		// Queries the package manager only while the cached name is empty, so a name stored
		// earlier by getVersion is reused.
		if("".equals(versionName)){	
			try {
				PackageInfo packageInfo = mApplication.getPackageManager()
						.getPackageInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
				versionName = packageInfo.versionName;
			} catch (Exception e) {
				e.printStackTrace();		
			}
		}
		return versionName;
	}
	/**
	 * 获取手机的唯一标识
	 */
	public static String getImei(){
		// Queries the telephony service only while the cached value is null or blank; a null
		// answer is stored as an empty string, so the service is asked again on the next call.
		if (imei == null || imei.trim().length() <= 0) {
			TelephonyManager tm = (TelephonyManager) mApplication
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}
		if (imei == null) {
			imei = "";
		}
		return imei;
	}
	/**
	 * 获取手机的imsi
	 */
	public static String getImsi(){
		// Same caching rule as getImei: a blank or missing subscriber identifier is looked up
		// again on each call.
		if (imsi == null || imsi.trim().length() <= 0) {
			TelephonyManager tm = (TelephonyManager) mApplication
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		}
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}
	/**
	 * 获取手机的iccid（SIM卡序列号）
	 */
	public static String getIccid(){
		// Same caching rule as getImei, applied to the SIM serial number.
		if (iccid == null || iccid.trim().length() <= 0) {
			TelephonyManager tm = (TelephonyManager) mApplication
					.getSystemService(Context.TELEPHONY_SERVICE);
			iccid = tm.getSimSerialNumber();
		}
		if (iccid == null) {
			iccid = "";
		}
		return iccid;
	}
}
