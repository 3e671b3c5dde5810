package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/** Stand-in for the Xiaomi game-center SDK (billing and sign-in), which no registry here serves. */
public interface OnLoginProcessListener {
	void finishLoginProcess(int code, MiAccountInfo account);
}
