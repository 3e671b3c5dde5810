/*
 * Tests QdSdk's Xiaomi channel against the MiCommplatform stub and the local GameServer: pay turns
 * product names into Xiaomi product codes and keeps paid orders, onDeliverComplete drops a kept
 * order and reports it, getBuDanList hands back kept orders, onExit asks before finishing, and
 * setMobad fills a MobAd. QdSdkBase.getInstance() stands in as a base channel whose pay fails and
 * which gives no ad SDK.
 */
package com.vellalia.sdk;

import static com.vellalia.sdk.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.vellalia.ad.MobAd;
import com.vellalia.ad.mi.MiMobAd;
import com.vellalia.callback.LcaoPayCallback;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QdSdkTest {
	private final QdSdkBase sdk = QdSdk.getInstance();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestGame.start();
	}

	@After
	public void unpaid() {
		// The stub's pay result is static, so it goes back to unpaid after each test to keep the
		// tests independent.
		MiCommplatform.setPayResult(-18003);
	}

	/** Pays and answers what the callback heard. */
	private String pay(QdSdkBase channel, String orderId, String productName) {
		// The result is read right after pay returns, so this relies on the stub answering within
		// the call.
		final StringBuilder heard = new StringBuilder();
		channel.pay(orderId, "pc-" + productName, productName, 100, new LcaoPayCallback() {
			public void paySuccess(String orderId, String payCode) { heard.append("paid ").append(orderId).append(' ').append(payCode); }
			public void payFaild(String msg) { heard.append("failed"); }
			public void payCancel() { heard.append("cancelled"); }
		});
		return heard.toString();
	}

	private ArrayList<JSONObject> buDan() throws Exception {
		AtomicBoolean answered = new AtomicBoolean();
		AtomicReference<ArrayList<JSONObject>> orders = new AtomicReference<>();
		sdk.getBuDanList(list -> { orders.set(list); answered.set(true); });
		// answered is kept apart from orders because a null list is a valid answer.
		await(answered::get);
		assertTrue(answered.get());
		return orders.get();
	}

	@Test
	public void payGoesThroughXiaomiWithTheProductsCode() throws Exception {
		assertEquals("failed", pay(sdk, "order-p1", "gold50"));
		assertEquals("mi_gold_50", MiCommplatform.getLastBuyInfo().getProductCode());
		MiCommplatform.setPayResult(-18004);
		assertEquals("cancelled", pay(sdk, "order-p2", "gold10"));
		assertEquals("mi_gold_10", MiCommplatform.getLastBuyInfo().getProductCode());
		MiCommplatform.setPayResult(0);
		assertEquals("paid order-p3 pc-gold10", pay(sdk, "order-p3", "gold10"));
		// The base channel's pay fails even though the stub's result is still 0.
		assertEquals("failed", pay(QdSdkBase.getInstance(), "order-p4", "gold10"));
		boolean kept = false;
		for (JSONObject order : buDan()) {
			kept |= "order-p3".equals(order.getString("orderId"));
		}
		assertTrue(kept);
	}

	@Test
	public void deliveryDropsTheOrderAndReportsIt() throws Exception {
		MiCommplatform.setPayResult(0);
		pay(sdk, "order-d1", "gold10");
		sdk.onDeliverComplete("never-kept");
		sdk.onDeliverComplete("order-d1");
		// The report travels by HTTP, so the test waits for the server to record order-d1, with
		// appId and qd taken from the LCAO settings.
		await(() -> TestGame.server().reported.containsKey("order-d1"));
		assertEquals("10086", TestGame.server().reported.get("order-d1").get("appId"));
		assertEquals("mi_1001", TestGame.server().reported.get("order-d1").get("qd"));
		assertFalse(TestGame.server().reported.containsKey("never-kept"));
		ArrayList<JSONObject> left = buDan();
		// left may be null when no order is kept at all.
		for (int i = 0; left != null && i < left.size(); i++) {
			assertFalse("order-d1".equals(left.get(i).getString("orderId")));
		}
	}

	@Test
	public void buDanHandsBackTheKeptOrdersTheServerNames() throws Exception {
		MiCommplatform.setPayResult(0);
		pay(sdk, "order-b1", "gold50");
		JSONObject kept = null;
		for (JSONObject order : buDan()) {
			if ("order-b1".equals(order.getString("orderId"))) kept = order;
			// Every kept order, including those left by earlier tests, is delivered here, so none
			// should remain afterwards.
			sdk.onDeliverComplete(order.getString("orderId"));
		}
		assertEquals("pc-gold50", kept.getString("payCode"));
		assertEquals("gold50", kept.getString("productName"));
		// With nothing kept, the callback gets null rather than an empty list.
		assertNull(buDan());
	}

	@Test
	public void exitAsksFirst() {
		AtomicBoolean exited = new AtomicBoolean();
		sdk.onExit(() -> exited.set(true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Button handlers run through the main looper, so it is idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(exited.get() || activity.isFinishing());

		sdk.onExit(() -> exited.set(true));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited.get() && activity.isFinishing());
	}

	@Test
	public void mobadGetsTheAdSettings() {
		MobAd mobad = new MobAd();
		sdk.setMobad(mobad);
		assertEquals("http://127.0.0.1:18086/ad/", mobad.adUrl);
		assertEquals("mi_1001", mobad.cid);
		assertEquals("1.2", mobad.ver);
		assertEquals(1001, mobad.dups);
		assertSame(MiMobAd.getInstance(), mobad.sdk);
		// The same MobAd is reused so that the base channel's clearing of sdk shows.
		QdSdkBase.getInstance().setMobad(mobad);
		assertNull(mobad.sdk);
	}
}
