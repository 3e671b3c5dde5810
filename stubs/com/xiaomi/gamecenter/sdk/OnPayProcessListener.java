package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game-center SDK (billing and sign-in), which no registry here serves. */
public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
