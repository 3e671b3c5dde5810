package com.vellalia.ad.mi;

/** The Xiaomi channel's ad SDK handle that QdSdk hands to MobAd. */
public class MiMobAd {
	private static MiMobAd instance;

	/**
	 * Made on the first call and kept in instance for later calls.
	 */
	public static MiMobAd getInstance() {
		if (instance == null) {
			synchronized (MiMobAd.class) {
				instance = new MiMobAd();
			}
		}
		return instance;
	}
}
