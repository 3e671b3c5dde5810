package com.vellalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import gameserver.GameServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the game's start-up and the game-server stand-in at the port that LCAO names. */
class TestGame {
	static final String MD5_KEY = "md5-key-test", TEA_KEY = "tea-key-test";
	static final String SERVER_URL = "http://127.0.0.1:18086/server/p.php";
	private static GameServer server;

	/** Starts the game as a game does: init(application), then onCreate(activity). */
	static Activity start() throws Exception {
		// Made once per JVM since port 18086 binds only once; its used gifts, events and reports
		// carry across tests.
		if (server == null) {
			server = new GameServer(18086, MD5_KEY, TEA_KEY, "GIFT-100=gold:100").start();
		}
		// Run on every start because each test gets a new Application.
		QdSdk.getInstance().init(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		QdSdk.getInstance().onCreate(activity);
		return activity;
	}

	static GameServer server() {
		return server;
	}

	/** Runs the main looper until the condition holds (10 s at most); AsyncHttpClient answers through it. */
	static void await(Callable<Boolean> condition) throws Exception {
		// Returns without failing on timeout; the caller's assertions have to catch it.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
