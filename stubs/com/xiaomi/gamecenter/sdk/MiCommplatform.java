package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/** Stand-in for the Xiaomi game-center SDK (billing and sign-in), which no registry here serves. */
public class MiCommplatform {
	private static final MiCommplatform instance = new MiCommplatform();
	private static boolean needCheckPayment;
	private static MiAppInfo appInfo;
	/** What a pay answers: unpaid (-18003) unless a test sets another code (0 paid, -18004 cancelled). */
	private static int payResult = -18003;
	private static MiBuyInfo lastBuyInfo;

	public static void setNeedCheckPayment(boolean check) {
		needCheckPayment = check;
	}

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public static void setPayResult(int code) {
		payResult = code;
	}

	public static MiBuyInfo getLastBuyInfo() {
		return lastBuyInfo;
	}

	/** Signs in at once. */
	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(0, new MiAccountInfo());
	}

	public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) throws RemoteException {
		lastBuyInfo = info;
		listener.finishPayProcess(payResult);
	}
}
