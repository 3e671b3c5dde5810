/*
 * Plays the SDK through once as a game would and prints what comes back, asserting nothing: it
 * starts a local game server holding one gift code, initialises QdSdk with the application and
 * then the activity, points GMInf at that server, and calls login, exchange, pay, the
 * pending-order list and exit. Each callback prints and bumps results, and the end waits on that
 * count because the answers arrive asynchronously.
 */
package com.vellalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.sdk.GMInf;
import com.vellalia.sdk.QdSdk;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A game's part, played under Robolectric (the host here): mvn -q test -Dtest=GameExample */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private int results;

	private void print(String call, Object result) {
		System.out.println(call + ": " + result);
		results++;
	}

	@Test
	public void play() throws Exception {
		// The port and both keys must match the URL and GMInf.init below, or the server refuses
		// the requests.
		new GameServer(18086, "example-md5-key", "example-tea-key", "WELCOME=gold:500").start();
		// Application.onCreate
		QdSdk.getInstance().init(RuntimeEnvironment.getApplication());
		// Activity.onCreate
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		QdSdk.getInstance().onCreate(activity);
		GMInf gm = GMInf.getInstance().init("example-md5-key", "example-tea-key", activity)
				.setServerUrl("http://127.0.0.1:18086/server/p.php");

		gm.login(result -> print("login", result));
		gm.exchange("WELCOME", result -> print("exchange", result));
		QdSdk.getInstance().pay("order-1", "pc-gold10", "gold10", 100, new LcaoPayCallback() {
			public void paySuccess(String orderId, String payCode) { print("pay", "paid " + orderId + " " + payCode); }
			public void payFaild(String msg) { print("pay", "failed: " + msg); }
			public void payCancel() { print("pay", "cancelled"); }
		});
		QdSdk.getInstance().getBuDanList(orders -> print("getBuDanList", orders));
		// onExit only shows a dialog; Exit() runs after the positive button is clicked below.
		QdSdk.getInstance().onExit(() -> print("onExit", "Exit()"));
		// the player answers OK
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the answers from the server come through the main looper
		for (int i = 0; i < 500 && results < 5; i++) {
			// Up to 500 rounds of 20 ms, about 10 s, each running the main-thread tasks that the
			// HTTP answers were queued as.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(results + " of 5 calls answered; activity finishing: " + activity.isFinishing());
	}
}
