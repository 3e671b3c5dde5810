package com.xiaomi.gamecenter.wxwap;

import android.content.Context;

/** Stand-in for the Xiaomi game-center SDK's WeChat pay set-up (billing), which no registry here serves. */
public class HyWxWapPay {
	public static void init(Context context, String appId, String appKey) {
	}
}
