/*
 * Answers with fixed, settable values instead of stored state: start() binds both servers once (a
 * later call returns early while server is set), the pay route accepts an order only when token
 * equals the lowercase hex MD5 of secret + exinfo + orderno + productid and then appends orderno
 * to delivered, and the update route replies ret "0" with an update message when vc is below
 * latestVersionCode, ret "1" otherwise, and 400 when vc is missing or not an integer.
 */
package gameapi;

import com.android.vending.billing.BillingServiceStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server (SDKConfig.URL, http://gameapi.example), on loopback port 80:
 * the pay key and the token-checked delivery of purchases; the version check over HTTPS on port
 * 443, with the key that the build makes and the JVM trusts (javax.net.ssl.trustStore).
 */
public class GameServer {
	public static String secret = "YOUR_PAY_SECRET";
	public static int latestVersionCode = 1;
	public static String updateUrl = "https://gameapi.example/download";
	public static final List<String> delivered = new ArrayList<String>();
	/** Tests' own setting: a path whose answer is this HTTP status with a body that is not JSON. */
	public static final Map<String, Integer> broken = new HashMap<String, Integer>();
	private static HttpServer server;
	private static HttpsServer secure;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/payKey/xnhd", exchange -> {
			JSONObject body = new JSONObject();
			put(body, "code", 0);
			put(body, "data", BillingServiceStandIn.publicKey());
			answer(exchange, 200, body);
		});
		server.createContext("/pay/xnhd", exchange -> {
			Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject body = new JSONObject();
			String expected = md5(secret + form.get("exinfo") + form.get("orderno") + form.get("productid"));
			if (expected.equals(form.get("token"))) {
				delivered.add(form.get("orderno"));
				put(body, "errno", 0);
				put(body, "errmsg", "ok");
			} else {
				put(body, "errno", 1);
				put(body, "errmsg", "token error");
			}
			answer(exchange, 200, body);
		});
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/forceupdate/xnhd", exchange -> {
			Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
			JSONObject body = new JSONObject();
			int vc;
			try {
				vc = Integer.parseInt(query.get("vc"));
			} catch (NumberFormatException e) {
				answer(exchange, 400, body);
				return;
			}
			if (vc < latestVersionCode) {
				JSONObject msg = new JSONObject();
				put(msg, "url", updateUrl);
				put(msg, "title", "New version " + latestVersionCode);
				put(msg, "content", new JSONArray().put("Version " + latestVersionCode + " is out.").put("Please update."));
				put(body, "ret", "0");
				put(body, "msg", msg.toString());
			} else {
				put(body, "ret", "1");
			}
			answer(exchange, 200, body);
		});
		server.start();
		secure.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			secure.stop(0);
			server = null;
		}
	}

	private static SSLContext tls() throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
			return tls;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void put(JSONObject object, String name, Object value) {
		try {
			object.put(name, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		Integer failing = broken.get(exchange.getHttpContext().getPath());
		if (failing != null) {
			status = failing;
			bytes = "Service unavailable".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
