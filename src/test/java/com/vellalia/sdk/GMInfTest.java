/*
 * Tests GMInf against the local GameServer: each call posts asynchronously, and its callback fills
 * an AtomicReference that the test waits on through TestGame.await. TestGame builds the server
 * only once, so its state (spent gifts, invite codes, counts) carries over between tests.
 */
package com.vellalia.sdk;

import static com.vellalia.sdk.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GMInfTest {
	private GMInf gm;

	@Before
	public void setUp() throws Exception {
		// init returns the GMInf so that setServerUrl can chain, and start() gives each test a
		// fresh activity.
		gm = GMInf.getInstance().init(TestGame.MD5_KEY, TestGame.TEA_KEY, TestGame.start()).setServerUrl(TestGame.SERVER_URL);
	}

	private static HashMap<String, Object> answer(AtomicReference<HashMap<String, Object>> box) throws Exception {
		// If no answer comes within about 10 s, this returns null and the caller's next get throws
		// a NullPointerException.
		await(() -> box.get() != null);
		return box.get();
	}

	@Test
	public void loginAnswersServerTimeDiscountAndShare() throws Exception {
		AtomicReference<HashMap<String, Object>> login = new AtomicReference<>();
		gm.login(login::set);
		HashMap<String, Object> ret = answer(login);
		assertEquals(1, ret.get("result"));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - (Integer) ret.get("serverTime")) < 60);
		assertEquals(0, ret.get("discount"));
		assertEquals(1, ret.get("share"));
	}

	@Test
	public void loginWithAnotherTeaKeyIsRefused() throws Exception {
		AtomicReference<HashMap<String, Object>> login = new AtomicReference<>();
		// The signature still passes because the MD5 key matches, but the server cannot decrypt
		// the body and answers 400; the test expects GMInf to report that as 9. The next setUp
		// restores the right key.
		gm.init(TestGame.MD5_KEY, "another-tea-key", TestGame.start()).login(login::set);
		assertEquals(9, answer(login).get("result"));
	}

	@Test
	public void traceAndHeartBeatReachTheServer() throws Exception {
		GameServer server = TestGame.server();
		int before = server.events.size();
		gm.trace(7);
		gm.heartBeat();
		// before skips events kept from earlier tests; both new requests must arrive.
		await(() -> server.events.size() >= before + 2);
		JSONObject trace = null, beat = null;
		for (JSONObject event : server.events.subList(before, server.events.size())) {
			if ("101".equals(event.getString("pid"))) trace = event;
			if ("100".equals(event.getString("pid"))) beat = event;
		}
		assertEquals("p_7", trace.getString("point"));
		assertTrue(beat.getLong("timeLong") >= 0);
	}

	@Test
	public void giftCodeIsGoodOnce() throws Exception {
		AtomicReference<HashMap<String, Object>> first = new AtomicReference<>(), again = new AtomicReference<>();
		// GIFT-100 is the gift the shared server was built with, and the server removes it on
		// first use, so the second exchange gets 0.
		gm.exchange("GIFT-100", first::set);
		assertEquals(1, answer(first).get("result"));
		assertEquals("gold:100", first.get().get("items"));
		gm.exchange("GIFT-100", again::set);
		assertEquals(0, answer(again).get("result"));
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> sharedRewards() throws Exception {
		AtomicReference<HashMap<String, Object>> info = new AtomicReference<>();
		gm.getSharedInfoByUserId(info::set);
		return (HashMap<String, Object>) answer(info).get("sharedRewards");
	}

	@Test
	public void inviteCodes() throws Exception {
		gm.setUserId("owner-1");
		HashMap<String, Object> owner = sharedRewards();
		// Asking twice gives the same code because the server keeps one code per user.
		assertEquals(owner.get("code"), sharedRewards().get("code"));

		AtomicReference<HashMap<String, Object>> used = new AtomicReference<>(), unknown = new AtomicReference<>();
		// setUserId returns GMInf, so this use is sent as friend-1; the server refuses an owner's
		// own code.
		gm.setUserId("friend-1").useSharedCode((String) owner.get("code"), used::set);
		assertEquals(1, answer(used).get("result"));
		gm.useSharedCode("NO-SUCH-CODE", unknown::set);
		assertEquals(0, answer(unknown).get("result"));

		gm.setUserId("owner-1");
		assertEquals((Integer) owner.get("times") + 1, sharedRewards().get("times"));
		AtomicReference<HashMap<String, Object>> gained = new AtomicReference<>();
		gm.gainSharedReward("2", "1", gained::set);
		HashMap<String, Object> ret = answer(gained);
		assertEquals(1, ret.get("result"));
		assertEquals(2, ret.get("kind"));
		assertEquals(1, ret.get("num"));
	}

	@Test
	public void gameConfsComeFromTheServer() throws Exception {
		AtomicReference<JSONObject> conf = new AtomicReference<>();
		gm.getGameConfs(conf::set);
		await(() -> conf.get() != null);
		// The server echoes the cid and ver it was sent, so this checks what GMInf posts.
		assertEquals("mi_1001", conf.get().getString("cid"));
		assertEquals("1.2", conf.get().getString("ver"));
	}
}
