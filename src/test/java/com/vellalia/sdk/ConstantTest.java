/*
 * Checks what QdSdk.init leaves in Constant and QdSdkBase: the channel id and settings read from
 * the LCAO asset, the ad and pay switches Constant reports, an empty channel id when no settings
 * were read, the version strings from the manifest, and the IMEI and IMSI from the telephony
 * service.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {
	private final QdSdkBase sdk = QdSdk.getInstance();

	@Before
	public void init() {
		sdk.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void initReadsTheChannelSettingsFromLcao() {
		assertEquals("mi_1001", sdk.getQd());
		assertEquals("10086", QdSdkBase.mJSONObject.optString("appId"));
		assertTrue(Constant.isAd());
		assertFalse(Constant.isAliAd());
		assertTrue(Constant.isGDTAd());
		assertFalse(Constant.isMiGuPay());
		assertTrue(Constant.isTelecomPay());
		assertFalse(Constant.isUnicomPay());
	}

	@Test
	public void withoutReadableSettingsTheChannelIsEmpty() throws Exception {
		// a missing, short or malformed LCAO asset leaves Constant's json null
		Field json = Constant.class.getDeclaredField("json");
		json.setAccessible(true);
		// The static value is saved and put back in finally, since the field outlives this test
		// and every later test in the JVM would otherwise see no settings.
		Object settings = json.get(null);
		json.set(null, null);
		try {
			assertEquals("", sdk.getQd());
		} finally {
			json.set(null, settings);
		}
	}

	@Test
	public void versionComesFromTheManifestAndIdsFromTheDevice() throws Exception {
		assertEquals("1.2.3", sdk.getVersion());
		assertEquals("1.2", sdk.getVersionName());
		// Constant keeps the application of the first init in this JVM
		Field app = Constant.class.getDeclaredField("mApplication");
		app.setAccessible(true);
		// Shadowing the service of that stored application, rather than of the current one, is
		// what lets Constant's lookups see these ids.
		ShadowTelephonyManager phone = shadowOf(((Application) app.get(null)).getSystemService(TelephonyManager.class));
		phone.setDeviceId("861234567890123");
		phone.setSubscriberId("460001234567890");
		assertEquals("861234567890123", Constant.getImei());
		assertEquals("460001234567890", Constant.getImsi());
	}
}
