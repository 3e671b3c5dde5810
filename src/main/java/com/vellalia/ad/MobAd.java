/*
 * Stores in public fields whatever the channel passes to its three setters, with no checks or
 * changes to the arguments.
 */
package com.vellalia.ad;

import android.app.Activity;

/** The game's ad holder: keeps what the channel hands it. */
public class MobAd {
	public Activity activity;
	public String adUrl;
	public String cid;
	public String ver;
	public int dups;
	public Object sdk;
	public Object other;

	public void init(Activity activity, String adUrl, String cid, String ver) {
		this.activity = activity;
		this.adUrl = adUrl;
		this.cid = cid;
		this.ver = ver;
	}

	public void setDups(int dups) {
		this.dups = dups;
	}

	/**
	 * Either handle may be null: the base channel's setMobad leaves sdk null.
	 */
	public void setMobAdSdk(Object sdk, Object other) {
		this.sdk = sdk;
		this.other = other;
	}
}
