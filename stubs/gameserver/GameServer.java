package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.xxtea.XXTEA;

/**
 * Stand-in for the game's own server, which can't be had here. It listens on 127.0.0.1 and serves
 * server/p.php (GMInf's signed and XXTEA-encrypted requests), gm/apk_update/u.php (game settings),
 * and s.php and b.php (the order reports of the LCAO asset's s_url and b_url).
 */
public class GameServer {
	/** What login hands out. */
	public int discount = 0, share = 1;
	/** The kept heartbeat (pid 100) and trace (pid 101) requests. */
	public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
	/** The reports to s_url (appId, qd, orderId) by orderId. */
	public final Map<String, Map<String, String>> reported = new ConcurrentHashMap<String, Map<String, String>>();
	private final String md5Key, teaKey;
	private final HttpServer server;
	private final Map<String, String> gifts = new HashMap<String, String>();
	private final Map<String, String> codeOfUser = new HashMap<String, String>(), userOfCode = new HashMap<String, String>();
	private final Map<String, Integer> times = new HashMap<String, Integer>(), claimed = new HashMap<String, Integer>();
	private final Set<String> usedCode = new HashSet<String>();

	/** gifts: "code=goods", each code good once. */
	public GameServer(int port, String md5Key, String teaKey, String... gifts) throws IOException {
		this.md5Key = md5Key;
		this.teaKey = teaKey;
		for (String gift : gifts) {
			this.gifts.put(gift.substring(0, gift.indexOf('=')), gift.substring(gift.indexOf('=') + 1));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public GameServer start() {
		server.start();
		return this;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : read(exchange.getRequestBody()).split("&")) {
			String[] nv = field.split("=", 2);
			if (nv.length == 2) {
				form.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath(), answer;
		try {
			synchronized (this) {
				answer = answer(path, form);
			}
		} catch (Exception e) {
			answer = "500 " + e;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> form) throws Exception {
		if (path.endsWith("/gm/apk_update/u.php")) {
			return new JSONObject().put("cid", form.get("cid")).put("ver", form.get("ver")).toString();
		}
		if (path.endsWith("/s.php")) {
			reported.put(form.get("orderId"), form);
			return "ok";
		}
		if (path.endsWith("/b.php")) {
			StringBuilder missing = new StringBuilder();
			for (String id : form.get("ids").split(",")) {
				if (!reported.containsKey(id)) {
					missing.append(missing.length() == 0 ? "" : ",").append(id);
				}
			}
			return missing.toString();
		}
		if (!path.endsWith("/server/p.php")) {
			return "404";
		}
		String x1 = form.get("x1");
		if (!md5(md5Key + "," + form.get("nonce") + "," + x1).equals(form.get("x2"))) {
			return "403 bad signature";
		}
		String json = XXTEA.decryptBase64StringToString(x1, teaKey);
		if (json == null) {
			return "400 unreadable";
		}
		JSONObject req = new JSONObject(json), res = new JSONObject();
		String user = req.getString("userId");
		switch (req.getString("pid")) {
		case "2000":
			res.put("serverTime", System.currentTimeMillis() / 1000).put("discount", discount).put("share", share);
			break;
		case "100":
		case "101":
			events.add(req);
			return "200";
		case "8000":
			String goods = gifts.remove(req.getString("code"));
			res.put("success", goods == null ? 0 : 1).put("goods", goods);
			break;
		case "8012":
			res.put("sharedRewards", rewards(user));
			break;
		case "8010":
			String owner = userOfCode.get(req.getString("code"));
			boolean ok = owner != null && !owner.equals(user);
			if (ok) {
				times.put(owner, count(times, owner) + 1);
				usedCode.add(user);
			}
			res.put("result", ok ? 1 : 0);
			break;
		case "8011":
			claimed.put(user, count(claimed, user) + req.getInt("num"));
			JSONObject rewards = rewards(user);
			res.put("result", 1).put("kind", req.get("kind")).put("num", req.get("num"))
					.put("rewardLv2", rewards.get("rewardLv2")).put("rewardLv3", rewards.get("rewardLv3"));
			break;
		default:
			return "404 unknown pid";
		}
		return "200" + XXTEA.encryptToBase64String(res.toString(), teaKey);
	}

	/** A user's invite code (the same each time) and what others' use of it earned. */
	private JSONObject rewards(String user) throws Exception {
		String code = codeOfUser.get(user);
		if (code == null) {
			code = "S" + (1000 + codeOfUser.size());
			codeOfUser.put(user, code);
			userOfCode.put(code, user);
		}
		int used = count(times, user);
		return new JSONObject().put("rookie", usedCode.contains(user) ? 0 : 1).put("code", code).put("times", used)
				.put("remainEnergy", used - count(claimed, user)).put("totalEnergy", used)
				.put("rewardLv2", used >= 2 ? 1 : 0).put("rewardLv3", used >= 3 ? 1 : 0);
	}

	private static int count(Map<String, Integer> counts, String user) {
		Integer n = counts.get(user);
		return n == null ? 0 : n;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buf.write(chunk, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
